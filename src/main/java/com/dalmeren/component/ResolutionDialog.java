/*
 * Bottom dialog with five resolution buttons whose single selection is held in selectedIndex: 1 to
 * 5 for the 480, 540, 720, 1080 and 4k buttons, in that order. Each button click sets the index,
 * and updateSelection marks only the matching button as selected. The save text passes the index
 * itself, not a pixel value, to the Action1 callback and then closes the dialog.
 */
package com.dalmeren.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.dalmeren.ui.R;

import rx.functions.Action1;
import callback.ActionCallback;

/**
 * 选择分辨率的弹窗
 */

public class ResolutionDialog extends BottomDialog implements View.OnClickListener {

    private Action1<Integer> callback;

    private ImageView button480;
    private ImageView button540;
    private ImageView button720;
    private ImageView button1080;
    private ImageView button4k;

    /**
     * Defaults to 4, the 1080 button; initView sets it again.
     */
    private int selectedIndex = 4;

    private View contentView;

    public ResolutionDialog(@NonNull Context context, Action1<Integer> callback) {
        super(context, R.style.dialog);
        this.callback = callback;
    }

    /**
     * 刷新选择的分辨率
     */
    private void updateSelection() {
        // Exactly one button ends up selected for each index from 1 to 5.
        button480.setSelected(selectedIndex == 1);
        button540.setSelected(selectedIndex == 2);
        button720.setSelected(selectedIndex == 3);
        button1080.setSelected(selectedIndex == 4);
        button4k.setSelected(selectedIndex == 5);
    }

    private void initView() {
        button480 = contentView.findViewById(R.id.button_480);
        button540 = contentView.findViewById(R.id.button_540);
        button720 = contentView.findViewById(R.id.button_720);
        button1080 = contentView.findViewById(R.id.button_1080);
        button4k = contentView.findViewById(R.id.button_4k);
        selectedIndex = 4;
        updateSelection();

        button480.setOnClickListener(this);
        button540.setOnClickListener(this);
        button720.setOnClickListener(this);
        button1080.setOnClickListener(this);
        button4k.setOnClickListener(this);

        contentView.findViewById(R.id.saveText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // callback comes from the constructor without a null check, and it runs before
                // dismiss.
                callback.call(selectedIndex);
                dismiss();
            }
        });
    }

    @Override
    protected void init() {
        super.init();

        View v = LayoutInflater.from(this.getContext()).inflate(R.layout.dialog_compose_for_lanso_edit, null);
        this.setContentView(v);
        this.contentView = v;

        this.initView();
    }


    @Override
    public void onClick(View v) {
        // An id outside the five buttons leaves the index unchanged, and the refresh below still
        // runs.
        if (v.getId() == R.id.button_480) {
            selectedIndex = 1;
        } else if (v.getId() == R.id.button_540) {
            selectedIndex = 2;
        } else if (v.getId() == R.id.button_720) {
            selectedIndex = 3;
        } else if (v.getId() == R.id.button_1080) {
            selectedIndex = 4;
        } else if (v.getId() == R.id.button_4k) {
            selectedIndex = 5;
        }
        this.updateSelection();
    }
}
