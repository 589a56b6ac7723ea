/*
 * A grid of downloadable music entries taken from CacheData.huaiJiuMusicList, with one highlighted
 * selection. init inflates the grid, asks ResourceCacheLoader to load the list and shows whatever
 * is already cached. When the loader posts message 5029 to this view's handler and the cache is
 * non-empty, the grid is refilled. A tap highlights the entry, remembers its path and sends a
 * MenuAction with code 148. setData highlights the entry with a matching path.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;

import androidx.annotation.NonNull;

import com.dalmeren.common.ResourceCacheLoader;
import com.dalmeren.data.CacheData;
import com.dalmeren.subtitles.entity.Background;
import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;

import java.util.ArrayList;

import app.adapter.DownloadGridAdapter2;

import app.editor.model.MenuAction;

public class SettingHuaiJiuMusicFragment extends BaseView {
    private ArrayList<Background> backgrounds;
    private DownloadGridAdapter2 adapter;
    private Handler handler;
    /**
     * The highlight is found again by path after each refill, not by position.
     */
    private String selectionData;//选中项的路径

    public SettingHuaiJiuMusicFragment(@NonNull Context context) {
        super(context);
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.fragment_setting_grid, this);
        GridView gridView = (GridView) findViewById(R.id.gridView);

        // Created without a Looper argument, so it is bound to the thread that runs init. Only
        // message 5029 is handled, and an empty cache leaves the current entries in place.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 5029:
                        if (CacheData.huaiJiuMusicList.size() > 0) {
                            reloadData();
                        }
                        break;
                }
            }
        };

        backgrounds = new ArrayList<>();
        adapter = new DownloadGridAdapter2(context, backgrounds);
        adapter.setItemClickListener(new ItemClickListener<Background>() {
            @Override
            public void onItemClick(int position, Background t) {
                adapter.setSelectedPosition(position);
                // The action carries the title and path, plus this view's menu name and the tapped
                // position as text.
                MenuAction ma = new MenuAction(1, 2, t.getTitle(), t.getPath());
                ma.menuName = getMenuName();
                ma.menuIndex = String.valueOf(position);
                selectionData = t.getPath();
                sendSettingChangedEvent(148, ma);
            }
        });
        gridView.setAdapter(adapter);
        ResourceCacheLoader loader = new ResourceCacheLoader(handler);
        loader.loadHuaiJiuMusic();
        // Shows cached entries at once; the handler repeats this when the loader reports back.
        reloadData();
    }

    //刷新数据
    private void reloadData() {
        backgrounds.clear();
        backgrounds.addAll(CacheData.huaiJiuMusicList);

        highlightChoosedItem();
        adapter.notifyDataSetChanged();
    }

    //高亮选中的项
    private void highlightChoosedItem() {
        // Highlights the first entry with a matching path. With no match, the adapter keeps its
        // previous selected position.
        for (int i = 0; i < backgrounds.size(); i++) {
            if (TextUtils.equals(backgrounds.get(i).getPath(), selectionData)) {
                adapter.setSelectedPosition(i);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    protected void init(Context context) {
        initView(context);
    }


    public void setData(String data) {
        selectionData = data;
        highlightChoosedItem();
    }

    public String getMenuName() {
        return "huai_jiu_music";
    }
}
