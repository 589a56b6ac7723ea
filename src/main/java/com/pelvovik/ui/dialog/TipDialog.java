/*
 * Builder-made, full-screen tutorial pop-up that shows text read from an asset file inside a slide
 * layout. The Builder inflates the layout and fills in the text. It wires two ways out to
 * OnClickListener.onCancel: the close button and the slide layout's onHide. create() sizes the
 * window to the full screen width and the parent height. The listener, not the dialog, is
 * responsible for dismissing it.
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
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelvovik.R;
import com.pelvovik.ui.SlideContentLayout;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.FileUtils;

/**
 * 教程窗口
 */
public class TipDialog extends Dialog {

    public TipDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {

        private final Context context;
        private final View contentView;
        private OnClickListener listener;

        @SuppressLint("InflateParams")
        public Builder(Context context) {
            this.context = context;
            contentView = LayoutInflater.from(context).inflate(R.layout.dialog_tip, null);
            initView();
        }

        private void initView() {
            contentView.findViewById(R.id.btnClose).setOnClickListener(this::onCloseClick);

            TextView textContent = (TextView) contentView.findViewById(R.id.textContent);
            // The text is read from morphTip.txt in the assets while the Builder is being
            // constructed.
            textContent.setText(FileUtils.readTxtFile(context, "asset://morphTip.txt"));
            SlideContentLayout slideContentLayout = contentView.findViewById(R.id.slideView);
            slideContentLayout.setDirectionMode(SlideContentLayout.DirectionMode.DOWN_MODE);
            // The checker never asks to intercept touches, and its onHide callback is handled the
            // same way as a close tap.
            slideContentLayout.setInterceptChecker(new SlideContentLayout.IInterceptChecker() {
                @Override
                public boolean checkIfIntercept() {
                    return false;
                }

                @Override
                public void onHide() {
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            });
        }

        private void onCloseClick(View view) {
            if (listener != null) {
                listener.onCancel();
            }
        }

        public TipDialog create() {
            TipDialog dialog = new TipDialog(context, R.style.dialog_style);
            dialog.setContentView(contentView);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent);
                // Width is the full metrics width and height matches the parent, and the window
                // uses the menu animation instead of the rename animation used by the smaller
                // dialogs.
                window.setLayout(CoreUtils.getMetrics().widthPixels, ViewGroup.LayoutParams.MATCH_PARENT);
                window.setGravity(Gravity.CENTER_VERTICAL);
                window.setWindowAnimations(R.style.vemultitrack_menu_anim);
            }
            // The back key cancels the dialog but an outside touch does not. A cancel from the
            // back key bypasses the listener, since the listener is not connected to the dialog's
            // cancel events.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);
            return dialog;
        }

        public Builder setListener(OnClickListener listener) {
            this.listener = listener;
            return this;
        }
    }

    public interface OnClickListener {

        void onCancel();
    }
}
