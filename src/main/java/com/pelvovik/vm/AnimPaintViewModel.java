/*
 * Fetches the paint list for a sub-category on a pool thread and publishes it through the paints
 * LiveData. Once a non-null list is held, later requests only repost it and do not fetch again.
 */
package com.pelvovik.vm;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.pelvovik.model.AnimPaint;
import com.pelvovik.mvp.model.SortModel;
import com.vecore.base.lib.utils.ThreadPoolUtils;

import java.util.List;

import app.media.RemoteData;

public class AnimPaintViewModel extends AndroidViewModel {
    private MutableLiveData<List<AnimPaint>> paints = new MutableLiveData<>();

    public AnimPaintViewModel(@NonNull Application application) {
        super(application);
    }

    private void loadPaints(String subCategory) {
        // The raw data for the given sub-category and the "paint" type is fetched and then parsed
        // into AnimPaint items by SortModel.parsePaintList.
        List<AnimPaint> list = SortModel.parsePaintList(RemoteData.fetchData(subCategory, "paint"));
        paints.postValue(list);
    }

    public MutableLiveData<List<AnimPaint>> getPaints() {
        return paints;
    }

    public void requestPaints(String subCategory) {
        // A held list is reposted for any sub-category, even a different one. Only a null value
        // leads to a new fetch.
        if (paints.getValue() != null) {
            paints.postValue(paints.getValue());
            return;
        }

        // The fetch runs on a pool thread, and loadPaints posts its result from there.
        ThreadPoolUtils.executeEx(() -> loadPaints(subCategory));
    }
}
