/*
 * Top-anchored, non-cancelable dialog for choosing a music segment. An embedded crop view reports
 * drags through the supplied up listener, and the owner pushes the selected length and the upper
 * bound back in with setMusicTime and setMax. The choose button accepts only lengths between the
 * shared minimum and maxTime, then calls onClickSure; the close button calls onClose. Both of
 * these paths dismiss the dialog.
 */
package com.pelvovik.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvovik.R;
import com.pelvovik.ui.CropMusicView;

public class ClipMusicDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private TextView chooseButton;
    private ImageView closeButton;
    private CropMusicView cropView;
    private TextView selectTimeView;
    private TextView rangeTimeView;

    private float maxTime;
    private float musicTime;
    private CropMusicView.UpListener upListener;
    /**
     * Static, so a lower bound set through setMin applies to every instance of this dialog at
     * once.
     */
    public static float min = 3;

    public ClipMusicDialog(Context context, CropMusicView.UpListener upListener) {
        this(context, R.style.NoTitleTranslucentTheme, upListener);
    }

    public static void setMin(float min) {
        ClipMusicDialog.min = min;
    }

    private ClipMusicDialog(Context context, int style, CropMusicView.UpListener upListener) {
        super(context, style);
        this.context = context;
        this.upListener = upListener;
        // The layout is set here in the constructor, so the view fields can be used before the
        // dialog is shown.
        initView();
    }


    private void initView() {
        if (getWindow() == null) {
            return;
        }
        setCancelable(false);
        setContentView(R.layout.clip_music_dialog);
        getWindow().setGravity(Gravity.TOP);
        cropView = (CropMusicView) findViewById(R.id.cmv_clip_music);
        cropView.setUpListener(upListener);
        closeButton = (ImageView) findViewById(R.id.img_close);
        selectTimeView = (TextView) findViewById(R.id.tv_select_time);
        rangeTimeView = (TextView) findViewById(R.id.tv_range_time);
        chooseButton = (TextView) findViewById(R.id.tv_choose);
        closeButton.setOnClickListener(this);
        chooseButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The button listener is read without a null check, so it has to be set before either
        // button can be tapped.
        if (v.getId() == R.id.img_close) {
            buttonClickListener.onClose();
            dismiss();
        } else if (v.getId() == R.id.tv_choose) {
            // With min 3 and maxTime 15, a 2.5-second pick shows the too-short toast, 16 shows the
            // too-long toast, and 10 confirms and closes. maxTime starts at 0, so until setMax is
            // called every pick of at least min is refused.
            if (musicTime < min) {
                Toast.makeText(context, "裁剪时长不得小于" + min + "秒", Toast.LENGTH_SHORT).show();
            } else if (musicTime > maxTime) {
                Toast.makeText(context, "裁剪时长不得大于" + maxTime + "秒", Toast.LENGTH_SHORT).show();
            } else {
                buttonClickListener.onClickSure();
                dismiss();
            }
        }

    }

    public void setMax(float maxTime) {
        this.maxTime = maxTime;
        // The maximum is shown with one decimal, so 15.04 appears as 15.0.
        rangeTimeView.setText("*音频最短为" + min + "s，最长不超过：" + String.format("%.1f", maxTime) + "s");
    }

    public void setMusicTime(float time) {
        musicTime = time;
        selectTimeView.setText("当前选取时长：" + String.format("%.1f", time) + "s");
    }

    private OnButtonClickChangeListener buttonClickListener;

    public interface OnButtonClickChangeListener {
        void onClickSure();

        void onClose();
    }

    public void setOnButtonClickChangeListener(OnButtonClickChangeListener listener) {
        this.buttonClickListener = listener;
    }
}
