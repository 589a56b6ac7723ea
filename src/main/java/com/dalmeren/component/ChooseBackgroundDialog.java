/*
 * Bottom dialog offering two background choices, scene or video, each reported through
 * ChooseBackgroundListener. Labels passed to setButtonTexts are stored and applied by
 * updateButtonTexts, which runs both when the setter is called and at the end of onCreate. That
 * way, labels given before the views exist still appear once the layout is inflated.
 */
package com.dalmeren.component;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalmeren.ui.R;

/**
 * 编辑手书视频，设置手书背景的弹窗
 */

public class ChooseBackgroundDialog extends BottomDialog {

    /**
     * Receives the chosen option; may stay null, in which case clicks report nothing.
     */
    private ChooseBackgroundListener listener;
    private Button sceneBgButton;
    private Button videoBgButton;

    /**
     * Label override; null or empty keeps the layout's own text, and the same holds for
     * videoBgText.
     */
    private String sceneBgText;

    private String videoBgText;

    public interface ChooseBackgroundListener {
        void onVideoBackground();   //视频背景

        void onSceneBackground();   //场景背景
    }

    public ChooseBackgroundDialog(@NonNull Context context) {
        super(context, R.style.dialog);
    }

    public void setListener(ChooseBackgroundListener listener) {
        this.listener = listener;
    }

    /**
     * Can be called before or after the dialog is shown; until onCreate finds the buttons, the
     * texts are only stored.
     */
    public void setButtonTexts(String sceneBgTxt, String videoBgTxt) {
        this.sceneBgText = sceneBgTxt;
        this.videoBgText = videoBgTxt;
        this.updateButtonTexts();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_choose_set_hand_draw_bg);
        this.setCanceledOnTouchOutside(true);

        sceneBgButton = findViewById(R.id.set_scene_bg);
        sceneBgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This click closes the dialog only when a listener is set; without one, the
                // dialog stays open.
                if (listener != null) {
                    dismiss();
                    listener.onSceneBackground();
                }
            }
        });

        videoBgButton = findViewById(R.id.set_video_bg);
        videoBgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the scene button, this closes the dialog in every case, then reports only
                // if a listener exists.
                dismiss();
                if (listener != null) {
                    listener.onVideoBackground();
                }
            }
        });

        updateButtonTexts();
    }

    /**
     * The null checks cover calls made before onCreate has looked up the buttons.
     */
    private void updateButtonTexts() {
        if (this.sceneBgButton != null) {
            if (!TextUtils.isEmpty(this.sceneBgText)) {
                this.sceneBgButton.setText(this.sceneBgText);
            }
        }
        if (this.videoBgButton != null) {
            if (!TextUtils.isEmpty(this.videoBgText)) {
                this.videoBgButton.setText(this.videoBgText);
            }
        }
    }
}
