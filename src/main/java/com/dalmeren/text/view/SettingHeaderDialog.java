/*
 * Hosts a SettingBackgroundView set up for choosing a header and forwards the
 * SettingChangedListener to it. The listener can be set before or after the dialog is created:
 * setHeader stores it and applies it at once if the view exists, and onCreate applies whatever was
 * stored.
 */
package com.dalmeren.text.view;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalmeren.subtitles.subviews.SettingBackgroundView;
import com.dalmeren.ui.R;

import callback.SettingChangedListener;

public class SettingHeaderDialog extends BaseDialog {
    private SettingChangedListener listener;
    private SettingBackgroundView settingView;

    public SettingHeaderDialog(@NonNull Context context) {
        super(context);
    }

    public void setHeader(SettingChangedListener listener) {
        this.listener = listener;
        if (settingView != null) {
            settingView.setUpForSetHeader(listener);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose_header);
        settingView = (SettingBackgroundView) findViewById(R.id.content_view);
        settingView.setUpForSetHeader(listener);
    }
}
