/*
 * A settings fragment for placing a subtitle box. Its nine position buttons and four nudge buttons
 * all report to one PositionCallback. A position button passes its own view id. A nudge button
 * passes a fixed offset of 0.01 along one axis. The static rectForPosition turns a position button
 * id plus a box size into a box placed inside the unit square. Clicks do nothing until
 * setPositionCallback has supplied a callback.
 */
package com.dalrivio.publik.fragment.subtitle;

import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;

import com.dalrivio.publik.R;
import com.dalrivio.publik.fragment.BaseFragment;

public class SubtitlePositionFragment extends BaseFragment {

    /**
     * Receives every click; an id passed to onPositionSelected is one of the position button ids
     * that rectForPosition understands.
     */
    public interface PositionCallback {
        void onPositionSelected(int position);

        void onMove(float xOff, float yOff);
    }

    private PositionCallback positionCallback;

    /**
     * Shared by all nine position buttons, so the button's view id is the only thing that tells
     * them apart.
     */
    private View.OnClickListener positionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (positionCallback != null) {
                positionCallback.onPositionSelected(v.getId());
            }
        }
    };

    /**
     * The y step is negative for the top button, which matches rectForPosition, where y = 0 is the
     * top edge and y = 1 the bottom edge. Ids other than the four move buttons fall through with
     * no call.
     */
    private View.OnClickListener moveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (positionCallback != null) {
                if (v.getId() == R.id.btn_move_left) {
                    positionCallback.onMove(-0.01f, 0);
                } else if (v.getId() == R.id.btn_move_right) {
                    positionCallback.onMove(0.01f, 0);
                } else if (v.getId() == R.id.btn_move_top) {
                    positionCallback.onMove(0, -0.01f);
                } else if (v.getId() == R.id.btn_move_bottom) {
                    positionCallback.onMove(0, 0.01f);
                }
            }
        }
    };

    /**
     * Only the width and height of orgR are used; its own left and top are ignored. The result
     * lies in 0..1 coordinates. Example: a box 0.4 wide and 0.1 high with btn_center_bottom gives
     * left 0.5 - 0.2 = 0.3, top 1 - 0.1 = 0.9, right 0.7 and bottom 1.0.
     */
    public static RectF rectForPosition(RectF orgR, int pos) {
        RectF destR = new RectF();
        if (pos == R.id.btn_left_top) {
            destR.set(0, 0, orgR.width(), orgR.height());
        } else if (pos == R.id.btn_right_top) {
            destR.set(1f - orgR.width(), 0, 1.f, orgR.height());
        } else if (pos == R.id.btn_left_bottom) {
            destR.set(0, 1f - orgR.height(), orgR.width(), 1.f);
        } else if (pos == R.id.btn_right_bottom) {
            destR.set(1f - orgR.width(), 1f - orgR.height(), 1.f, 1.f);
        } else if (pos == R.id.btn_center_bottom) {
            destR.set(0.5f - orgR.width() / 2, 1f - orgR.height(), 0.5f + orgR.width() / 2,
                    1.f);
        } else if (pos == R.id.btn_center_top) {
            destR.set(0.5f - orgR.width() / 2, 0, 0.5f + orgR.width() / 2,
                    orgR.height());
        } else if (pos == R.id.btn_center) {
            destR.set(0.5f - orgR.width() / 2, 0.5f - orgR.height() / 2, 0.5f + orgR.width() / 2,
                    0.5f + orgR.height() / 2);
        } else if (pos == R.id.btn_left_center) {
            destR.set(0, 0.5f - orgR.height() / 2, orgR.width(), 0.5f + orgR.height() / 2);
        } else if (pos == R.id.btn_right_center) {
            destR.set(1f - orgR.width(), 0.5f - orgR.height() / 2, 1, 0.5f + orgR.height() / 2);
        } else {
            // For an unknown id the same orgR instance is returned, so a caller that changes the
            // result also changes its input.
            return orgR;
        }

        return destR;
    }


    /**
     * The argument bundle stays empty; the fragment reads no arguments.
     */
    public static SubtitlePositionFragment newInstance() {
        Bundle args = new Bundle();
        SubtitlePositionFragment fragment = new SubtitlePositionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.vepub_position_layout;
    }

    /**
     * Each button must exist in vepub_position_layout; findViewById returning null here would fail
     * with a NullPointerException.
     */
    @Override
    public void initViews(View layout) {
        findViewById(R.id.btn_left_top).setOnClickListener(positionClickListener);
        findViewById(R.id.btn_right_top).setOnClickListener(positionClickListener);
        findViewById(R.id.btn_left_bottom).setOnClickListener(positionClickListener);
        findViewById(R.id.btn_right_bottom).setOnClickListener(positionClickListener);
        findViewById(R.id.btn_center_top).setOnClickListener(positionClickListener);
        findViewById(R.id.btn_center_bottom).setOnClickListener(positionClickListener);
        findViewById(R.id.btn_left_center).setOnClickListener(positionClickListener);
        findViewById(R.id.btn_right_center).setOnClickListener(positionClickListener);
        findViewById(R.id.btn_center).setOnClickListener(positionClickListener);

        findViewById(R.id.btn_move_top).setOnClickListener(moveClickListener);
        findViewById(R.id.btn_move_bottom).setOnClickListener(moveClickListener);
        findViewById(R.id.btn_move_left).setOnClickListener(moveClickListener);
        findViewById(R.id.btn_move_right).setOnClickListener(moveClickListener);
    }

    /**
     * Passing null turns all later clicks into no-ops, because both listeners check for it.
     */
    public void setPositionCallback(PositionCallback positionCallback) {
        this.positionCallback = positionCallback;
    }

}
