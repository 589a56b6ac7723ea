/*
 * Inflates a time field and a hint field. Their watchers write each edit straight into the current
 * chat item and then send an event. setData loads the item's values into both fields with the
 * refreshing flag raised, so loading sends nothing. Until an item is set, edits are ignored.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalmeren.ui.R;
import com.valnero.animation.widget.chat.ChatItemInfo;

/**
 * When the message is recalled, in seconds after it appears (0 never), and the hint shown in its
 * place. Both are written on the item; a new time sends event 146 so the timeline is computed
 * again, a new hint event 147 so the list is redrawn.
 */
public class SettingChatMessageRecallFragment extends BaseView {
    private ChatItemInfo chatItemInfo;
    private EditText recallTimeInput;
    private EditText recallHintInput;
    /**
     * True only while setData fills the fields; setText runs the watchers at once, and without
     * this flag they would write the loaded values back and send events for them.
     */
    private boolean refreshing;

    public SettingChatMessageRecallFragment(@NonNull Context context) {
        super(context);
    }

    public SettingChatMessageRecallFragment(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingChatMessageRecallFragment(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context) {
        View view = inflate(context, R.layout.fragment_setting_chat_message_recall, this);
        recallTimeInput = view.findViewById(R.id.recall_time_input);
        recallHintInput = view.findViewById(R.id.recall_hint_input);
        recallTimeInput.addTextChangedListener(new SimpleWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (refreshing || chatItemInfo == null) {
                    return;
                }
                // Empty, unparsable or negative text shows a toast and changes nothing.
                float seconds;
                try {
                    // Every keystroke arrives here, so clearing the field to retype it shows the
                    // toast; text such as "1." still parses, as 1.0.
                    seconds = TextUtils.isEmpty(s) ? -1f : Float.parseFloat(s.toString());
                } catch (NumberFormatException e) {
                    seconds = -1f;
                }
                if (seconds < 0) {
                    Toast.makeText(getContext(), "请输入一个大于等于0的数字", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Seconds are stored as microseconds and truncated: 1.5 becomes 1,500,000 and
                // 0.0000015 becomes 1, while the event still carries the seconds as a float.
                chatItemInfo.setRecallTimeUs((long) (seconds * 1000 * 1000));
                sendSettingChangedEvent(146, seconds);
            }
        });
        recallHintInput.addTextChangedListener(new SimpleWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (refreshing || chatItemInfo == null) {
                    return;
                }
                // The hint is stored exactly as typed, empty text included.
                chatItemInfo.setRecallHint(s.toString());
                sendSettingChangedEvent(147, s.toString());
            }
        });
    }

    public void setData(ChatItemInfo chatItemInfo) {
        this.chatItemInfo = chatItemInfo;
        // A null item is kept, which makes both watchers do nothing while the fields keep their
        // old text.
        if (chatItemInfo == null) {
            return;
        }
        refreshing = true;
        // Converts microseconds back to seconds: 1,500,000 shows as "1.5" and 0 shows as "0.0".
        recallTimeInput.setText(String.valueOf(chatItemInfo.getRecallTimeUs() / 1000000f));
        recallHintInput.setText(chatItemInfo.getRecallHint());
        refreshing = false;
    }

    /**
     * Leaves the two earlier callbacks empty, so each watcher only implements afterTextChanged.
     */
    private abstract static class SimpleWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
