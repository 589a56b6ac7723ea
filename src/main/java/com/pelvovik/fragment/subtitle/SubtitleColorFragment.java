package com.pelvovik.fragment.subtitle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.ui.ColorDragView;
import com.pelvovik.ui.StrawColorView;

/**
 * Colour panel shared by the subtitle, doodle and canvas panels: each swatch picked is reported
 * live through onColorChanged; the confirm button reports onConfirm(true, colour) and the cancel
 * button onConfirm(false, the colour the panel opened with). -2 opens it with no colour picked.
 */
public class SubtitleColorFragment extends BaseFragment {

    private static final String ARG_COLOR = "color";
    private ColorDragView colorDragView;
    private StrawColorView strawColorView;
    private SubtitleColorListener listener;
    private int initialColor = -2;
    private int color = -2;

    public static SubtitleColorFragment newInstance(int color) {
        SubtitleColorFragment fragment = new SubtitleColorFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLOR, color);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            initialColor = getArguments().getInt(ARG_COLOR, -2);
            color = initialColor;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_subtitle_color, container, false);
        colorDragView = findView(R.id.color_drag_view);
        strawColorView = findView(R.id.straw_color_view);
        colorDragView.setColorChangedListener((picked, x) -> onColorPicked(picked));
        findView(R.id.btnSure).setOnClickListener(v -> {
            if (listener != null) {
                listener.onConfirm(color != -2, color);
            }
        });
        findView(R.id.btnCancel).setOnClickListener(v -> {
            color = initialColor;
            if (listener != null) {
                listener.onConfirm(false, initialColor);
            }
        });
        showColor();
        return rootView;
    }

    private void onColorPicked(int picked) {
        color = picked;
        strawColorView.setColor(picked);
        strawColorView.setShowSelect(true);
        if (listener != null) {
            listener.onColorChanged(picked);
        }
    }

    private void showColor() {
        if (colorDragView == null) {
            return;
        }
        colorDragView.setSelectColor(color);
        strawColorView.setColor(color == -2 ? 0 : color);
        strawColorView.setShowSelect(color != -2);
    }

    /**
     * Moves the selection to color; it becomes the colour that cancel goes back to.
     */
    public void setColor(int color) {
        this.initialColor = color;
        this.color = color;
        showColor();
    }

    public void setOnSubtitleColorListener(SubtitleColorListener listener) {
        this.listener = listener;
    }

    public interface SubtitleColorListener {

        /**
         * @param confirmed true when a colour was confirmed, false when the panel was cancelled
         */
        void onConfirm(boolean confirmed, int color);

        void onColorChanged(int color);
    }
}
