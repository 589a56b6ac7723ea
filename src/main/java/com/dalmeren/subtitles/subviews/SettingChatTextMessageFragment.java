/*
 * Edits the text and font size of a chat text message or system message. Text edits send 90, or
 * 102 for a system message. Dragging the size bar sends 104 for a single text message or 103 for a
 * single system message, and 106 or 105 when the apply-to-all box is ticked. Ticking the box also
 * sends 106 or 105 straight away with the current size. setData loads the text, size and box label
 * from the item, and the bar's progress is converted to and from a size by progressToSize and
 * sizeToProgress.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalmeren.ui.R;
import com.valnero.animation.widget.chat.ChatItemInfo;
import com.valnero.animation.widget.chat.SystemMessageInfo;
import com.valnero.animation.widget.chat.TextMessageInfo;

public class SettingChatTextMessageFragment extends BaseView {


    private EditText textInput;
    private SeekBar sizeSeekBar;
    private TextView sizeValueView;
    /**
     * The item being edited; its message type decides between the text and system event codes.
     */
    private ChatItemInfo chatItemInfo;
    private CheckBox applyAllCheckBox;
    // Size last loaded or dragged to; null until one is known.
    private Float selectedSize;


    public SettingChatTextMessageFragment(@NonNull Context context) {
        super(context);
    }

    private void bindViews(View view) {
        textInput = view.findViewById(R.id.text_view);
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
                // System messages report text as 102, all others as 90. Nothing is sent while
                // chatItemInfo is unset; the setText calls in setData also fire this
                // watcher.
                if (chatItemInfo == null) return;
                if(chatItemInfo.getMessageInfo() instanceof SystemMessageInfo){
                    sendSettingChangedEvent(102, s.toString());
                }else{
                    sendSettingChangedEvent(90, s.toString());
                }

            }
        });


        sizeSeekBar = view.findViewById(R.id.size_seek_bar);
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags send events: setProgress calls from setData and bindViews arrive
                // with fromUser false, so loading a message never reports a size change.
                if (fromUser) {
                    float size = progressToSize(progress);
                    // The label updates even without a chat item; only the event needs one.
                    // Progress 30, for example, shows "22.0".
                    sizeValueView.setText("" + size);
                    selectedSize = size;
                    if (chatItemInfo == null) return;
                    // Any message that is not a SystemMessageInfo uses the text-message codes.
                    if (chatItemInfo.getMessageInfo() instanceof SystemMessageInfo) {
                        if (applyAllCheckBox.isChecked()) {
                            sendSettingChangedEvent(105, size);
                        } else {
                            sendSettingChangedEvent(103, size);
                        }

                    } else {
                        if (applyAllCheckBox.isChecked()) {
                            sendSettingChangedEvent(106, size);
                        } else {
                            sendSettingChangedEvent(104, size);
                        }
                    }

                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        sizeValueView = view.findViewById(R.id.size_value_view);

        applyAllCheckBox = view.findViewById(R.id.applyAll);
        applyAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unticking sends nothing; ticking sends the size at once, so an all-messages size
                // can be reported without touching the bar.
                if (isChecked && chatItemInfo != null) {
                    // selectedSize holds the exact loaded size and is preferred over the bar. A
                    // loaded size of 23 becomes progress 32, which reads back as 22.8.
                    float textSize = selectedSize != null ? selectedSize : progressToSize(sizeSeekBar.getProgress());
                    if (chatItemInfo.getMessageInfo() instanceof SystemMessageInfo) {
                        sendSettingChangedEvent(105, textSize);
                    } else {
                        sendSettingChangedEvent(106, textSize);
                    }
                }

            }
        });

        // Prefill here runs only if setData came before inflation. The text watcher is already
        // attached, so this setText sends the text event, while setProgress sends nothing. Unlike
        // setData, this path leaves sizeValueView untouched.
        if (chatItemInfo != null) {
            if (chatItemInfo.getMessageInfo() instanceof TextMessageInfo) {
                textInput.setText(((TextMessageInfo) chatItemInfo.getMessageInfo()).getLineInfo().getStr());
                int textSize = ((TextMessageInfo) chatItemInfo.getMessageInfo()).getLineInfo().getTextSize();
                sizeSeekBar.setProgress(sizeToProgress(textSize));
                selectedSize = (float) textSize;
                // The label names the group the box applies to; changing the label does not change
                // whether the box is checked.
                applyAllCheckBox.setText("  字体大小应用到全部文本消息");

            } else if (chatItemInfo.getMessageInfo() instanceof SystemMessageInfo) {
                textInput.setText(((SystemMessageInfo) chatItemInfo.getMessageInfo()).getLineInfo().getStr());
                int textSize = ((SystemMessageInfo) chatItemInfo.getMessageInfo()).getLineInfo().getTextSize();
                sizeSeekBar.setProgress(sizeToProgress(textSize));
                selectedSize = (float) textSize;
                applyAllCheckBox.setText("  字体大小应用到全部系统消息");

            }


        }


    }


    @Override
    protected void init(Context context) {
        View rootView = View.inflate(context, R.layout.fragment_setting_chat_text_message, this);
        bindViews(rootView);
    }

    public SettingChatTextMessageFragment(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingChatTextMessageFragment(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setData(ChatItemInfo chatItemInfo) {
        // Assigned before the fields are refilled, so the setText calls below already see this
        // item and the watcher sends the loaded text under this item's event code.
        this.chatItemInfo = chatItemInfo;
        if (textInput != null && chatItemInfo != null && chatItemInfo.getMessageInfo() != null) {
            // A message that is neither a TextMessageInfo nor a SystemMessageInfo changes nothing
            // here.
            if (chatItemInfo.getMessageInfo() instanceof TextMessageInfo) {
                textInput.setText(((TextMessageInfo) chatItemInfo.getMessageInfo()).getLineInfo().getStr());
                int textSize = ((TextMessageInfo) chatItemInfo.getMessageInfo()).getLineInfo().getTextSize();
                sizeSeekBar.setProgress(sizeToProgress(textSize));
                sizeValueView.setText("" + textSize);
                selectedSize = (float) textSize;
                applyAllCheckBox.setText("  字体大小应用到全部文本消息");

            } else if (chatItemInfo.getMessageInfo() instanceof SystemMessageInfo) {
                textInput.setText(((SystemMessageInfo) chatItemInfo.getMessageInfo()).getLineInfo().getStr());
                int textSize = ((SystemMessageInfo) chatItemInfo.getMessageInfo()).getLineInfo().getTextSize();
                sizeSeekBar.setProgress(sizeToProgress(textSize));
                sizeValueView.setText("" + textSize);
                selectedSize = (float) textSize;
                applyAllCheckBox.setText("  字体大小应用到全部系统消息");
            }


        } else {
            // Fallback when the item or its message is null: size 22, which maps to progress 30
            // and reads back as exactly 22.0, shown with the system-message label.
            sizeSeekBar.setProgress(sizeToProgress(22));
            sizeValueView.setText("" + 22);
            selectedSize = 22f;
            applyAllCheckBox.setText("  字体大小应用到全部系统消息");
        }
    }


    // maps seek bar progress 0..100 to a text size of 10..50
    private float progressToSize(int progress) {
        // Each progress step adds 0.4 to the size: 0 gives 10, 30 gives 22 and 100 gives 50.
        return 10 + ((float) progress * 40) / 100.0f;
    }

    private int sizeToProgress(float size) {
        // The cast truncates toward zero, so sizes between steps lose precision (23 gives 32.5,
        // stored as 32). Sizes outside 10 to 50 give progress outside 0 to 100, which
        // SeekBar.setProgress clamps to the bar's range.
        return (int) ((size - 10) * 100 / 40);
    }


}
