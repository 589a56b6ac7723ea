/*
 * Shows a subtitle input bar above the soft keyboard and writes the typed text into a bound
 * caption. show binds a WordInfoExt, registers a global layout listener on the activity's content
 * view, opens the keyboard and installs a text watcher that pushes each edit into the caption. The
 * layout listener infers keyboard visibility from the gap between the root view height and the
 * visible frame, toggling the bar and notifying InputPanelListener, while the edit box grows with
 * its line count. A LabelStatusReceiver registered with non-auto-sized captions refreshes the
 * caption's size on label status broadcasts and reports through onLabelUpdated.
 */
package com.pelvovik.demo.live;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.pelvovik.R;
import com.pelvovik.model.WordInfoExt;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.InputUtls;
import com.vecore.models.internal.LabelStatusUpdatedIntent;

public class SubtitleInputPanel {
    private View rootContent;
    private View inputLayout;
    private EditText editText;
    private TextWatcher textWatcher;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private LabelStatusReceiver statusReceiver;
    private final InputPanelListener listener;
    private final Context context;
    private WordInfoExt wordInfo;
    private int keyboardHeight;

    /**
     * The watcher acts only while this is true; show sets it false around setText so loading the
     * caption's own text is not written back into it.
     */
    private boolean suppressTextWatch = true;
    /**
     * Starts true and is reset to true whenever the layout listener is removed, so the first
     * layout pass after show with the keyboard up counts as a new "shown" change.
     */
    private boolean keyboardHidden = true;
    private final Rect visibleFrame = new Rect();
    private int editParentHeight;

    /**
     * With a null inputParent no views are bound and no click listeners are set.
     */
    public SubtitleInputPanel(Activity context, View inputParent, InputPanelListener listener) {
        this.context = context;
        this.listener = listener;
        if (inputParent != null) {
            rootContent = context.findViewById(android.R.id.content);
            inputLayout = inputParent.findViewById(R.id.ll_input);
            editText = (EditText) inputParent.findViewById(R.id.et_subtitle);
            inputParent.findViewById(R.id.iv_clear).setOnClickListener(this::onClearClick);
            inputParent.findViewById(R.id.input_save).setOnClickListener(this::onSaveClick);
            editParentHeight = inputParent.getResources().getDimensionPixelSize(R.dimen.input_edit_parent_height);
        }
    }

