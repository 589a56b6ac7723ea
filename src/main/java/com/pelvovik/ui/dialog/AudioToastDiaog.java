/*
 * Builds its whole layout in code: a rounded dark panel holding a message and a right-aligned row
 * of two text buttons, clip and add. Each button runs a Runnable that reads mListener when
 * clicked, so the listener can be set after the dialog is built, and a null listener makes the
 * clicks do nothing. setWarning swaps the message for the warning text in red on the same view.
 */
package com.pelvovik.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvovik.R;

/**
 * Tells that a dubbing is longer than its scene and offers to add it as it is (sure) or to clip
 * it. setWarning shows that it is too long to add; the caller dismisses the dialog.
 */
public class AudioToastDiaog extends Dialog {

    public interface OnButtonClickChangeListener {
        void onClickSure();

        void onClipAudio();
    }

    private final TextView mMessageView;
    private OnButtonClickChangeListener mListener;

    public AudioToastDiaog(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // 16 dp of padding, used for the panel and as the gap before each button.
        int padding = (int) (16 * density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFF202020);
        background.setCornerRadius(8 * density);
        content.setBackground(background);
        mMessageView = new TextView(context);
        mMessageView.setTextColor(Color.WHITE);
        mMessageView.setText(R.string.audio_toast_message);
        content.addView(mMessageView);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        // Added first, so clip sits to the left of add in the right-aligned row.
        buttons.addView(button(context, R.string.audio_toast_clip, padding, () -> {
            if (mListener != null) {
                mListener.onClipAudio();
            }
        }));
        buttons.addView(button(context, R.string.audio_toast_add, padding, () -> {
            if (mListener != null) {
                mListener.onClickSure();
            }
        }));
        content.addView(buttons);
        setContentView(content);
        // The window gets a GradientDrawable with no colour, so the default window background does
        // not show around the rounded panel.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new GradientDrawable());
        }
    }

    /**
     * Only the left and top padding are set, which spaces the buttons from each other and from the
     * message.
     */
    private static TextView button(Context context, int text, int padding, Runnable action) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(0xFFFFD500);
        view.setPadding(padding, padding, 0, 0);
        view.setOnClickListener(v -> action.run());
        return view;
    }

    public void setOnButtonClickChangeListener(OnButtonClickChangeListener listener) {
        mListener = listener;
    }

    /**
     * The change stays on this dialog instance; a new dialog starts with the normal message again.
     */
    public void setWarning() {
        mMessageView.setText(R.string.audio_toast_warning);
        mMessageView.setTextColor(Color.RED);
    }
}
