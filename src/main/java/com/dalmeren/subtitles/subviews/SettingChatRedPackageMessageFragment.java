/*
 * Edits a red packet chat message through four text fields: message text, amount, open time and
 * open notice. Each edit sends its own change event, 92, 93, 94 and 95 in that order. Only the
 * open time is checked: it is parsed to a non-negative float before it is sent. bindViews and
 * setData both fill the fields from a RedPacketMessageInfo when the current chat item holds one,
 * and any other message type leaves the fields as they are.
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
import com.valnero.animation.widget.chat.RedPacketMessageInfo;

public class SettingChatRedPackageMessageFragment extends BaseView {


    private EditText textInput;
    private EditText moneyInput;
    /**
     * Set by setData; bindViews prefills from it only if it was already set when the views were
     * inflated.
     */
    private ChatItemInfo chatItemInfo;
    private EditText openTimeInput;
    private EditText openNoticeInput;


    public SettingChatRedPackageMessageFragment(@NonNull Context context) {
        super(context);
    }

    private void bindViews(View view) {
        textInput = view.findViewById(R.id.wenan_input_view);
        moneyInput = view.findViewById(R.id.money_input_view);
        openTimeInput = view.findViewById(R.id.open_time);
        openNoticeInput = view.findViewById(R.id.open_notice);
        // Text watchers also run for setText, so filling the fields from a message sends events 92
        // to 95 with the loaded values.
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                sendSettingChangedEvent(92, s.toString());
            }
        });


        moneyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The amount goes out as the raw string, without parsing, so "12.5", "" and "abc"
                // are all sent exactly as typed.
                sendSettingChangedEvent(93, s.toString());
            }
        });

        openTimeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String input = openTimeInput.getText().toString();
                // A rejected input shows a toast and sends nothing. "" and "abc" are rejected as
                // not a number and "-1" as negative, while "2.5" sends 2.5. Float.parseFloat also
                // accepts "1e1" as 10.0 and ignores surrounding spaces. Deleting the old number to
                // type a new one passes through the empty state and shows the toast once.
                if (TextUtils.isEmpty(input)) {
                    Toast.makeText(getContext(), "请输入一个数字", Toast.LENGTH_SHORT).show();
                    return;
                }
                float speed = 0.0f;
                try {
                    speed = Float.parseFloat(input);
                } catch (NumberFormatException e) {
                    Toast.makeText(getContext(), "请输入一个数字", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Zero passes this check, so "0" sends 0.0.
                if (speed < 0) {
                    Toast.makeText(getContext(), "请输入一个大于等于0的数字", Toast.LENGTH_SHORT).show();
                    return;
                }
                sendSettingChangedEvent(94, speed);

            }
        });

        openNoticeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                sendSettingChangedEvent(95, s.toString());
            }
        });


        // The watchers are attached above, so each setText in this prefill already sends its
        // event.
        if (chatItemInfo != null && chatItemInfo.getMessageInfo() != null && chatItemInfo.getMessageInfo() instanceof RedPacketMessageInfo) {
            RedPacketMessageInfo payMessageInfo = (RedPacketMessageInfo) chatItemInfo.getMessageInfo();
            textInput.setText(payMessageInfo.getText());
            // Concatenating with "" turns the value into text for the field, and the open-time
            // text then passes the parse check if the value is non-negative.
            moneyInput.setText("" + payMessageInfo.getMoney());
            openTimeInput.setText("" + payMessageInfo.getOpenTime());
            openNoticeInput.setText(payMessageInfo.getOpenNotice());
        }
    }


    @Override
    protected void init(Context context) {
        View rootView = View.inflate(context, R.layout.fragment_setting_chat_red_package_message, this);
        bindViews(rootView);
    }

    public SettingChatRedPackageMessageFragment(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingChatRedPackageMessageFragment(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setData(ChatItemInfo chatItemInfo) {
        this.chatItemInfo = chatItemInfo;
        // The fields are filled only once bindViews has bound them; otherwise only the item is
        // stored.
        if (textInput != null && moneyInput != null && chatItemInfo != null) {
            // Any other message type leaves the fields unchanged.
            if (chatItemInfo.getMessageInfo() != null
                    && chatItemInfo.getMessageInfo() instanceof RedPacketMessageInfo) {
                RedPacketMessageInfo payMessageInfo = (RedPacketMessageInfo) chatItemInfo.getMessageInfo();
                textInput.setText(payMessageInfo.getText());
                moneyInput.setText("" + payMessageInfo.getMoney());
                openTimeInput.setText("" + payMessageInfo.getOpenTime());
                openNoticeInput.setText(payMessageInfo.getOpenNotice());
            }

        }
    }

}
