/*
 * A text-template screen that reshapes a canvas view to match the aspect-ratio button the user
 * picks. Each preset button records a matching canvasWidth and canvasHeight and writes its ratio
 * into the canvas's ConstraintLayout dimensionRatio. The custom button instead opens a size dialog
 * filled with the current size, and applies the new size and ratio only when the dialog confirms.
 * Only one ratio button is selected at a time, tracked through selectedRatioView.
 */
package com.dalmeren.template;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.component.CustomSizeDialog;
import com.dalmeren.ui.R;

public class WordTemplateActivity extends BaseActivity implements View.OnClickListener {

    private View editCanvasView;

    private View ratio11View;
    private View ratio916View;
    private View ratio169View;
    private View ratio34View;
    private View ratio43View;
    private View ratioCustomView;

    private View selectedRatioView;

    /**
     * These hold the size that matches the current ratio and are used to fill in the custom-size
     * dialog.
     */
    private int canvasWidth;
    private int canvasHeight;

    @Override
    protected void initViews() {
        setTitleBar("文字模板", (v) -> onBackPressed()).setRightText("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        editCanvasView = findViewById(R.id.edit_canvas_view);
        ratio11View = findViewById(R.id.ratio_1_1);
        ratio916View = findViewById(R.id.ratio_9_16);
        ratio169View = findViewById(R.id.ratio_16_9);
        ratio34View = findViewById(R.id.ratio_3_4);
        ratio43View = findViewById(R.id.ratio_4_3);
        ratioCustomView = findViewById(R.id.ratio_custom);
        // The starting state must agree: the 1:1 button is selected and the size is 400×400.
        ratio11View.setSelected(true);
        selectedRatioView = ratio11View;
        canvasWidth = 400;
        canvasHeight = 400;
        ratio11View.setOnClickListener(this);
        ratio916View.setOnClickListener(this);
        ratio169View.setOnClickListener(this);
        ratio34View.setOnClickListener(this);
        ratio43View.setOnClickListener(this);
        ratioCustomView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // "1:1" is the default for the 1:1 button and for any id that no branch matches; the
        // custom button sets an empty string to mark that the dialog should open.
        String ratio = "1:1";
        if (viewId == R.id.ratio_1_1) {
            canvasWidth = 400;
            canvasHeight = 400;
        } else if (viewId == R.id.ratio_9_16) {
            canvasWidth = 180;
            canvasHeight = 320;
            ratio = "9:16";
        } else if (viewId == R.id.ratio_16_9) {
            canvasWidth = 320;
            canvasHeight = 180;
            ratio = "16:9";
        } else if (viewId == R.id.ratio_3_4) {
            canvasWidth = 300;
            canvasHeight = 400;
            ratio = "3:4";
        } else if (viewId == R.id.ratio_4_3) {
            canvasWidth = 400;
            canvasHeight = 300;
            ratio = "4:3";
        } else if (viewId == R.id.ratio_custom) {
            // A custom choice leaves canvasWidth and canvasHeight alone here, because they change
            // only after the dialog confirms.
            ratio = "";
        }

        // The previous button is cleared first so that only the tapped one stays highlighted.
        if (selectedRatioView != null) {
            selectedRatioView.setSelected(false);
        }

        selectedRatioView = v;
        selectedRatioView.setSelected(true);

        // For a preset, the ratio string is applied directly, and ConstraintLayout then sizes the
        // canvas from that width-to-height ratio.
        if (!TextUtils.isEmpty(ratio)) {
            ConstraintLayout.LayoutParams laytPms = (ConstraintLayout.LayoutParams) editCanvasView.getLayoutParams();
            laytPms.dimensionRatio = ratio;
            editCanvasView.setLayoutParams(laytPms);
        } else {
            CustomSizeDialog customSizeDialog = new CustomSizeDialog(WordTemplateActivity.this, new CustomSizeDialog.SizeListener() {
                @Override
                public void onSizeConfirmed(int width, int height) {
                    canvasWidth = width;
                    canvasHeight = height;
                    ConstraintLayout.LayoutParams laytPms = (ConstraintLayout.LayoutParams) editCanvasView.getLayoutParams();
                    // For example, a confirmed 720 by 1280 gives the ratio "720:1280", the same
                    // shape as 9:16.
                    laytPms.dimensionRatio = width + ":" + height;
                    editCanvasView.setLayoutParams(laytPms);
                }
            });
            // The dialog starts from the last size chosen; after picking 16:9, for instance, it
            // shows 320 by 180.
            customSizeDialog.setSize(canvasWidth, canvasHeight);
            customSizeDialog.show();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_template);
    }
}
