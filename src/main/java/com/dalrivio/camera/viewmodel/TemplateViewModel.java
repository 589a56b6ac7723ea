/*
 * Likes are read from preferences once, in the constructor. addLike and removeLike then build a
 * new list, which save writes back as JSON, swaps into likes and sets on likeData. The like sort
 * is one ISortApi built on first use. It is recognised only at index 0 of sortList, where
 * addLikeSort puts it and removeLikeSort takes it off.
 */
package com.dalrivio.camera.viewmodel;

import android.app.Application;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.dalrivio.camera.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvovik.model.ISortApi;

import java.util.ArrayList;
import java.util.List;

import like.TemplateItem;

/**
 * The template panel's lists: the sorts shown (with the "like" sort first while templates are liked)
 * and the liked templates, kept as JSON in the app's preferences. The like data is posted on each
 * change (not at start: the panel builds its pages from the sorts first).
 */
public class TemplateViewModel extends AndroidViewModel {
    /** Id of the sort that lists the liked templates. */
    public static final String LIKE_SORT_ID = "like";
    private static final String PREFS = "vecamera_template_like";
    private static final String KEY = "items";

    private final MutableLiveData<List<ISortApi>> sortList = new MutableLiveData<>(new ArrayList<>());
    private final MutableLiveData<List<TemplateItem>> likeData = new MutableLiveData<>();
    /**
     * The shown methods never change this list in place: each change builds a new list that save
     * swaps in, so a list already handed out stays as it was.
     */
    private List<TemplateItem> likes;
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();
    private ISortApi likeSort;

    public TemplateViewModel(@NonNull Application application) {
        super(application);
        preferences = application.getSharedPreferences(PREFS, 0);
        List<TemplateItem> items = null;
        String json = preferences.getString(KEY, null);
        // An absent or empty entry leaves items null, as does stored JSON null; either way likes
        // starts as an empty list.
        if (!TextUtils.isEmpty(json)) {
            items = gson.fromJson(json, new TypeToken<ArrayList<TemplateItem>>() {
            }.getType());
        }
        likes = items == null ? new ArrayList<>() : items;
    }

    public MutableLiveData<List<ISortApi>> getSortList() {
        return sortList;
    }

    public MutableLiveData<List<TemplateItem>> getLikeData() {
        return likeData;
    }

    public List<TemplateItem> getLikedTemplates() {
        return likes;
    }

    public ISortApi getLikeSort() {
        // Built on first use and then reused, with its name taken from the app's strings.
        if (likeSort == null) {
            likeSort = new ISortApi();
            likeSort.setId(LIKE_SORT_ID);
            likeSort.setName(getApplication().getString(R.string.vecamera_like));
        }
        return likeSort;
    }

    public boolean isLiked(String url) {
        for (TemplateItem item : likes) {
            // Matched by URL alone; TextUtils.equals also counts two null URLs as equal.
            if (TextUtils.equals(item.getUrl(), url)) {
                return true;
            }
        }
        return false;
    }

    /** The newest like comes first. */
    public void addLike(String url, String name, String iconPath, String updatetime) {
        if (isLiked(url)) {
            return;
        }
        List<TemplateItem> items = new ArrayList<>(likes);
        items.add(0, new TemplateItem(url, name, iconPath, updatetime));
        save(items);
    }

    public void removeLike(String url) {
        List<TemplateItem> items = new ArrayList<>();
        for (TemplateItem item : likes) {
            if (!TextUtils.equals(item.getUrl(), url)) {
                items.add(item);
            }
        }
        save(items);
    }

    private void save(List<TemplateItem> items) {
        // apply writes the file in the background while likes and likeData change at once;
        // setValue needs the main thread, so addLike and removeLike must be called there.
        preferences.edit().putString(KEY, gson.toJson(items)).apply();
        likes = items;
        likeData.setValue(items);
    }

    public boolean hasLikeSort() {
        List<ISortApi> list = sortList.getValue();
        // Only the first sort is checked, so a like sort elsewhere in the list is not seen.
        return list != null && !list.isEmpty() && LIKE_SORT_ID.equals(list.get(0).getId());
    }

    public void addLikeSort() {
        if (!hasLikeSort()) {
            // A copy is set so the list that observers already got is not changed.
            List<ISortApi> list = new ArrayList<>(sortList.getValue());
            list.add(0, getLikeSort());
            sortList.setValue(list);
        }
    }

    public void removeLikeSort() {
        if (hasLikeSort()) {
            List<ISortApi> list = new ArrayList<>(sortList.getValue());
            list.remove(0);
            sortList.setValue(list);
        }
    }
}
