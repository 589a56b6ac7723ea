/*
 * Shows a row of square swatches from PALETTE and keeps the chosen colour in color, raising its
 * swatch. The starting colour comes from newInstance's arguments or from setColor. A swatch tap
 * updates it and reports onColorChanged. Confirm reports it with isDelColor false, and "none"
 * reports TRANSPARENT with isDelColor true without changing it.
 */
package com.dalrivio.lite.ui.color;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalrivio.lite.R;
import com.dalrivio.publik.fragment.BaseFragment;

/**
 * The swatches panel: a row of colours. A tap on one tells it as the colour changes; the confirm
 * button gives the colour chosen, "none" gives no colour (isDelColor).
 */
public class ColorFragment extends BaseFragment {

    public interface OnColorListener {
        void onColorConfirm(boolean isDelColor, int color);

        void onColorChanged(int color);
    }

    private static final String ARG_COLOR = "color";
    /**
     * Thirteen colours; each swatch's tag holds its colour, which both the click handler and
     * markChosen read back.
     */
    private static final int[] PALETTE = {Color.WHITE, Color.BLACK, Color.GRAY, Color.RED, 0xFFFF8800,
            Color.YELLOW, Color.GREEN, 0xFF00C853, Color.CYAN, Color.BLUE, 0xFF8800FF, Color.MAGENTA, 0xFFFF80AB};

    private OnColorListener listener;
    private int color;

    public static ColorFragment newInstance(int color) {
        Bundle args = new Bundle();
        args.putInt(ARG_COLOR, color);
        ColorFragment fragment = new ColorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnSubtitleColorListener(OnColorListener listener) {
        this.listener = listener;
    }

    /** The colour shown as chosen. */
    public void setColor(int color) {
        this.color = color;
        markChosen();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing key gives white; with no arguments at all, color stays 0, which matches no
            // swatch.
            color = getArguments().getInt(ARG_COLOR, Color.WHITE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.velite_fragment_color;
    }

    @Override
    public void initViews(View layout) {
        LinearLayout row = layout.findViewById(R.id.llColors);
        // Swatches are 32dp squares with a margin of an eighth (4dp) on each side.
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        for (int c : PALETTE) {
            View swatch = new View(layout.getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(size / 8, 0, size / 8, 0);
            swatch.setBackgroundColor(c);
            swatch.setTag(c);
            swatch.setOnClickListener(v -> {
                color = (int) v.getTag();
                markChosen();
                if (listener != null) {
                    listener.onColorChanged(color);
                }
            });
            row.addView(swatch, lp);
        }
        layout.findViewById(R.id.tvColorNone).setOnClickListener(v -> {
            if (listener != null) {
                listener.onColorConfirm(true, Color.TRANSPARENT);
            }
        });
        layout.findViewById(R.id.tvColorSure).setOnClickListener(v -> {
            if (listener != null) {
                listener.onColorConfirm(false, color);
            }
        });
        // Raises the starting colour's swatch now that the row is filled.
        markChosen();
    }

    /** Raises the swatch of the chosen colour. */
    private void markChosen() {
        ViewGroup row = findViewById(R.id.llColors);
        // setColor can arrive before the views exist; then nothing is marked here, and initViews
        // marks the colour later.
        if (row == null) {
            return;
        }
        for (int i = 0; i < row.getChildCount(); i++) {
            View swatch = row.getChildAt(i);
            // Every swatch whose colour equals color is scaled to 1.2 and the rest are reset, so a
            // colour outside the palette leaves none raised.
            boolean chosen = (int) swatch.getTag() == color;
            swatch.setScaleX(chosen ? 1.2f : 1f);
            swatch.setScaleY(chosen ? 1.2f : 1f);
        }
    }
}
