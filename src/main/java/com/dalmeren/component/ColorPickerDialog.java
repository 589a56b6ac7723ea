/*
 * Colour picker that keeps one RGB value in the color field and keeps three inputs in step with
 * it. The slide bar moves the pad's selection, the pad sets the colour, and the hex text box
 * parses typed values back into it. updateColorViews pushes the field to the swatch and the text
 * box, and the confirm button reports it as "#RRGGBB" to ColorConfirmListener.
 */
package com.dalmeren.component;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalmeren.text.view.BaseDialog;
import com.dalmeren.ui.R;

/**
 * 颜色选择弹窗
 */

public class ColorPickerDialog extends BaseDialog {

    /**
     * Current colour; starts as white unless the constructor receives a non-empty string.
     */
    private int color = Color.parseColor("#FFFFFF");
    private ColorConfirmListener confirmListener;

    private ColorSlideBar colorSlideBar;
    private ColorPadView colorPadView;
    private View colorShowView;
    private EditText colorShowText;
    private View formatErrorView;

    /**
     * colorStr goes through Color.parseColor, so a malformed non-empty string throws
     * IllegalArgumentException here.
     */
    public ColorPickerDialog(@NonNull Context context, String colorStr) {
        super(context, R.style.dialog);

        if (!TextUtils.isEmpty(colorStr)) {
            color = Color.parseColor(colorStr);
        }
    }

    /**
     * Keeps only the red, green and blue bytes and drops alpha, so 0xFF3366CC becomes "3366CC".
     */
    private String colorToHex(int c) {
        int red = (c >> 16) & 0xFF;
        int green = (c >> 8) & 0xFF;
        int blue = (c >> 0) & 0xFF;
        return toHex(red) + toHex(green) + toHex(blue);
    }

    /**
     * Pads a single hex digit to two, so 10 gives "A" and then "0A"; values from 16 to 255 already
     * give two digits.
     */
    private String toHex(int c) {
        String s = Integer.toHexString(c).toUpperCase();
        if (s.length() == 0) {
            s = "00";
        } else if (s.length() == 1) {
            s = "0" + s;
        }
        return s;
    }

    /**
     * 刷新UI显示
     */
    private void updateColorViews() {
        colorShowView.setBackgroundColor(color);
        colorShowText.setText(colorToHex(color));
    }

    public void setConfirmListener(ColorConfirmListener listener) {
        confirmListener = listener;
    }

    public interface ColorConfirmListener {
        void onColorConfirmed(String color);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_color_pad);

        colorSlideBar = findViewById(R.id.color_slide_bar);
        colorSlideBar.setSelectColorListener(new ColorSlideBar.ColorSelectListener() {
            @Override
            public void onColorSelected(int color) {
                // The slide bar only changes the pad; the color field changes when the pad reports
                // its own selection back.
                colorPadView.setSelectedColor(color);
            }
        });

        colorPadView = findViewById(R.id.color_pad_view);
        colorPadView.setColorSelectListener(new ColorPadView.ColorSelectListener() {
            @Override
            public void onColorSelected(int selectedColor) {
                // Pad selections are the main path into the field, and the text box follows
                // through updateColorViews.
                color = selectedColor;
                updateColorViews();
            }
        });

        colorShowView = findViewById(R.id.color_show_view);
        colorShowText = findViewById(R.id.color_show_text);
        colorShowText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any length other than six characters shows the format error and leaves the
                // colour unchanged.
                if (s.toString().length() != 6) {
                    formatErrorView.setVisibility(View.VISIBLE);
                } else {
                    try {
                        int c = Color.parseColor("#" + s.toString());
                        // setText inside updateColorViews fires this watcher again, and this
                        // equality check ends that loop. For example, typing "ff00aa" sets color
                        // and rewrites the box as "FF00AA"; the second pass then finds the same
                        // value and only hides the error.
                        if (color == c) {
                            formatErrorView.setVisibility(View.GONE);
                        } else {
                            color = c;
                            updateColorViews();
                            formatErrorView.setVisibility(View.GONE);
                        }
                    } catch (IllegalArgumentException e) {
                        formatErrorView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // The watcher reads this view, but the first text change comes only from updateColorViews
        // at the end of onCreate, after this lookup.
        formatErrorView = findViewById(R.id.color_format_error);

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, the confirm button does nothing and the dialog stays open.
                if (confirmListener != null) {
                    dismiss();
                    confirmListener.onColorConfirmed("#" + colorToHex(color));
                }
            }
        });

        // Fills the swatch and the text box with the starting colour, which also runs the watcher
        // once.
        updateColorViews();
    }
}
