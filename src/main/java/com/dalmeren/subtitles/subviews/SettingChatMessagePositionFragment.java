/*
 * Inflates two buttons, and each tap sends its move event with no value; this view changes no data
 * itself.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalmeren.ui.R;

/**
 * Moves the selected message one place up (event 150) or down (event 151) in the chat.
 */
public class SettingChatMessagePositionFragment extends BaseView {

    public SettingChatMessagePositionFragment(@NonNull Context context) {
        super(context);
    }

    public SettingChatMessagePositionFragment(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingChatMessagePositionFragment(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context) {
        View view = inflate(context, R.layout.fragment_setting_chat_message_position, this);
        // Both events carry null because the direction lies in the event number alone, and each
        // tap sends exactly one event.
        view.findViewById(R.id.move_up_view).setOnClickListener(v -> sendSettingChangedEvent(150, null));
        view.findViewById(R.id.move_down_view).setOnClickListener(v -> sendSettingChangedEvent(151, null));
    }
}
