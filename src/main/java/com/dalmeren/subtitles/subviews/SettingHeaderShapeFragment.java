/*
 * A grid of three header shape options from which one can be selected. init inflates the layout,
 * builds the options, wraps them in an adapter and attaches it to the grid. A tap marks only that
 * option and reports its getIconResId() value with code 84. setData stores a value and marks
 * whichever option's getIconResId() equals it.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalmeren.ui.R;
import com.dalmeren.view.OnItemActionListener;

import java.util.ArrayList;

import app.adapter.ImageItemAdapter;

import app.editor.model.LabeledOption;

public class SettingHeaderShapeFragment extends BaseView {
    private ArrayList<LabeledOption> items;
    /**
     * Compared with each option's getIconResId(); it stays 0 until setData assigns it.
     */
    private int selectionData;//选中的形状
    private GridView gridView;
    private ImageItemAdapter adapter;

    public SettingHeaderShapeFragment(@NonNull Context context) {
        super(context);
    }

    public SettingHeaderShapeFragment(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingHeaderShapeFragment(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //初始化形状数据
    private void initData() {
        if (items == null) {
            items = new ArrayList<>();
        }
        // Clearing before filling means repeated calls always leave exactly three options.
        items.clear();
        // Each option is marked only if getIconResId() equals the selectionData held at this
        // point.
        LabeledOption item = new LabeledOption(0, "text_header_round_corner", 0);
        if (selectionData == item.getIconResId()) {
            item.setSelected(true);
        } else {
            item.setSelected(false);
        }
        items.add(item);

        item = new LabeledOption(1, "text_header_circle", 1);
        if (selectionData == item.getIconResId()) {
            item.setSelected(true);
        } else {
            item.setSelected(false);
        }
        items.add(item);

        item = new LabeledOption(2, "text_header_rectangle", 2);
        if (selectionData == item.getIconResId()) {
            item.setSelected(true);
        } else {
            item.setSelected(false);
        }
        items.add(item);
    }

    private void initView(Context context) {
        View view = View.inflate(context, R.layout.fragment_setting_res_drawable_list, this);
        // The list must exist before the adapter is created, because the adapter is given this
        // list.
        initData();

        gridView = view.findViewById(R.id.gridView);
        adapter = new ImageItemAdapter(getContext(), items) {
            @Override
            public int getLayoutResId() {
                return R.layout.layout_setting_chat_header;
            }
        };
        adapter.setItemClickListener(new OnItemActionListener<LabeledOption>() {
            @Override
            public void onItemClick(int position, LabeledOption item) {
                // Selection moves to the tapped position alone; the grid then redraws, and the
                // value is reported.
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).setSelected(i == position);
                }
                adapter.notifyDataSetChanged();
                sendSettingChangedEvent(84, item.getIconResId());
            }

            @Override
            public void onItemLongClick(int position, LabeledOption option) {

            }
        });

        gridView.setAdapter(adapter);
    }

    @Override
    protected void init(Context context) {
        initView(context);
    }


    /**
     * Example: setData(2) marks only an option whose getIconResId() returns 2 and clears the rest,
     * while a value that matches none clears them all. The adapter is notified unconditionally, so
     * init must have run first.
     */
    public void setData(int data) {
        selectionData = data;
        if (items != null && !items.isEmpty()) {
            for (LabeledOption item : items) {
                item.setSelected(selectionData == item.getIconResId());
            }
        }
        adapter.notifyDataSetChanged();
    }
}
