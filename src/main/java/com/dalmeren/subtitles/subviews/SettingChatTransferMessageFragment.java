/*
 * Edits a transfer chat message through four text fields and reports each change as a setting
 * event. bindViews finds the fields, attaches one watcher per field, then fills them from
 * chatItemInfo when it holds a TransferMessageInfo; setData stores a new item and refills the
 * fields the same way once they exist. Remark, amount and transfer-type text go out as raw strings
 * on every edit, while the open-time text is parsed and checked before its float is sent. Because
 * setText fires text watchers, loading an item also sends its values as events.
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
import com.valnero.animation.widget.chat.TransferMessageInfo;

public class SettingChatTransferMessageFragment extends BaseView {
    /**
     * Item being edited; read by bindViews and replaced by setData, and only a TransferMessageInfo
     * payload is used from it.
     */
    private ChatItemInfo chatItemInfo;
    private EditText remarkInput;
    private EditText moneyInput;
    private EditText openTimeInput;
    private EditText transferTypeInput;

    public SettingChatTransferMessageFragment(@NonNull Context context) {
        super(context);
    }

    /**
     * Must run after the layout is inflated, since every field is looked up here and used without
     * a null check.
     */
    private void bindViews(View view) {
        remarkInput = view.findViewById(R.id.beizhu_input_view);
        moneyInput = view.findViewById(R.id.money_input_view);
        openTimeInput = view.findViewById(R.id.open_time);
        transferTypeInput = view.findViewById(R.id.transfer_type_input_view);

        remarkInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Event 96 carries the remark text on every edit, including an empty string when
                // the field is cleared.
                sendSettingChangedEvent(96, editable.toString());
            }
        });
        transferTypeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Event 192 carries the transfer-type text unvalidated.
                sendSettingChangedEvent(192, editable.toString());
            }
        });


        moneyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Event 97 sends the amount as raw text with no number check, unlike the open-time
                // field below.
                sendSettingChangedEvent(97, editable.toString());
            }
        });
        openTimeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String textString = openTimeInput.getText().toString();
                float money = 0f;
                // Empty text and text that Float.parseFloat rejects both show a toast and return,
                // so event 98 is sent only for a number; "12.5" goes out as 12.5f, while "-1"
                // parses but is stopped by the check below.
                if (TextUtils.isEmpty(textString)) {
                    Toast.makeText(getContext(), "请输入一个数字", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    try {
                        money = Float.parseFloat(textString);
                    } catch (NumberFormatException e) {
                        Toast.makeText(getContext(), "请输入一个数字", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (money < 0f) {
                        Toast.makeText(getContext(), "请输入一个大于等于0的数字", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Event 98 carries a float value, not the string the other three watchers send.
                sendSettingChangedEvent(98, money);
            }
        });

        // A missing item, a missing payload or any other message type leaves the fields as the
        // layout defines them.
        if (chatItemInfo != null && chatItemInfo.getMessageInfo() != null && chatItemInfo.getMessageInfo() instanceof TransferMessageInfo) {
            TransferMessageInfo transferMessageInfo = (TransferMessageInfo) chatItemInfo.getMessageInfo();
            remarkInput.setText(transferMessageInfo.getText());
            // Numbers are turned into text by concatenation with an empty string; each setText
            // here triggers that field's watcher and its event.
            moneyInput.setText("" + transferMessageInfo.getMoney());
            openTimeInput.setText("" + transferMessageInfo.getOpenTime());
            transferTypeInput.setText(transferMessageInfo.getTransferTypeText());
        }
    }

    @Override
    protected void init(Context context) {
        View view = inflate(context, R.layout.fragment_setting_transfer_package_message, this);
        bindViews(view);
    }

    /**
     * Stores the item even when the fields do not exist yet, so a later bindViews can still fill
     * them from it.
     */
    public void setData(ChatItemInfo chatItemInfo) {
        this.chatItemInfo = chatItemInfo;
        // Only the first two fields are tested, because bindViews assigns all four together.
        if (remarkInput != null && moneyInput != null) {
            if (chatItemInfo != null && chatItemInfo.getMessageInfo() != null && chatItemInfo.getMessageInfo() instanceof TransferMessageInfo) {
                TransferMessageInfo transferMessageInfo = (TransferMessageInfo) chatItemInfo.getMessageInfo();
                remarkInput.setText(transferMessageInfo.getText());
                moneyInput.setText("" + transferMessageInfo.getMoney());
                openTimeInput.setText("" + transferMessageInfo.getOpenTime());
                transferTypeInput.setText(transferMessageInfo.getTransferTypeText());
            }
        }
    }

    public SettingChatTransferMessageFragment(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingChatTransferMessageFragment(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
