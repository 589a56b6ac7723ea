/*
 * Shows one button from the image message layout and reports each click as change event 153 with a
 * null payload; nothing else is read or stored here.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalmeren.ui.R;

public class SettingChatSystemImgMessageFragment extends BaseView {

    private Button uploadButton;


    public SettingChatSystemImgMessageFragment(@NonNull Context context) {
        super(context);
    }

    private void bindViews(View view) {
       uploadButton = view.findViewById(R.id.local_upload);
       uploadButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // No value is attached: the event code alone carries the request, so every click
               // sends an identical event.
               sendSettingChangedEvent(153,null);
           }
       });
    }

    @Override
    protected void init(Context context) {
        View rootView = View.inflate(context, R.layout.fragment_setting_chat_img_message, this);
        bindViews(rootView);
    }

    public SettingChatSystemImgMessageFragment(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingChatSystemImgMessageFragment(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
