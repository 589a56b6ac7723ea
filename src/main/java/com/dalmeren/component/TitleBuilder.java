/*
 * Fluent helper for an activity's titlebar view. The constructor looks up the bar and its five
 * text views once, and each setter changes one of them and returns this for chaining. When the
 * activity has no titlebar, every view field stays null and most setters do nothing;
 * setRightOnClickListener and setRedTheme are the exceptions and need rightText. The activity is
 * kept to resolve colour resources and to call finish() from back-button handlers.
 */
package com.dalmeren.component;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.core.content.ContextCompat;

import com.dalmeren.ui.R;

import utils.PermissionUtils;

@Keep
public class TitleBuilder {
    Activity activity;
    View titlebar;
    TextView leftText;
    TextView leftText1;
    TextView titleText;
    TextView rightText;
    TextView rightText2;

    public TitleBuilder(Activity activity) {
        this.activity = activity;
        // The child views are looked up inside the bar, so they stay null when the bar is missing.
        titlebar = activity.findViewById(R.id.titlebar);
        if (titlebar != null) {
            leftText = titlebar.findViewById(R.id.leftText);
            leftText1 = titlebar.findViewById(R.id.leftText1);
            titleText = titlebar.findViewById(R.id.titleText);
            rightText = titlebar.findViewById(R.id.rightText);
            rightText2 = titlebar.findViewById(R.id.rightText2);
        }
    }

    public TitleBuilder(View view) {
        // The view's context must be an Activity; any other context makes this cast throw
        // ClassCastException.
        this((Activity) view.getContext());
    }

    public TextView getRightText() {
        return rightText;
    }

    public TextView getRightText2() {
        return rightText2;
    }

    /**
     * 背景颜色
     *
     * @param color
     * @return
     */
    public TitleBuilder setBackgroundColor(int color) {
        if (titlebar != null) {
            // Takes a colour resource id and resolves it, unlike the text-colour setters, which
            // take a colour value directly.
            titlebar.setBackgroundColor(ContextCompat.getColor(activity, color));
        }
        return this;
    }

    /**
     * 背景图片
     *
     * @param drawable
     * @return
     */
    public TitleBuilder setBackgroundResource(int drawable) {
        if (titlebar != null) {
            titlebar.setBackgroundResource(drawable);
        }
        return this;
    }

    /**
     * 左侧 图片和点击
     *
     * @param img
     * @return
     */
    public TitleBuilder setLeftImage(int img, CharSequence title, View.OnClickListener listener) {
        // img is a drawable resource id drawn to the left of the text, and 0 removes the drawable.
        // A null title becomes empty text.
        if (leftText != null) {
            leftText.setText(title == null ? "" : title);
            leftText.setCompoundDrawablesWithIntrinsicBounds(img, 0, 0, 0);
            leftText.setOnClickListener(listener);
        }
        return this;
    }

