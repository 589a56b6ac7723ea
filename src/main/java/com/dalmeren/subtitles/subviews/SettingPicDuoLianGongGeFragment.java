/*
 * Shows five grid-layout choices in a horizontal RecyclerView and reports the picked one with code
 * 174. The constructor stores gongGeType and then builds the list, preselecting the item whose
 * value string equals it. init only inflates the layout.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmeren.subtitles.adapter.SettingItemRecyclerAdapter;
import com.dalmeren.ui.R;

import java.util.ArrayList;
import java.util.List;

import app.editor.model.MenuAction;

public class SettingPicDuoLianGongGeFragment extends BaseView {
    private RecyclerView listView;

    private int gongGeType;

    public SettingPicDuoLianGongGeFragment(@NonNull Context context, int gongGeType) {
        super(context);
        // Java assigns this field only after super(context) returns, so initList runs afterwards
        // in the constructor in order to read it.
        this.gongGeType = gongGeType;
        initList();
    }

    private void initList() {
        // Looks up a view from the layout inflated by init, which must already be attached when
        // the constructor reaches this point.
        listView = (RecyclerView) findViewById(R.id.list_view);
        List<MenuAction> actions = new ArrayList<>();

        // Each value string is the item's position as text, from 0 to 4, and is what selectByValue
        // compares against.
        actions.add(new MenuAction(0, 0, "icon_gong_ge_1_2", "0"));
        actions.add(new MenuAction(1, 0, "icon_gong_ge_1_3", "1"));
        actions.add(new MenuAction(2, 0, "icon_gong_ge_2_2", "2"));
        actions.add(new MenuAction(3, 0, "icon_gong_ge_2_3", "3"));
        actions.add(new MenuAction(4, 0, "icon_gong_ge_3_3", "4"));

        listView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        SettingItemRecyclerAdapter adapter = new SettingItemRecyclerAdapter(mContext, actions, false, new SettingItemRecyclerAdapter.OnItemSelectListener() {
            @Override
            public void onSelect(MenuAction action) {
                sendSettingChangedEvent(174, action);
            }
        });
        // Example: gongGeType 3 becomes "3" and preselects the fourth item.
        adapter.selectByValue(gongGeType + "");

        listView.setAdapter(adapter);
    }

    @Override
    protected void init(Context context) {
        View.inflate(context, R.layout.fragment_setting_pic_duolian, this);

    }

    public String getMenuName() {
        return "gong_ge";
    }
}
