/*
 * Offers one upload button that opens a media picker for an animated image and reports the chosen
 * file path with event code 178. The click casts the host context to FragmentActivity, so the view
 * must be built with one.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.dalmeren.common.MediaSelector;
import com.dalmeren.ui.R;

public class SettingLocalDongHuaRoleFragment extends BaseView {
    private Button uploadButton;
    public SettingLocalDongHuaRoleFragment(@NonNull Context context) {
        super(context);
    }

    public SettingLocalDongHuaRoleFragment(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingLocalDongHuaRoleFragment(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context) {
        View view = View.inflate(context, R.layout.fragment_setting_local_dong_hua_role, this);
        setupUploadButton(view);
    }

    private void setupUploadButton(View view) {
        uploadButton = view.findViewById(R.id.local_upload);
        uploadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any other context type throws ClassCastException here. A new picker is created
                // on every tap.
                MediaSelector mediaSelector = new MediaSelector((FragmentActivity)mContext);
                mediaSelector.selectDynamicImage(mContext, new MediaSelector.MediaCallback() {
                    @Override
                    public void onMediaCaptured(String path) {
                        // Passes on whatever path the picker returns, with no check here.
                        sendSettingChangedEvent(178, path);
                    }
                });
            }
        });
    }
}
