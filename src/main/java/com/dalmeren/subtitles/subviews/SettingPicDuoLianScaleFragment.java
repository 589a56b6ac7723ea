/*
 * Shows six aspect-ratio choices in a horizontal RecyclerView and reports the picked one with code
 * 42. The constructor stores scaleType and then builds the list, preselecting the item whose value
 * string equals it. init only inflates the layout, which is the same one the grid-layout picker
 * uses.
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

public class SettingPicDuoLianScaleFragment extends BaseView {
    private RecyclerView listView;
    private int scaleType;

    public SettingPicDuoLianScaleFragment(@NonNull Context context, int scaleType) {
        super(context);
        // Java assigns this field only after super(context) returns, so initList runs afterwards
        // in order to read it.
        this.scaleType = scaleType;
        initList();
    }

    private void initList() {
        listView = (RecyclerView) findViewById(R.id.list_view);
        List<MenuAction> actions = new ArrayList<>();

        // Value strings do not follow list order and skip "5": position 0 holds "4", positions 1
        // to 4 hold "0" to "3", and the last position holds "6".
        actions.add(new MenuAction(0, 0, "ratio_3_4", "4"));
        actions.add(new MenuAction(1, 0, "ratio_9_16", "0"));
        actions.add(new MenuAction(2, 0, "ratio_16_9", "1"));
        actions.add(new MenuAction(3, 0, "ratio_1_1", "2"));
        actions.add(new MenuAction(4, 0, "ratio_4_3", "3"));
        actions.add(new MenuAction(5, 0, "ratio_free", "6"));

        listView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        SettingItemRecyclerAdapter adapter = new SettingItemRecyclerAdapter(mContext, actions, false, new SettingItemRecyclerAdapter.OnItemSelectListener() {
            @Override
            public void onSelect(MenuAction action) {
                sendSettingChangedEvent(42, action);
            }
        });
        // Example: scaleType 0 selects ratio_9_16 at position 1, not the first item; a scaleType
        // of 5 matches no item.
        adapter.selectByValue(scaleType + "");

        listView.setAdapter(adapter);
    }

    @Override
    protected void init(Context context) {
        View.inflate(context, R.layout.fragment_setting_pic_duolian, this);

    }

    public String getMenuName() {
        return "scale";
    }
}
