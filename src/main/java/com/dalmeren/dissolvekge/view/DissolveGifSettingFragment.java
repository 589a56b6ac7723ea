/*
 * Shows a grid of animated background choices and reports each choice as setting-changed event 10.
 * The first two cells are blank Background placeholders: one for no background and one that opens
 * a GIF picker. Cells from index 2 on are the cached entries, so grid position p maps to
 * CacheData.dissolveGifList element p - 2.
 */
package com.dalmeren.dissolvekge.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.dalmeren.common.MediaSelector;
import com.dalmeren.data.CacheData;
import com.dalmeren.subtitles.entity.Background;
import com.dalmeren.subtitles.subviews.BaseView;
import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

import app.adapter.BackgroundGridAdapter2;

import app.editor.model.MenuAction;

//动背景
public class DissolveGifSettingFragment extends BaseView {

    public DissolveGifSettingFragment(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        inflate(context, R.layout.fragment_setting_grid, this);
        GridView gridView = findViewById(R.id.gridView);
        List<Background> backgroundList = new ArrayList<>();
        backgroundList.add(0,new Background());
        backgroundList.add(1, new Background());
        backgroundList.addAll(CacheData.dissolveGifList);
        BackgroundGridAdapter2 adapter= new BackgroundGridAdapter2(context, backgroundList);
        adapter.setGray(true);
        adapter.setItemClickListener(new ItemClickListener<Background>() {
            @Override
            public void onItemClick(int itemPosition, Background item) {
                if (itemPosition == 0) {
                    //无背景图
                    sendSettingChangedEvent(10, new MenuAction());
                } else if (itemPosition == 1) {
                    // The picker needs a FragmentActivity, so this view must be created with one
                    // as its context. A picked GIF is reported only if its path is non-empty.
                    new MediaSelector((FragmentActivity) context).selectGif(path -> onGifPicked(path));
                } else {
                    // A cached entry is reported with its own title and path.
                    sendSettingChangedEvent(10, new MenuAction(1, 2,item.getTitle(), item.getPath()));
                }
            }

            private void onGifPicked(String path) {
                if (!TextUtils.isEmpty(path)) {
                    sendSettingChangedEvent(10, new MenuAction(1, 0, "", path));
                }
            }
        });
        gridView.setAdapter(adapter);
    }


}
