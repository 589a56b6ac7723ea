/*
 * Shows a text-entry panel, opens the soft keyboard on it and hands the typed text to a listener
 * once the keyboard closes. show() registers an AnchoredKeyboardHelper on the content view's
 * layout observer, and its visibility reports reach onKeyboardVisibilityChanged. On a
 * shown-to-hidden change that method posts submitTask, which reads the text, runs hide() to
 * unregister the helper and hide the panel, then calls the listener, which must already be set.
 */
package app.editor;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.pelvovik.R;
import com.vecore.base.lib.utils.InputUtls;

import app.edit.callback.AnchoredKeyboardHelper;

/**
 * 文字输入面板，键盘收起时提交输入的文字
 */
public class AudioTipPanel {
    /**
     * Found in show(), so show() must run before hide().
     */
    private ViewGroup tipView;
    private EditText subtitleEdit;

    private TextSubmitListener submitCallback;

    private View contentView;
    /**
     * Last reported keyboard visibility; each new report is compared with it to catch the
     * shown-to-hidden edge.
     */
    private boolean keyboardShown;
    private AnchoredKeyboardHelper keyboardListener;
    /**
     * Cleared by removeKeyboardListener, so a keyboard close reported after hide() does not
     * submit.
     */
    private boolean tipShown = false;//标记当前  tip是否显示



    public void hide() {
        removeKeyboardListener();
        tipView.setVisibility(View.GONE);
    }


    public void show(final Activity activity) {
        tipView = activity.findViewById(R.id.vbAudioTip);
        tipView.setVisibility(View.VISIBLE);
        contentView = activity.findViewById(android.R.id.content);
        subtitleEdit = tipView.findViewById(R.id.subtitle_et);
        activity.findViewById(R.id.subtitle_save).setOnClickListener(this::hideKeyboardOnClick);
        //清空文字
        activity.findViewById(R.id.ivClear).setOnClickListener(this::clearText);
        // True only when the fullscreen bit is set in the window flags; passed to the helper along
        // with the content, panel and anchor views.
        boolean isFullscreen = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
        keyboardListener = new AnchoredKeyboardHelper(contentView, tipView, activity.findViewById(R.id.thelocation), isFullscreen, this::onKeyboardVisibilityChanged);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
        tipShown = true;
        // Posted so the keyboard is requested in a later message, after the panel has been made
        // visible.
        tipView.post(this::showKeyboard);
    }

    /**
     * Save only hides the keyboard; the submit then comes through the visibility callback.
     */
    private void hideKeyboardOnClick(@SuppressWarnings("unused") View view) {
        InputUtls.hideKeyboard(subtitleEdit);
    }

    private void clearText(@SuppressWarnings("unused") View view) {
        subtitleEdit.setText("");
    }

    private void onKeyboardVisibilityChanged(boolean visible) {
        // Submits only on a shown-to-hidden change, so repeated hidden reports do not resubmit.
        if (!visible && keyboardShown) {
            if (tipShown) {
                handler.post(submitTask);
            }
        }
        keyboardShown = visible;
    }


    public void setSubmitCallback(TextSubmitListener submitCallback) {
        this.submitCallback = submitCallback;
    }

    private void showKeyboard() {
        InputUtls.showInput(subtitleEdit);
    }

    private void submitText() {
        String subtitle = subtitleEdit.getText().toString();
        hide();
        submitCallback.onSubmit(subtitle);
    }

    private Runnable submitTask = () -> submitText();

    /**
     * The guard lets this run before show() or a second time; nulling keyboardListener makes later
     * calls only clear tipShown.
     */
    private void removeKeyboardListener() {
        if (contentView != null&&keyboardListener!=null) {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
            keyboardListener.restorePanel();
            keyboardListener = null;
        }
        tipShown = false;
    }

    public interface TextSubmitListener {
        void onSubmit(String subtitle);
    }
    /**
     * Built on the looper of the thread that creates the panel; the panel uses it only to post
     * submitTask.
     */
    private Handler  handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

            }
        }
    };
}
