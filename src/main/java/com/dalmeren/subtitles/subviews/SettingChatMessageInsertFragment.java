/*
 * Shows four insert buttons, and each click reports an event code with no payload. The left button
 * sends 199, the right 200, the system text button 201 and the system image button 202. The view
 * keeps no other state.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalmeren.ui.R;

public class SettingChatMessageInsertFragment extends BaseView {
    /**
     * Only the left and right buttons are kept in fields. The two system buttons are wired up
     * straight from the lookup.
     */
    private View leftButton, rightButton;

    public SettingChatMessageInsertFragment(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        View view = inflate(context, R.layout.fragment_setting_chat_message_insert, this);
        initViews(view);
    }

    private void initViews(View view) {
        leftButton = view.findViewById(R.id.insert_left_button);
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // No payload travels with any of these four codes, so the code alone tells which
                // button was pressed.
                sendSettingChangedEvent(199, null);
            }
        });

        rightButton = view.findViewById(R.id.insert_right_button);
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSettingChangedEvent(200, null);
            }
        });

        view.findViewById(R.id.insert_system_text_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSettingChangedEvent(201, null);
            }
        });

        view.findViewById(R.id.insert_system_img_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSettingChangedEvent(202, null);
            }
        });
    }

    /**
     * These constructors add nothing beyond passing their arguments to BaseView.
     */
    public SettingChatMessageInsertFragment(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingChatMessageInsertFragment(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
