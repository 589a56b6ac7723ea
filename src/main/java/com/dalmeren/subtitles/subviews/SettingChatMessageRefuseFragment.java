/*
 * Inflates two check boxes and a hint field. Each user change sends an event with the new value
 * and writes nothing to the chat item itself. setData keeps the item, and refresh copies its
 * refused flag, verification flag and hint into the controls with the refreshing flag raised, so
 * those programmatic changes send no events.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalmeren.ui.R;
import com.valnero.animation.widget.chat.ChatItemInfo;

/**
 * Whether the message is refused (event 144), the hint shown under it (event 145) and whether that
 * hint asks for friend verification (event 197). The hint is sent again after a verification
 * change, so its stored text gains or loses the verification words.
 */
public class SettingChatMessageRefuseFragment extends BaseView {
    private ChatItemInfo chatItemInfo;
    private CheckBox refusedCheck;
    private CheckBox friendVerifyCheck;
    private EditText hintInput;
    /**
     * Needed because setChecked and setText call the listeners synchronously.
     */
    private boolean refreshing;

    public SettingChatMessageRefuseFragment(@NonNull Context context) {
        super(context);
    }

    public SettingChatMessageRefuseFragment(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingChatMessageRefuseFragment(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context) {
        View view = inflate(context, R.layout.fragment_setting_chat_message_refuse, this);
        refusedCheck = view.findViewById(R.id.refused_check);
        friendVerifyCheck = view.findViewById(R.id.friend_verify_check);
        hintInput = view.findViewById(R.id.refuse_hint_input);
        refusedCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!refreshing) {
                sendSettingChangedEvent(144, isChecked);
            }
        });
        friendVerifyCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!refreshing) {
                // The hint is read before either event goes out, so the 145 event, sent after the
                // 197 event, carries the text that was shown when the box was toggled.
                String hint = hintInput.getText().toString();
                sendSettingChangedEvent(197, isChecked);
                sendSettingChangedEvent(145, hint);
            }
        });
        hintInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!refreshing) {
                    // Sent on every keystroke, with the full text each time.
                    sendSettingChangedEvent(145, s.toString());
                }
            }
        });
    }

    public void setData(ChatItemInfo chatItemInfo) {
        this.chatItemInfo = chatItemInfo;
        refresh();
    }

    /**
     * Shows the item's current state again without sending any event.
     */
    public void refresh() {
        // With no item, the controls keep whatever they showed before.
        if (chatItemInfo == null) {
            return;
        }
        // The order of the three setters does not matter, since all listeners stay muted until the
        // flag drops.
        refreshing = true;
        refusedCheck.setChecked(chatItemInfo.isRefused());
        friendVerifyCheck.setChecked(chatItemInfo.isFriendVerify());
        hintInput.setText(chatItemInfo.getRefuseHint());
        refreshing = false;
    }
}
