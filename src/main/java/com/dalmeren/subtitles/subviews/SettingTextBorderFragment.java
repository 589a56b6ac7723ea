/*
 * Edits text border width and color through two horizontal rows backed by the shared
 * CacheData.titleStrokeList and CacheData.colorList. A width pick sends setting event 24 with the
 * tapped item. A color pick sends event 25, except that the color-pad entry first opens a
 * ColorPickerDialog and sends only the confirmed color. setBorderValues stores the current width
 * and color and moves each row's selection to the matching entry, falling back to the first entry
 * when nothing matches.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmeren.component.ColorPickerDialog;
import com.dalmeren.data.CacheData;
import com.dalmeren.subtitles.adapter.SettingItemRecyclerAdapter;
import com.dalmeren.ui.R;

import app.editor.model.MenuAction;

/**
 * 文字边框设置
 */
public class SettingTextBorderFragment extends BaseView {

    private RecyclerView borderWidthList;
    private RecyclerView borderColorList;
    private SettingItemRecyclerAdapter widthAdapter;
    private SettingItemRecyclerAdapter colorAdapter;
    /**
     * Compared for exact equality against integer-parsed stroke values, so a fractional width
     * never matches an entry.
     */
    private float borderWidth;
    private String borderColor;

    public SettingTextBorderFragment(@NonNull Context context) {
        super(context);
    }

    private void bindViews(View parentView) {
        borderWidthList = parentView.findViewById(R.id.borderWidthListView);
        borderColorList = parentView.findViewById(R.id.borderColorListView);
        borderWidthList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        borderColorList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        widthAdapter = new SettingItemRecyclerAdapter(mContext, CacheData.titleStrokeList, false, new SettingItemRecyclerAdapter.OnItemSelectListener() {
            @Override
            public void onSelect(MenuAction item) {
                sendSettingChangedEvent(24, item);
            }
        });
        borderWidthList.setAdapter(widthAdapter);

        colorAdapter = new SettingItemRecyclerAdapter(mContext, CacheData.colorList, true, new SettingItemRecyclerAdapter.OnItemSelectListener() {
            @Override
            public void onSelect(MenuAction item) {
                // The pad entry itself is never sent. On confirm, a new MenuAction holding only
                // the color value is sent.
                if (item.getAction() == MenuAction.ACTION_COLOR_PAD) {
                    ColorPickerDialog colorPickerDialog = new ColorPickerDialog(getContext(), "");
                    colorPickerDialog.setConfirmListener(new ColorPickerDialog.ColorConfirmListener() {
                        @Override
                        public void onColorConfirmed(String color) {
                            MenuAction item = new MenuAction();
                            item.setValue(color);
                            sendSettingChangedEvent(25, item);
                        }
                    });
                    colorPickerDialog.setOutCancel(false);
                    colorPickerDialog.show();
                } else {
                    sendSettingChangedEvent(25, item);
                }
            }
        });
        borderColorList.setAdapter(colorAdapter);
    }

    private int getBorderColorPosition() {
        // Exact string match against each color value; an empty color, or one not in the list,
        // maps to position 0.
        if (TextUtils.isEmpty(borderColor)) {
            return 0;
        }
        if (CacheData.colorList != null && !CacheData.colorList.isEmpty()) {
            for (int i = 0; i < CacheData.colorList.size(); i++) {
                if (TextUtils.equals(CacheData.colorList.get(i).getValue(), borderColor)) {
                    return i;
                }
            }
        }
        return 0;
    }

    private int getBorderWidthPosition() {
        // A zero or negative width maps to position 0. Otherwise each stroke value is parsed as an
        // int and compared: width 3.0 matches the entry whose value is "3", while 2.5 matches none
        // and also yields 0.
        if (borderWidth <= 0) {
            return 0;
        }
        if (CacheData.titleStrokeList != null && !CacheData.titleStrokeList.isEmpty()) {
            for (int i = 0; i < CacheData.titleStrokeList.size(); i++) {
                if (borderWidth == Integer.parseInt(CacheData.titleStrokeList.get(i).getValue())) {
                    return i;
                }
            }
        }
        return 0;
    }

    public void setBorderValues(float borderWidth, String borderColor) {
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;

        // Before init the adapters are null, so the values are only stored and no selection moves.
        if (widthAdapter != null) {
            widthAdapter.selectByPosition(getBorderWidthPosition());
        }
        if (colorAdapter != null) {
            colorAdapter.selectByPosition(getBorderColorPosition());
        }
    }

    @Override
    protected void init(Context context) {
        // View.inflate with this as root attaches the layout to this view and returns this, so
        // lookups in bindViews search this view's children.
        View parentView = View.inflate(context, R.layout.fragment_setting_text_border, this);
        bindViews(parentView);
    }

    public String getMenuName() {
        return "text_border";
    }
}
