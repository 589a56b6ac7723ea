/*
 * Shows a grid of bitmaps for picking the morph source and reports a tap as code 59, with an
 * action that carries the tapped position. init inflates the layout and binds the grid, and the
 * constructor then attaches the adapter. The grid must therefore already be bound when the
 * constructor body runs.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridView;

import androidx.annotation.NonNull;

import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;

import java.util.ArrayList;

import app.adapter.BitmapGridAdapter;

import app.editor.model.MenuAction;

/**
 * 变形源选择
 */
public class SettingBitmapFragment extends BaseView {

    private ArrayList<Bitmap> bitmaps;
    private BitmapGridAdapter adapter;
    private int selectedIndex;
    private GridView gridView;

    public SettingBitmapFragment(@NonNull Context context, ArrayList<Bitmap> bitmaps, int selectedIndex) {
        super(context);
        this.bitmaps = bitmaps;
        this.selectedIndex = selectedIndex;
        adapter = new BitmapGridAdapter(getContext(), this.bitmaps, this.selectedIndex);
        adapter.setItemClickListener(new ItemClickListener<Bitmap>() {
            @Override
            public void onItemClick(int position, Bitmap resource) {
                MenuAction action = new MenuAction();
                action.menuName = getMenuName();
                action.menuIndex = String.valueOf(position);
                // The position is stored both as menuIndex and as the value, each as a decimal
                // string; for example, the third bitmap gives "2".
                action.setValue("" + position);//记录当前选中的变形源位置
                sendSettingChangedEvent(59, action);
                // This only redraws the grid; the code here never changes selectedIndex.
                adapter.notifyDataSetChanged();
            }
        });
        gridView.setAdapter(adapter);
    }

    private void initViews() {
        gridView = (GridView) findViewById(R.id.gridView);
    }

    @Override
    protected void init(Context context) {
        View.inflate(context, R.layout.fragment_setting_grid, this);
        initViews();
    }


    public String getMenuName() {
        return "";
    }
}
