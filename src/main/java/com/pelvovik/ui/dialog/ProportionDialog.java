/*
 * Builder-made pop-up where the user types a width and a height and gets back their ratio. The
 * Builder inflates a layout with two number fields. The sure button turns the entries into width
 * divided by height and passes it to OnClickListener.onSure. Any invalid entry, and the close
 * button, report onCancel instead. Unlike the other builders here, create() makes this dialog
 * closable by the back key and by an outside touch, and neither button dismisses it.
 */
package com.pelvovik.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.InputUtls;

/**
 * Pop-up for scale adjustment
 */
public class ProportionDialog extends Dialog {

    public ProportionDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {

        private final Context context;
        private final View contentView;
        private OnClickListener listener;
        private EditText widthEditText;
        private EditText heightEditText;

        @SuppressLint("InflateParams")
        public Builder(Context context) {
            this.context = context;
            contentView = LayoutInflater.from(context).inflate(R.layout.dialog_proportion, null);
            initView();
        }

        private void initView() {
            widthEditText = contentView.findViewById(R.id.width);
            heightEditText = contentView.findViewById(R.id.height);
            contentView.findViewById(R.id.btnSure).setOnClickListener(this::onSureClick);
            contentView.findViewById(R.id.btnClose).setOnClickListener(this::onCloseClick);
            // Lets the width field take focus from touch as well as from key navigation.
            widthEditText.setFocusable(true);
            widthEditText.setFocusableInTouchMode(true);
        }

        private void onSureClick(View view) {
            // The keyboard is hidden through the width field before the values are read, whatever
            // the outcome.
            InputUtls.hideKeyboard(widthEditText);
            try {
                // Typing 16 and 9 gives 16 / 9 ≈ 1.778. An empty or non-numeric field throws
                // NumberFormatException and lands in the catch, which reports onCancel.
                float width = Float.parseFloat(widthEditText.getText().toString());
                float height = Float.parseFloat(heightEditText.getText().toString());
                // A zero or negative side would give a zero, negative or infinite ratio, so it is
                // reported as a cancel instead.
                if (width <= 0 || height <= 0) {// Input error
                    if (listener != null) {
                        listener.onCancel();
                    }
                    return;
                }
                if (listener != null) {
                    listener.onSure(width / height);
                }
            } catch (NumberFormatException e) {
                if (listener != null) {
                    listener.onCancel();
                }
            }

        }

        private void onCloseClick(View view) {
            InputUtls.hideKeyboard(widthEditText);
            if (listener != null) {
                listener.onCancel();
            }
        }

        public ProportionDialog create() {
            ProportionDialog dialog = new ProportionDialog(context, R.style.dialog_style);
            dialog.setContentView(contentView);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent);
                // Width is 30% of the screen on a pad per the SDK UI config and 80% otherwise, so
                // a 1080-pixel screen gives 324 or 864 pixels.
                if (SdkEntry.getSdkService().getUIConfig().isPad()) {
                    window.setLayout((int) (CoreUtils.getMetrics().widthPixels * 0.3), ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    window.setLayout((int) (CoreUtils.getMetrics().widthPixels * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                window.setGravity(Gravity.CENTER_VERTICAL);
                window.setWindowAnimations(R.style.vemultitrack_rename_anim);
            }
            // The back key and an outside touch cancel the dialog directly, without calling the
            // listener's onCancel.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            return dialog;
        }

        public Builder setListener(OnClickListener listener) {
            this.listener = listener;
            return this;
        }
    }

    public interface OnClickListener {

        void onSure(float ratio);

        void onCancel();
    }
}
