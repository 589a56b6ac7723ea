/*
 * Shows a single upload button that asks the host, through setting event 132 with a null value, to
 * let the user pick a local video.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalmeren.ui.R;

public class SettingChatVideoMessageFragment extends BaseView {
    private Button uploadButton;

    public SettingChatVideoMessageFragment(@NonNull Context context) {
        super(context);
    }

    private void bindViews(View view) {
        // The button is looked up on the inflated view, so init has to inflate before bindViews
        // runs.
        uploadButton = view.findViewById(R.id.local_upload);
        uploadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 132: request picking a local video
                sendSettingChangedEvent(132, null);
            }
        });
    }

    @Override
    protected void init(Context context) {
        // Uses the fragment_setting_chat_img_message layout; only its local_upload button is wired
        // here.
        View view = inflate(context, R.layout.fragment_setting_chat_img_message, this);
        bindViews(view);
    }

    public SettingChatVideoMessageFragment(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingChatVideoMessageFragment(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
