/*
 * Shows a single upload button whose click reports event code 91 through sendSettingChangedEvent.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalmeren.ui.R;

public class SettingChatImgMessageFragment extends BaseView {
    private Button uploadButton;

    public SettingChatImgMessageFragment(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        View view = inflate(context, R.layout.fragment_setting_chat_img_message, this);
        initViews(view);
    }

    private void initViews(View view) {
        // The lookup depends on the layout inflated in init holding a local_upload button.
        uploadButton = (Button) view.findViewById(R.id.local_upload);
        uploadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the code is sent; no path or MenuAction travels with it.
                sendSettingChangedEvent(91, null);
            }
        });
    }

    /**
     * These constructors add nothing beyond passing their arguments to BaseView.
     */
    public SettingChatImgMessageFragment(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingChatImgMessageFragment(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