    private void registerLayoutListener() {
        // Removing the previous listener first keeps at most one registered across repeated show
        // calls.
        unregisterLayoutListener();
        if (rootContent != null && inputLayout != null) {
            layoutListener = this::onLayoutChanged;
            rootContent.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    private void onLayoutChanged() {
        if (wordInfo != null) {
            checkKeyboardState();
        } else {
            // With no caption bound, every layout pass keeps the bar hidden.
            inputLayout.setVisibility(View.GONE);
        }
    }

    private void onClearClick(View v) {
        editText.setText("");
    }

    private void onSaveClick(View v) {
        InputUtls.hideKeyboard(editText);
    }

    /**
     * 调整字幕编辑框的高度，使其不超过键盘顶部
     */
    private void adjustEditHeight() {
        int textPaddingV = CoreUtils.dip2px(context, 30);
        int lineHeightV = CoreUtils.dip2px(context, 18);
        int targetHeight = textPaddingV;
        int lineCount = editText.getLineCount();
        if (lineCount > 4) {//最大4行
            targetHeight = textPaddingV + 3 * lineHeightV;
        } else if (lineCount > 1) {//计算行数+部分消息
            targetHeight = (lineCount - 1) * lineHeightV + textPaddingV;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) editText.getLayoutParams();
        params.height = targetHeight;
        editText.setLayoutParams(params);
        // Adding the padding back after subtracting the box height means taller text moves the bar
        // up while its bottom stays near the keyboard's top.
        inputLayout.setY(keyboardHeight - params.height + textPaddingV);
    }

    /**
     * 判断键盘的显示隐藏状态
     */
    private void checkKeyboardState() {
        // Example: root height 2400 px and visible frame 1500 px give a gap of 900, above the 200
        // px threshold, so the keyboard counts as shown and keyboardHeight becomes 1500 minus
        // editParentHeight, the y just above the keyboard.
        rootContent.getWindowVisibleDisplayFrame(visibleFrame);
        int screenHeight = rootContent.getRootView().getHeight();
        int heightDiff = screenHeight - visibleFrame.height();
        if (heightDiff > 200) { // keyboard shown
            // Only changes of state act, so repeated layout passes with the keyboard still up do
            // not fire the callbacks again.
            if (keyboardHidden) {
                keyboardHidden = false;
                keyboardHeight = screenHeight - heightDiff - editParentHeight;
                inputLayout.setVisibility(View.VISIBLE);
                postAdjustHeight();
                listener.onKeyboardShown();
            }
        } else if (!keyboardHidden) {  // keyboard hidden
            keyboardHidden = true;
            inputLayout.setVisibility(View.GONE);
            listener.onKeyboardHidden();
        }
        rootContent.requestLayout();
    }

    private void registerCaption() {
        // Auto-sized captions get no receiver; the tag returned by registration is kept in the
        // receiver.
        if (wordInfo != null && !wordInfo.getCaption().isAutoSize()) {
            statusReceiver = new LabelStatusReceiver();
            String tag = wordInfo.getCaption().registered(statusReceiver);
            statusReceiver.setText(tag);
        }
    }

    private void unregisterLayoutListener() {
        keyboardHidden = true;
        if (rootContent != null && layoutListener != null) {
            rootContent.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener = null;
        }
    }

    private void postAdjustHeight() {
        // Posting defers the measure until the edit text has laid out, since getLineCount reads
        // the current layout.
        editText.post(this::adjustEditHeight);
    }

    private void unregisterCaption() {
        if (statusReceiver != null && wordInfo != null) {
            wordInfo.getCaption().unRegistered(statusReceiver);
        }
        // The field is cleared whether or not a caption was bound.
        statusReceiver = null;
    }

    /**
     * 字幕编辑框显示
     */
    public void show(WordInfoExt wordInfo) {
        // A null argument is ignored and the previous binding stays.
        if (wordInfo == null) {
            return;
        }
        // Runs before wordInfo is replaced because unregisterCaption detaches from the currently
        // bound caption.
        unregisterCaption();
        this.wordInfo = wordInfo;

        registerLayoutListener();
        InputUtls.showInput(editText);
        suppressTextWatch = false;
        String text = this.wordInfo.getCaption().getText();
        editText.setText(text);
        if (!TextUtils.isEmpty(text)) {
            editText.setSelection(text.length());
        }

        // Removing the old watcher stops watchers piling up across show calls.
        if (textWatcher != null) {
            editText.removeTextChangedListener(textWatcher);
        }
        editText.addTextChangedListener(textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (SubtitleInputPanel.this.wordInfo != null && suppressTextWatch) {
                    // An emptied box sets the hint text on the caption instead, then
                    // refreshMeasuring updates its measurements.
                    if (s.length() <= 0) {
                        SubtitleInputPanel.this.wordInfo.setText(editText.getHint().toString());
                    } else {
                        SubtitleInputPanel.this.wordInfo.setText(s.toString());
                    }
                    SubtitleInputPanel.this.wordInfo.refreshMeasuring();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (suppressTextWatch)
                    postAdjustHeight();
            }
        });
        suppressTextWatch = true;

        registerCaption();
    }

    /**
     * Replaces any receiver with a fresh one flagged for reset and returns it without registering
     * it; returns null until show has bound a caption.
     */
    public BroadcastReceiver getStatusReceiver() {
        if (wordInfo != null) {
            if (statusReceiver != null) {
                unregisterCaption();
            }
            statusReceiver = new LabelStatusReceiver();
            statusReceiver.requestReset();
        }
        return statusReceiver;
    }

    public void hide() {
        // Hides only when the keyboard is tracked as shown; the layout listener then sees it close
        // and hides the bar.
        if (editText != null && isKeyboardShown()) {
            InputUtls.hideKeyboard(editText);
        }
    }

    public boolean isKeyboardShown() {
        return !keyboardHidden;
    }

    public interface InputPanelListener {
        void onKeyboardShown();

        void onKeyboardHidden();

        void onLabelUpdated();
    }

    class LabelStatusReceiver extends BroadcastReceiver {
        String text;
        boolean pendingReset;

        public void setText(String text) {
            this.text = text;
        }

        public void requestReset() {
            pendingReset = true;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent instanceof LabelStatusUpdatedIntent) {//标签更新广播
                if (wordInfo != null) {
                    // For a flagged receiver, registerCaption installs a new unflagged receiver,
                    // so the reset path runs only on the first update it handles.
                    if (pendingReset) {
                        unregisterCaption();
                        wordInfo.refreshSize();// 预览进行重新计算大小
                        registerCaption();
                    } else {
                        wordInfo.refreshSize();
                    }
                    listener.onLabelUpdated();
                }
            }
        }
    }
}
