/*
 * Lists sound effects from one of two cached collections in a grid with a leading clear entry, and
 * reports the tapped item as a settings change. The constructor picks the collection by mode (0 or
 * 1), starts a ResourceCacheLoader for it and shows whatever the cache already holds. When the
 * loader posts its completion message, the handler rebuilds the list. setData records the current
 * effect path so the matching item is highlighted, or the clear entry when the path is empty.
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

public class SettingAudioEffectFragment extends BaseView {
    private Handler handler;
    private ArrayList<Background> backgrounds;
    private DownloadGridAdapter2 adapter;
    private String path;
    private int mode;

    public SettingAudioEffectFragment(@NonNull Context context, int mode) {
        super(context);
        // mode must be stored before initViews runs, because initViews uses it to choose both the
        // loader call and the cache list.
        this.mode = mode;
        initViews(context);
    }

    @Override
    protected void init(Context context) {

    }

    private void initViews(Context context) {
        View.inflate(context, R.layout.fragment_setting_grid, this);
        GridView gridView = (GridView) findViewById(R.id.gridView);

        // The handler is bound to the looper of the constructing thread, so completion messages
        // are handled there. The rebuild is skipped while the matching cache list is still empty.
        handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                switch (message.what) {
                    // fengyu 音效加载完成
                    case 5033:
                        if (CacheData.fengyuEffectAudioList.size() > 0) {
                            refreshList();
                        }
                        break;
                    // 综艺音效加载完成
                    case 5022:
                        if (CacheData.zongyiEffectAudioList.size() > 0) {
                            refreshList();
                        }
                        break;
                }
            }
        };
        backgrounds = new ArrayList<>();
        adapter = new DownloadGridAdapter2(context, backgrounds);
        adapter.setItemClickListener(new ItemClickListener<Background>() {
            @Override
            public void onItemClick(int position, Background b) {
                adapter.setSelectedPosition(position);
                // An id of -1 marks the clear entry, which sends code 115 with an action holding
                // only the menu name and index. Every other item sends code 114 with its title and
                // path.
                if (b.getId() == -1) {
                    MenuAction action = new MenuAction();
                    action.menuName = getMenuName();
                    action.menuIndex = String.valueOf(position);

                    sendSettingChangedEvent(115, action);
                } else {
                    MenuAction action = new MenuAction(1, 2, b.getTitle(), b.getPath());
                    action.menuName = getMenuName();
                    action.menuIndex = String.valueOf(position);
                    sendSettingChangedEvent(114, action);
                }
            }
        });

        gridView.setAdapter(adapter);

        if (0 == mode) {
            new ResourceCacheLoader(handler).loadVarietyEffectAudio();
        } else if (1 == mode) {
            new ResourceCacheLoader(handler).loadFengyuEffectAudio();
        }

        refreshList();
    }

    ///刷新列表
    private void refreshList() {
        // The list always starts with the clear entry at index 0, followed by the cached items for
        // the current mode. A mode other than 0 or 1 leaves only the clear entry.
        backgrounds.clear();
        Background clear = new Background();
        clear.setId(-1);
        backgrounds.add(clear);

        if (0 == mode) {
            backgrounds.addAll(CacheData.zongyiEffectAudioList);
        } else if (1 == mode) {
            backgrounds.addAll(CacheData.fengyuEffectAudioList);
        }

        selectCurrent();

        adapter.notifyDataSetChanged();
    }


    ///选中当前特效,高亮
    private void selectCurrent() {
        // An empty or null path selects the clear entry. A path with no match leaves the previous
        // highlight unchanged. Example: a path equal to the third cached item's path selects index
        // 3, because index 0 is the clear entry.
        if (TextUtils.isEmpty(path)) {
            for (int i = 0; i < backgrounds.size(); i++) {
                if ((backgrounds.get(i)).getId() == -1) {
                    adapter.setSelectedPosition(i);
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
            return;
        }

        for (int i = 0; i < backgrounds.size(); i++) {
            if (TextUtils.equals((backgrounds.get(i)).getPath(), path)) {
                adapter.setSelectedPosition(i);
                adapter.notifyDataSetChanged();
                return;
            }
        }
        return;
    }

    public void setData(String path) {
        this.path = path;
        selectCurrent();
    }

    /**
     * Returns the same name in both modes; it tags every action this view sends.
     */
    public String getMenuName() {
        return "zongyi_effect_audio";
    }
}