    public TitleBuilder setLeftImage(int img, CharSequence title) {
        if (leftText != null) {
            leftText.setText(title == null ? "" : title);
            leftText.setCompoundDrawablesWithIntrinsicBounds(img, 0, 0, 0);
            // Clicking finishes the activity, which makes this a back button.
            leftText.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.finish();
                        }
                    });
        }
        return this;
    }

    public TitleBuilder setLeftImage(int img, View.OnClickListener listener) {
        if (leftText != null) {
            // Leaves the current text as it is.
            leftText.setCompoundDrawablesWithIntrinsicBounds(img, 0, 0, 0);
            leftText.setOnClickListener(listener);
        }
        return this;
    }

    /**
     * 第一个左侧文本
     *
     * @param text
     * @return
     */
    public TitleBuilder setLeftText(CharSequence text) {
        if (leftText != null) {
            leftText.setText(text);
        }
        return this;
    }

    public TitleBuilder setLeftText(CharSequence text, View.OnClickListener listener) {
        if (leftText != null) {
            leftText.setText(text);
            leftText.setOnClickListener(listener);
        }
        return this;
    }

    /**
     * 第二个左侧文本
     *
     * @param text
     * @return
     */

    public TitleBuilder setLeftText1(CharSequence text, View.OnClickListener listener) {
        if (leftText1 != null) {
            leftText1.setText(text);
            leftText1.setOnClickListener(listener);
        }
        return this;
    }

    /**
     * 第一个左侧文本的颜色
     *
     * @param color
     * @return
     */
    public TitleBuilder setLeftTextColor(int color) {
        if (leftText != null) {
            leftText.setTextColor(color);
        }
        return this;
    }

    /**
     * 第二个左侧文本的颜色
     *
     * @param color
     * @return
     */
    public TitleBuilder setLeftText1Color(int color) {
        if (leftText1 != null) {
            leftText1.setTextColor(color);
        }
        return this;
    }

    /**
     * 第一个左侧文本的大小
     *
     * @param size
     * @return
     */
    public TitleBuilder setLeftTextSize(int size) {
        if (leftText != null) {
            // setTextSize treats the number as sp; the other size setters work the same way.
            leftText.setTextSize(size);
        }
        return this;
    }

    /**
     * 右侧一个 文本
     *
     * @param text
     * @return
     */
    public TitleBuilder setRightText(CharSequence text) {
        if (rightText != null) {
            rightText.setText(text);
        }
        return this;
    }

    /**
     * 右侧一个 文本和点击
     *
     * @param text
     * @return
     */
    public TitleBuilder setRightText(CharSequence text, View.OnClickListener listener) {
        if (rightText != null) {
            rightText.setText(text);
            rightText.setOnClickListener(listener);
        }
        return this;
    }

    /**
     * 右侧图片和点击
     *
     * @param img
     * @return
     */
    public TitleBuilder setRightImage(int img, View.OnClickListener listener) {
        // Uses rightText, the same view as setRightText, so the text and the image share it.
        if (rightText != null) {
            rightText.setCompoundDrawablesWithIntrinsicBounds(img, 0, 0, 0);
            rightText.setOnClickListener(listener);
        }
        return this;
    }

    /**
     * 第二个右侧图片和点击
     *
     * @param img
     * @return
     */
    public TitleBuilder setRightImage2(int img, View.OnClickListener listener) {
        if (rightText2 != null) {
            rightText2.setCompoundDrawablesWithIntrinsicBounds(img, 0, 0, 0);
            rightText2.setOnClickListener(listener);
        }
        return this;
    }

    /**
     * 第二个右侧图片 没有点击事件
     *
     * @param img
     * @return
     */
    public TitleBuilder setRightImage2(int img) {
        if (rightText2 != null) {
            rightText2.setCompoundDrawablesWithIntrinsicBounds(img, 0, 0, 0);
        }
        return this;
    }

    /**
     * 第二个右侧文本和点击
     *
     * @param text
     * @return
     */
    public TitleBuilder setRightText2(CharSequence text, View.OnClickListener listener) {
        if (rightText2 != null) {
            rightText2.setText(text);
            rightText2.setOnClickListener(listener);
        }
        return this;
    }

    public TitleBuilder setRightOnClickListener(View.OnClickListener listener) {
        // No null check here, so this needs a titlebar that contains rightText.
        rightText.setOnClickListener(listener);
        return this;
    }

    /**
     * 标题问本
     */
    public TitleBuilder setTitle(CharSequence text) {
        if (titleText != null) {
            titleText.setText(text);
        }
        return this;
    }

    /**
     * 标题 并且显示返回箭头
     *
     * @param text
     * @return
     */
    public TitleBuilder setTitle(CharSequence text, boolean showBack) {
        // When the title view is missing, nothing happens, not even the back arrow.
        if (titleText != null) {
            titleText.setText(text);
            if (showBack && leftText != null) {
                // Reuses setLeftImage with an empty label, so any left text is cleared and a click
                // finishes the activity.
                setLeftImage(R.drawable.nav_back_ico_nor, "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.finish();
                    }
                });
            }
        }
        return this;
    }

    /**
     * 标题颜色
     */
    public TitleBuilder setTitleColor(int color) {
        if (titleText != null) {
            titleText.setTextColor(color);
        }
        return this;
    }

    /**
     * 标题大小
     */
    public TitleBuilder setTitleSize(int size) {
        if (titleText != null) {
            titleText.setTextSize(size);
        }
        return this;
    }

    /**
     * 右侧文字颜色
     *
     * @param color
     * @return
     */
    public TitleBuilder setRightTextColor(int color) {
        if (rightText != null) {
            rightText.setTextColor(color);
        }
        return this;
    }

    /**
     * 右侧文字大小
     *
     * @param size
     * @return
     */
    public TitleBuilder setRightTextSize(int size) {
        if (rightText != null) {
            rightText.setTextSize(size);
        }
        return this;
    }

    /**
     * 右侧的第二个文字颜色
     *
     * @param color
     * @return
     */
    public TitleBuilder setRightText2Color(int color) {
        if (rightText2 != null) {
            rightText2.setTextColor(color);
        }
        return this;
    }


    /**
     * 设置红色主题
     *
     * @return
     */
    public TitleBuilder setRedTheme() {
        // Needs rightText to be present, since every line here uses it without a null check.
        rightText.setTextColor(ContextCompat.getColor(activity, R.color.white));
        rightText.setBackgroundResource(R.drawable.shape_corner_red3);
        rightText.setTextSize(14);
        // Assumes the parent gives the view margin layout params; otherwise this cast fails.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rightText.getLayoutParams();
        // Converts 15dp to pixels through PermissionUtils.dp2px.
        layoutParams.rightMargin = PermissionUtils.dp2px(15.0F);
        rightText.setLayoutParams(layoutParams);
        return this;
    }
}
