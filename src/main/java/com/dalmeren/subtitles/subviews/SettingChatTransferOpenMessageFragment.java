/*
 * Edits an opened transfer message through an amount field and a transfer-type field, reporting
 * changes as setting events 99 and 193. bindViews wires both watchers and then fills the fields
 * from chatItemInfo when it holds a TransferOpenMessageInfo; setData stores a new item and refills
 * them once the amount field exists. Filling the fields with setText fires the watchers, so
 * loading an item also sends its values.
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
import com.valnero.animation.widget.chat.TransferOpenMessageInfo;

public class SettingChatTransferOpenMessageFragment extends BaseView {
    private ChatItemInfo chatItemInfo;
    private EditText moneyInput;
    private EditText transferTypeInput;

    public SettingChatTransferOpenMessageFragment(@NonNull Context context) {
        super(context);
    }

    private void bindViews(View view) {
        moneyInput = view.findViewById(R.id.money_input_view);
        // The amount watcher validates before sending: empty text, unparsable text and negative
        // numbers each show a toast and return without an event.
        moneyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                String textString = editable.toString();
                float money = 0f;
                // For example "" is stopped here, "abc" at the parse, "-2" at the sign check, and
                // "8.8" is sent as 8.8f.
                if (TextUtils.isEmpty(textString)) {
                    Toast.makeText(mContext, "金额不能为空", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    try {
                        money = Float.parseFloat(textString);
                    } catch (NumberFormatException e) {
                        Toast.makeText(mContext, "请输入一个数字", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (money < 0f) {
                        Toast.makeText(mContext, "请输入一个大于等于0的数字", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Event 99 carries the validated amount as a float.
                sendSettingChangedEvent(99, money);
            }
        });
        // The transfer-type field is looked up on this view itself rather than on the inflated
        // view passed in.
        transferTypeInput = findViewById(R.id.transfer_type_input_view);
        transferTypeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override 
            public void afterTextChanged(Editable editable) {
                // Event 193 sends the transfer-type text on every edit, with no validation.
                sendSettingChangedEvent(193, editable.toString());
            }
        });
        // Any payload other than TransferOpenMessageInfo is ignored and the fields keep their
        // layout defaults.
        if (chatItemInfo != null && chatItemInfo.getMessageInfo() != null) {
            if (chatItemInfo.getMessageInfo() instanceof TransferOpenMessageInfo) {
                TransferOpenMessageInfo transferOpenMessageInfo = (TransferOpenMessageInfo) chatItemInfo.getMessageInfo();
                moneyInput.setText("" + transferOpenMessageInfo.getMoney());
                transferTypeInput.setText(transferOpenMessageInfo.getTransferType());
            }
        }
    }

    @Override
    protected void init(Context context) {
        View view = inflate(context, R.layout.fragment_setting_transfer_open_message, this);
        bindViews(view);
    }

    public void setData(ChatItemInfo chatItemInfo) {
        this.chatItemInfo = chatItemInfo;
        // Only moneyInput is checked for null; transferTypeInput is assigned in the same bindViews
        // call, so both exist once it has run.
        if (moneyInput != null && chatItemInfo != null && chatItemInfo.getMessageInfo() != null && chatItemInfo.getMessageInfo() instanceof TransferOpenMessageInfo) {
            TransferOpenMessageInfo transferOpenMessageInfo = (TransferOpenMessageInfo) chatItemInfo.getMessageInfo();
            moneyInput.setText("" + transferOpenMessageInfo.getMoney());
            transferTypeInput.setText(transferOpenMessageInfo.getTransferType());
        }
    }

    public SettingChatTransferOpenMessageFragment(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingChatTransferOpenMessageFragment(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
