/*
 * Lets the user choose whether captions appear during the prelude, using two check boxes that
 * behave as a radio pair. visibilityMode is the only state (0 for show, 1 for hide). updateChecks
 * mirrors it onto the boxes, and each click sends code 189 with true for show and false for hide.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalmeren.ui.R;

/***
 是否在前奏部分显示字幕
 */

public class SettingShowHidePreludeCaptionFragment extends BaseView {

    // 0：显示，1：隐藏
    private int visibilityMode;


    private CheckBox showCheck, hideCheck;


    public SettingShowHidePreludeCaptionFragment(@NonNull Context context) {
        this(context, false);
    }

    public SettingShowHidePreludeCaptionFragment (@NonNull Context context, boolean isShowPreludeCaption) {
        super(context);

        if(isShowPreludeCaption){
            visibilityMode=0;
        }else {
            visibilityMode=1;
        }
        // Needs showCheck and hideCheck to be bound already by init. Running it after the mode is
        // assigned makes the boxes match isShowPreludeCaption.
        updateChecks();
    }

    public SettingShowHidePreludeCaptionFragment(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        visibilityMode=0;
    }

    public SettingShowHidePreludeCaptionFragment(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        visibilityMode=0;
    }

    @Override
    protected void init(Context context) {
        View view = inflate(context, R.layout.fragment_setting_show_hide_prelude_caption, this);

        //实现单击事件
        bindViews(view);
    }

    private void bindViews(View view) {
        showCheck = (CheckBox) view.findViewById(R.id.show_check);
        hideCheck = (CheckBox) view.findViewById(R.id.hide_check);

        // A CheckBox flips itself when tapped, and updateChecks then overwrites that flip. So
        // tapping an already-checked show box leaves it checked rather than cleared, and exactly
        // one box stays checked.
        showCheck.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                visibilityMode = 0;
                updateChecks();
                sendSettingChangedEvent(189, visibilityMode == 0);

            }
        });

        hideCheck.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                visibilityMode = 1;
                // The event goes out before the boxes are refreshed, the reverse of the order in
                // the show handler.
                sendSettingChangedEvent(189, visibilityMode == 0);
                updateChecks();
            }
        });

        // Syncs both boxes with the mode that is current when the views are bound.
        updateChecks();
    }



    private void updateChecks() {
        showCheck.setChecked(visibilityMode == 0);
        hideCheck.setChecked(visibilityMode == 1);

    }

}
