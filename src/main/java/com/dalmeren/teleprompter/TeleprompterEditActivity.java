/*
 * Edits one teleprompter item, which arrives as the "item" extra set by launch. initViews fills
 * the title and content fields from that item. The settings sheet writes text color, font size and
 * roll speed back into the same object as the panel reports them. The bottom buttons open the
 * settings sheet and switch the screen between landscape and portrait.
 */
package com.dalmeren.teleprompter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import textutil.EditTextHelper;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.ui.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.greenrobot.eventbus.ThreadMode;

import model.TeleprompterItem;
import org.greenrobot.eventbus.Subscribe;

public class TeleprompterEditActivity extends BaseActivity {
    private EditText contentEditText;
    private View menuLayout;
    private EditText titleEditText;
    private TeleprompterItem editingItem;

    /**
     * Switches between the ActivityInfo constants for landscape (0) and portrait (1). Any other
     * requested value, such as unspecified (-1), matches neither branch, so a tap in that state
     * changes nothing.
     */
    private void toggleOrientation() {
        if (getRequestedOrientation() == 0) {
            setRequestedOrientation(1);
        } else if (getRequestedOrientation() == 1) {
            setRequestedOrientation(0);
        }
    }

    /**
     * Panel changes are written straight into editingItem as they arrive. They are ignored
     * when editingItem is null, which is the case when the screen was launched with no item.
     */
    private void showSettingsSheet() {
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        // The panel's root view becomes the sheet's content. Its close callback dismisses this
        // same dialog, which the anonymous listener captures from the enclosing method.
        dialog.setContentView(new TeleprompterSettingPanel(this, new TeleprompterSettingPanel.SettingListener() {
            @Override
            public void onValuesChanged(String textColor, int fontSize, int rollSpeed) {
                if (editingItem == null) {
                    return;
                }
                // These setters change only the in-memory item; nothing in this class stores it
                // elsewhere.
                editingItem.setColor(textColor);
                editingItem.setSize(fontSize);
                editingItem.setRollSpeed(rollSpeed);
            }

            @Override
            public void close() {
                dialog.dismiss();
            }
        }).getRootView());
        dialog.show();
    }

    /**
     * The item travels as a Serializable extra under the key "item", the same key initViews reads.
     * A null item opens an empty editor, which is how the list's create button uses it.
     */
    public static void launch(Activity activity, TeleprompterItem item) {
        Intent intent = new Intent(activity, TeleprompterEditActivity.class);
        intent.putExtra("item", item);
        activity.startActivity(intent);
    }

    @Override
    protected void initViews() {
        TextView rightView = setTitleBar("提词器", true).getRightText();
        rightView.setBackgroundResource(R.drawable.bg_btn_accent_round);
        rightView.setText("保存");
        // -1 is 0xFFFFFFFF, opaque white.
        rightView.setTextColor(-1);
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        this.titleEditText = (EditText) findViewById(R.id.titleEdit);
        this.contentEditText = (EditText) findViewById(R.id.contentEdit);
        this.menuLayout = findViewById(R.id.menuLayout);
        findViewById(R.id.settingText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingsSheet();
            }
        });
        findViewById(R.id.previewText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        findViewById(R.id.landscapeText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleOrientation();
            }
        });
        EditTextHelper.configure(this.titleEditText);
        EditTextHelper.configure(this.contentEditText);
        this.editingItem = (TeleprompterItem) getIntent().getSerializableExtra("item");
        // With no item, both fields keep whatever text the layout gives them.
        if (this.editingItem != null) {
            this.titleEditText.setText(this.editingItem.getTitle());
            this.contentEditText.setText(this.editingItem.getContent());
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_teleprompter_edit);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object event) {
    }
}
