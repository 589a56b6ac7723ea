/*
 * Edits a role's display name in a single text field. The name is loaded from the RoleInfo passed
 * to setData, and every edit writes the new text back into that RoleInfo and sends change event
 * 184 with it.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalmeren.ui.R;
import com.valnero.animation.widget.chat.RoleInfo;

public class SettingChatRoleTextFragment extends BaseView {


    private EditText textInput;
    /**
     * The caller's RoleInfo object itself, so the name in it changes as the user types.
     */
    private RoleInfo roleInfo;


    public SettingChatRoleTextFragment(@NonNull Context context) {
        super(context);
    }

    private void bindViews(View view) {
        textInput = view.findViewById(R.id.text_view);
        // Prefill here happens only if setData ran before inflation, and because the watcher is
        // attached after this setText, loading does not send 184.
        if (roleInfo != null) {
            textInput.setText(roleInfo.getRoleName());
        }
        textInput.requestFocus();
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The name is written into the RoleInfo before the event, so listeners see the
                // updated object. Without a role only the event is sent.
                if (roleInfo != null) {
                    roleInfo.setRoleName(s.toString());
                }
                sendSettingChangedEvent(184, s.toString());
            }
        });
    }


    @Override
    protected void init(Context context) {
        View rootView = View.inflate(context, R.layout.fragment_setting_chat_role_text, this);
        bindViews(rootView);
    }

    public SettingChatRoleTextFragment(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingChatRoleTextFragment(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setData(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
        if (textInput != null && roleInfo != null) {
            // The watcher is attached by now, so this load also sends 184 and writes the same name
            // back into roleInfo.
            textInput.setText(roleInfo.getRoleName());
        }
    }
}
