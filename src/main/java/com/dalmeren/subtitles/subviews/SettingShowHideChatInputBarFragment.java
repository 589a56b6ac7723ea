/*
 * Offers show and hide buttons for the chat input bar and reports the choice as setting code 129,
 * sending true for show and false for hide. init inflates the layout and binds both buttons, and
 * the view keeps no state of its own, so each tap sends the event again even if that state is
 * already in effect.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalmeren.ui.R;

/***
 显示或隐藏聊天输入栏的设置UI
 */

public class SettingShowHideChatInputBarFragment extends BaseView {

    public SettingShowHideChatInputBarFragment(@NonNull Context context) {
        super(context);
    }

    public SettingShowHideChatInputBarFragment(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingShowHideChatInputBarFragment(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context) {
        View view = inflate(context, R.layout.fragment_setting_show_hide_chat_input_bar, this);

        //实现单击事件
        bindButtons(view);
    }



    private void bindButtons(View view) {
        view.findViewById(R.id.hide_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends false under code 129, meaning the bar should be hidden.
                sendSettingChangedEvent(129, false);
            }
        });

        view.findViewById(R.id.show_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends true under the same code 129, meaning the bar should be shown.
                sendSettingChangedEvent(129, true);
            }
        });

    }
}
