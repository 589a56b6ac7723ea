/*
 * Wraps PopupWindow so that showing it fades the hosting Activity window to a dimmed alpha, and
 * dismissing it fades that window back to full opacity. Every show overload calls the platform
 * show first and then starts the dim animator; dismiss closes first and then starts the restore
 * animator. Background and outside-touch handling are tied together: a stored drawable is applied
 * only while outside touches are enabled. The context must be an Activity, because the alpha is
 * written to its window.
 */
package com.dalmeren.text.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 带渐变的弹出框
 */


public class AnimatedPopup extends PopupWindow {
    private Context context;

    //和主界面形成透明覆盖的alpha 数值
    private float dimAlpha = 0.5f;

    /**
     * Kept across setOutsideTouchable calls. It stays null until a caller sets one or outside
     * touch is first enabled, when a transparent drawable is created.
     */
    private Drawable background;

    public AnimatedPopup(Context context) {
        this.context = context;
        initWindow();
    }

    /**
     * Makes the content view focusable so it receives key events. The back key dismisses the popup
     * and is consumed; any other key returns false and passes on.
     */
    private void bindKeyListener(View view) {
        if (null != view) {
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode != KeyEvent.KEYCODE_BACK) {
                        return false;
                    }

                    dismiss();

                    return true;
                }
            });
        }
    }

    /**
     * Animates from dimAlpha back to 1 over 320 ms, for example from 0.5 to 1, which undoes the
     * dim applied by createShowAnimator.
     */
    private ValueAnimator createDismissAnimator() {
        ValueAnimator dismissAnim = ValueAnimator.ofFloat(dimAlpha, 1f);
        dismissAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                setWindowAlpha(f);
            }
        });
        dismissAnim.setDuration(320);

        return dismissAnim;
    }

    /**
     * Runs from the constructor. Its setOutsideTouchable(true) goes through the override below,
     * which installs the transparent background.
     */
    private void initWindow() {
        setAnimationStyle(android.R.style.Animation_Dialog);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
    }

    /**
     * Changes the alpha of the whole Activity window, not the popup. The cast throws a
     * ClassCastException if the context is not an Activity.
     */
    private void setWindowAlpha(float f) {
        Activity activity = (Activity) getContext();
        Window window = activity.getWindow();
        WindowManager.LayoutParams wm = window.getAttributes();
        wm.alpha = f;
        window.setAttributes(wm);
    }

    private ValueAnimator createShowAnimator() {
        ValueAnimator showAnim = ValueAnimator.ofFloat(1f, dimAlpha);
        showAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                setWindowAlpha(f);
            }
        });

        showAnim.setDuration(360);

        return showAnim;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        ValueAnimator dismiss = createDismissAnimator();
        dismiss.start();
    }


    @Override
    public void setBackgroundDrawable(Drawable background) {
        this.background = background;
        // Re-applies the current touch setting, so the new drawable takes effect only while
        // outside touch is on.
        setOutsideTouchable(isOutsideTouchable());
    }

    @Override
    public void setContentView(View contentView) {
        if (null != contentView) {
            // Measuring with unspecified specs gives the view its natural size before it is shown.
            // A null view is ignored entirely.
            contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            super.setContentView(contentView);
            bindKeyListener(contentView);
        }
    }

    @Override
    public void setOutsideTouchable(boolean touchable) {
        super.setOutsideTouchable(touchable);
        if (touchable) {
            if (null == background) {
                background = new ColorDrawable(Color.TRANSPARENT);
            }
            super.setBackgroundDrawable(background);
        } else {
            super.setBackgroundDrawable(null);
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        ValueAnimator showAnim = createShowAnimator();
        showAnim.start();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        ValueAnimator showAnim = createShowAnimator();
        showAnim.start();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        ValueAnimator showAnim = createShowAnimator();
        showAnim.start();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        ValueAnimator showAnim = createShowAnimator();
        showAnim.start();
    }
}
