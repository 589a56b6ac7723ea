/*
 * Offers five shapes, calls the matching ShapeSelectListener method when one is tapped, then
 * closes. The listener is set after construction through setShapeListener. onCreate registers this
 * dialog as the click handler of the five shape views, so all taps funnel into onClick.
 */
package com.dalmeren.component;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalmeren.text.view.BaseDialog;
import com.dalmeren.ui.R;

public class ShapeSelectDialog extends BaseDialog implements View.OnClickListener {

    private ShapeSelectListener listener;
    /**
     * Assigned only in onCreate, where each view gets this dialog as its click handler.
     */
    private View roundRectView;
    private View circleView;
    private View lineView;
    private View cornerRectView;
    private View ringView;

    public ShapeSelectDialog(@NonNull Context context) {
        super(context);
    }

    public void setShapeListener(ShapeSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // With no listener a tap does nothing and the dialog stays open.
        if (listener == null) {
            return;
        }
        if (v.getId() == R.id.ratio_round_rectangle) {
            listener.onRoundRectangleSelected();
        } else if (v.getId() == R.id.ratio_circle) {
            listener.onCircleSelected();
        } else if (v.getId() == R.id.ratio_line) {
            listener.onLineSelected();
        } else if (v.getId() == R.id.ratio_corner_rectangle) {
            listener.onCornerRectangleSelected();
        } else if (v.getId() == R.id.ratio_ring) {
            listener.onRingSelected();
        }
        // Reached after any callback, so every tap with a listener set closes the dialog.
        dismiss();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_shape);
        roundRectView = findViewById(R.id.ratio_round_rectangle);
        roundRectView.setOnClickListener(this);
        circleView = findViewById(R.id.ratio_circle);
        circleView.setOnClickListener(this);
        lineView = findViewById(R.id.ratio_line);
        lineView.setOnClickListener(this);
        cornerRectView = findViewById(R.id.ratio_corner_rectangle);
        cornerRectView.setOnClickListener(this);

        ringView = findViewById(R.id.ratio_ring);
        ringView.setOnClickListener(this);

    }

    public interface ShapeSelectListener {
        public void onRoundRectangleSelected();

        public void onCircleSelected();

        public void onLineSelected();

        public void onCornerRectangleSelected();

        public void onRingSelected();
    }
}
