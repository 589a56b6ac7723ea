/*
 * Edits the given KeyFrameData in place. onCreate fills four fields with the frame's current
 * centre, scale and rotation. Confirm parses each field, writes the result back and then closes.
 * Cancel writes nothing. Both buttons dismiss the dialog before telling the listener which one was
 * pressed.
 */
package com.dalmeren.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalmeren.ui.R;
import com.valnero.animation.widget.handdraw.KeyFrameData;

/**
 * Edits the selected key frame of a hand-draw track: its centre, scale and rotation. Confirm writes
 * the values that parse into the frame; either button reports the choice and closes the dialog.
 */
public class ModifyKeyFrameDialog extends Dialog {

    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }

    /**
     * The frame's own setters are called, so the caller's object already holds the new values when
     * the listener hears of a confirm.
     */
    private final KeyFrameData frameData;
    private final OnCloseListener listener;

    public ModifyKeyFrameDialog(@NonNull Context context, KeyFrameData frameData, OnCloseListener listener) {
        super(context);
        this.frameData = frameData;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_modify_key_frame);
        EditText centerX = findViewById(R.id.keyFrameCenterX);
        EditText centerY = findViewById(R.id.keyFrameCenterY);
        EditText scale = findViewById(R.id.keyFrameScale);
        EditText rotate = findViewById(R.id.keyFrameRotate);
        centerX.setText(String.valueOf(frameData.getCenterX()));
        centerY.setText(String.valueOf(frameData.getCenterY()));
        scale.setText(String.valueOf(frameData.getScale()));
        rotate.setText(String.valueOf(frameData.getRotateDegree()));
        TextView positive = findViewById(R.id.keyFramePositive);
        TextView negative = findViewById(R.id.keyFrameNegative);
        positive.setOnClickListener(v -> {
            // Each field falls back on its own. A blank scale keeps the old scale while the centre
            // still changes.
            frameData.setCenterX(parse(centerX, frameData.getCenterX()));
            frameData.setCenterY(parse(centerY, frameData.getCenterY()));
            frameData.setScale(parse(scale, frameData.getScale()));
            // Rotation is parsed as a float but stored rounded to the nearest whole number. For
            // example, "44.6" becomes 45 and "-0.5" becomes 0.
            frameData.setRotateDegree(Math.round(parse(rotate, frameData.getRotateDegree())));
            close(true);
        });
        negative.setOnClickListener(v -> close(false));
    }

    private void close(boolean confirm) {
        dismiss();
        if (listener != null) {
            listener.onClick(this, confirm);
        }
    }

    /** The field's number, or the frame's current value where the field holds none. */
    private static float parse(EditText field, float current) {
        try {
            // trim lets " 1.5 " parse. Exponent forms also parse, so "1e3" gives 1000.0.
            return Float.parseFloat(field.getText().toString().trim());
        } catch (NumberFormatException e) {
            // Empty text or letters throw here and keep the current value.
            return current;
        }
    }
}
