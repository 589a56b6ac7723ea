/*
 * Shows a grid of chat emoji images with a leading entry for picking an animated image from local
 * storage, and reports the chosen image as a MenuAction under event code 100. The grid list is
 * rebuilt from CacheData.chatEmojiList at setup, and again whenever the handler receives message
 * 5025 while the cache is non-empty. Each rebuild highlights the entry whose path equals
 * selectedPath. setData changes that path from outside, and a click changes it from inside.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.dalmeren.common.MediaSelector;
import com.dalmeren.common.ResourceCacheLoader;
import com.dalmeren.data.CacheData;
import com.dalmeren.subtitles.entity.Background;
import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;

import java.util.ArrayList;

import app.adapter.DownloadGridAdapter2;

import app.editor.model.MenuAction;

public class SettingChatEmojiMessageFragment extends BaseView {
    private DownloadGridAdapter2 adapter;
    private ArrayList<Background> backgrounds;
    private Handler handler;
    /**
     * Path of the current emoji. It is the only key used to find which grid entry to highlight, so
     * positions may shift between rebuilds without losing the selection.
     */
    private String selectedPath;

    @Override
    protected void init(Context context) {
        initViews(context);
    }

    public SettingChatEmojiMessageFragment(@NonNull Context context) {
        super(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.fragment_setting_chat_emoji_message, this);
        GridView gridView = (GridView) findViewById(R.id.gridView);

        // Message 5025 rebuilds the list only once the cache holds something, so an empty cache
        // never replaces a list already shown.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 5025) {
                    if (CacheData.chatEmojiList.size() > 0) {
                        loadEmojiList();
                    }
                }
            }
        };
        backgrounds = new ArrayList<>();


        adapter = new DownloadGridAdapter2(context, backgrounds);
        adapter.setItemClickListener(new ItemClickListener<Background>() {
            @Override
            public void onItemClick(int position, Background data) {
                adapter.setSelectedPosition(position);
                // Position 0 is the placeholder that loadEmojiList puts first, so it opens the
                // picker instead of carrying an image path.
                if (position == 0) {
                    //打开从本地选择图片（GIF）
                    MediaSelector mediaSelector = new MediaSelector((FragmentActivity) mContext);
                    mediaSelector.selectDynamicImage(
                            mContext,
                            new MediaSelector.MediaCallback() {
                                @Override
                                public void onMediaCaptured(String path) {
                                    MenuAction menuAction = new MenuAction(1, 2, "", path);
                                    menuAction.menuName = getMenuName();
                                    // A local pick has no grid index, so menuIndex is left empty
                                    // and the title is blank.
                                    menuAction.menuIndex = "";

                                    selectedPath = path;

                                    sendSettingChangedEvent(100, menuAction);
                                }
                            }
                    );

                } else {
                    MenuAction menuAction = new MenuAction(1, 2, data.getTitle(), data.getPath());
                    menuAction.menuName = getMenuName();
                    // menuIndex counts the placeholder, so the first cached emoji reports "1".
                    menuAction.menuIndex = String.valueOf(position);

                    selectedPath = data.getPath();

                    sendSettingChangedEvent(100, menuAction);
                }
            }
        });
        gridView.setAdapter(adapter);
        // The loader gets the handler before the first loadEmojiList, so the grid shows whatever
        // is already cached (possibly only the placeholder) and the handler rebuilds it on message
        // 5025.
        ResourceCacheLoader resourceCacheLoader = new ResourceCacheLoader(handler);
        resourceCacheLoader.loadChatEmojis();

        loadEmojiList();
    }

    /**
     * Rebuilds the grid as the placeholder (id -2) followed by every cached emoji in cache order.
     * With three cached emojis the list has four entries, and cache index 1 sits at position 2.
     */
    private void loadEmojiList() {
        backgrounds.clear();

        Background background = new Background();
        background.setId(-2);
        backgrounds.add(0, background);

        backgrounds.addAll(CacheData.chatEmojiList);

        // Positions are recomputed by the rebuild, so the highlight must be found again by path
        // before the adapter redraws.
        selectCurrentItem();

        adapter.notifyDataSetChanged();
    }

    private void selectCurrentItem() {
        // The first path match wins. With no match, the adapter keeps its previous selected
        // position.
        for (int i = 0; i < backgrounds.size(); i++) {
            if (TextUtils.equals(backgrounds.get(i).getPath(), selectedPath)) {
                adapter.setSelectedPosition(i);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Stores the path so later rebuilds also highlight it, then highlights it in the current list.
     */
    public void setData(String path) {
        selectedPath = path;
        selectCurrentItem();
    }

    public String getMenuName() {
        return "chat_emoji_message";
    }

}
