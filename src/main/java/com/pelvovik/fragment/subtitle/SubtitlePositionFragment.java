/*
 * Subtitle position panel. Nine preset buttons forward their view id through onPresetSelected, and
 * four arrow buttons send fixed nudges through onMove. computeRect turns a preset id into a
 * rectangle in coordinates where 1 is the full width or height, keeping the given size and putting
 * it against the chosen edges or centre.
 */
package com.pelvovik.fragment.subtitle;

import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;

public class SubtitlePositionFragment extends BaseFragment {

    private boolean isPad = false;
    private PositionListener listener;

    public static SubtitlePositionFragment newInstance() {
        return new SubtitlePositionFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Pad and phone use different layouts, and bindClickListeners looks up the same ids in
        // either one.
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_subtitle_position, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_subtitle_position, container, false);
        }
        bindClickListeners();
        return rootView;
    }

    /**
     * All nine presets share one listener that forwards the view id, and the four arrows share
     * moveClickListener.
     */
    private void bindClickListeners() {
        findView(R.id.btn_left_top).setOnClickListener(presetClickListener);
        findView(R.id.btn_right_top).setOnClickListener(presetClickListener);
        findView(R.id.btn_left_bottom).setOnClickListener(presetClickListener);
        findView(R.id.btn_right_bottom).setOnClickListener(presetClickListener);

        findView(R.id.btn_center_top).setOnClickListener(presetClickListener);
        findView(R.id.btn_center_bottom).setOnClickListener(presetClickListener);
        findView(R.id.btn_left_center).setOnClickListener(presetClickListener);
        findView(R.id.btn_right_center).setOnClickListener(presetClickListener);
        findView(R.id.btn_center).setOnClickListener(presetClickListener);

        findView(R.id.btn_move_top).setOnClickListener(moveClickListener);
        findView(R.id.btn_move_bottom).setOnClickListener(moveClickListener);
        findView(R.id.btn_move_left).setOnClickListener(moveClickListener);
        findView(R.id.btn_move_right).setOnClickListener(moveClickListener);
    }

    private final View.OnClickListener presetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                // Forwards the raw view id, which computeRect can later turn into a rectangle.
                listener.onPresetSelected(v.getId());
            }
        }
    };

    private final View.OnClickListener moveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                // Each tap moves 0.01, that is 1% of the full extent; negative y moves up and
                // positive y moves down.
                if (v.getId() == R.id.btn_move_left) {
                    listener.onMove(-0.01f, 0f);
                } else if (v.getId() == R.id.btn_move_right) {
                    listener.onMove(0.01f, 0f);
                } else if (v.getId() == R.id.btn_move_top) {
                    listener.onMove(0f, -0.01f);
                } else if (v.getId() == R.id.btn_move_bottom) {
                    listener.onMove(0f, 0.01f);
                }
            }
        }
    };

    @Override
    public int onBackPressed2() {
        return -1;
    }

    /**
     * Keeps rect's width and height and aligns it inside the unit square. For a 0.2 by 0.1 rect,
     * right-bottom gives (0.8, 0.9, 1, 1), and centre-bottom with width 0.4 spans left 0.3 to
     * right 0.7. Ids that are not presets return the same rect instance, not a new one.
     */
    public RectF computeRect(RectF rect, int id) {
        RectF target = new RectF();
        if (id == R.id.btn_left_top) { //左上角
            target.set(0, 0, rect.width(), rect.height());
        } else if (id == R.id.btn_right_top) {//右上角
            target.set(1f - rect.width(), 0, 1f, rect.height());
        } else if (id == R.id.btn_left_bottom) {//左下角
            target.set(0, 1f - rect.height(), rect.width(), 1f);
        } else if (id == R.id.btn_right_bottom) {//右下角
            target.set(1f - rect.width(), 1f - rect.height(), 1f, 1f);
        } else if (id == R.id.btn_center_bottom) {//正下方
            target.set(0.5f - rect.width() / 2f, 1f - rect.height(), 0.5f + rect.width() / 2f, 1f);
        } else if (id == R.id.btn_center_top) {//正上方
            target.set(0.5f - rect.width() / 2f, 0f, 0.5f + rect.width() / 2f, rect.height());
        } else if (id == R.id.btn_center) {//居中
            target.set(0.5f - rect.width() / 2f, 0.5f - rect.height() / 2f, 0.5f + rect.width() / 2f, 0.5f + rect.height() / 2f);
        } else if (id == R.id.btn_left_center) {//左侧居中
            target.set(0f, 0.5f - rect.height() / 2f, rect.width(), 0.5f + rect.height() / 2f);
        } else if (id == R.id.btn_right_center) {//右侧居中
            target.set(1f - rect.width(), 0.5f - rect.height() / 2f, 1f, 0.5f + rect.height() / 2f);
        } else {
            return rect;
        }
        return target;
    }

    public void setListener(PositionListener listener) {
        this.listener = listener;
    }

    public interface PositionListener {
        void onPresetSelected(int id);

        void onMove(float dx, float dy);
    }
}
