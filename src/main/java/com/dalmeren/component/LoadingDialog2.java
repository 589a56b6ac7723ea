/*
 * Shows a loading image spun at constant speed by the loading animation, with a message line.
 * Constructors chain down to the theme constructor, which loads the animation. Views are bound in
 * onCreate, and show applies the message and starts the animation.
 */
package com.dalmeren.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmeren.ui.R;

public class LoadingDialog2 extends Dialog {

    /**
     * Handler() binds to the looper of the thread that builds the dialog, so setMessage updates
     * the text on that thread.
     */
    private Handler handler = new Handler();
    private ImageView animImage;
    private TextView messageText;
    private TextView progressText;
    private String message;
    private int imageResId;
    private Animation animation;

    public LoadingDialog2(Context context) {
        this(context, "");
    }

    public LoadingDialog2(Context context, String message) {
        this(context, R.style.dialog);
        this.message = message;
        this.imageResId = R.drawable.common_loading;
    }

    public void setImageRes(int resId) {
        this.imageResId = resId;
    }

    public void setMessage(final String msg) {
        this.message = msg;
        handler.post(new Runnable() {
            @Override
            public void run() {
                messageText.setText(msg == null ? "" : msg);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);

        animImage = (ImageView) findViewById(R.id.animImage);
        // The image id is read only here, so setImageRes must come before the first show to have
        // any effect.
        animImage.setImageResource(imageResId);

        messageText = (TextView) findViewById(R.id.messageText);
        progressText = (TextView) findViewById(R.id.progressText);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void show() {
        // super.show() creates the dialog on first show, so messageText and animImage exist before
        // they are used below.
        super.show();
        messageText.setText(message == null ? "" : message);
        //开始动画
        animImage.startAnimation(animation);
    }

    /**
     * Every other constructor ends here, so the animation is loaded once per dialog and made
     * linear before show starts it.
     */
    public LoadingDialog2(Context context, int theme) {
        super(context, theme);
        //加载动画
        animation = AnimationUtils.loadAnimation(context, R.anim.loading);
        //匀速旋转
        animation.setInterpolator(new LinearInterpolator());
    }
}
