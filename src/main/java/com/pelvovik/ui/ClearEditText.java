/*
 * Shows a grey dot as the end compound drawable only while the field holds text, and treats a lift
 * over that drawable as a clear. A text watcher keeps the drawable in step with every change,
 * including the one made by clearing.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A text field with a clear button at its end while it holds text. A tap on the button empties
 * the field and tells the callback.
 */
public class ClearEditText extends AppCompatEditText {

    public interface Callback {
        void onClear();
    }

    private final GradientDrawable mClearDrawable = new GradientDrawable();
    private Callback mCallback;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        int size = (int) (16 * getResources().getDisplayMetrics().density);
        mClearDrawable.setShape(GradientDrawable.OVAL);
        mClearDrawable.setColor(Color.GRAY);
        // setCompoundDrawables uses the drawable's own bounds, so they are set here: a 16dp
        // square.
        mClearDrawable.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearButton();
            }
        });
        updateClearButton();
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    private void updateClearButton() {
        boolean show = getText() != null && getText().length() > 0;
        // The start, top and bottom drawables are passed back unchanged; only the end slot is
        // swapped.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1],
                show ? mClearDrawable : null, getCompoundDrawables()[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The hit band runs from where the end padding area starts to the inner edge of the
            // right padding, covering the drawable and its drawable padding.
            int start = getWidth() - getTotalPaddingRight();
            if (event.getX() >= start && event.getX() <= getWidth() - getPaddingRight()) {
                setText("");
                if (mCallback != null) {
                    mCallback.onClear();
                }
                // The lift is consumed here and not passed to the editor's own handling.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
