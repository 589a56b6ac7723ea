/*
 * Builds the collage screen's action menu in code. init() clears the root's mMenuGroup and fills
 * it with a horizontally scrollable row of text buttons, each wired to one CollageMenuListener
 * method. Buttons flagged for video are also kept in videoOnly, so setImageMode can hide or show
 * them together. The listener may be set before or after init, because each tap reads it at click
 * time. displayLevel and scaleLevel are only read and reset to 0 here.
 */
package panel;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrivio.publik.R;

import java.util.ArrayList;
import java.util.List;

import menu.CollageMenuListener;

/**
 * The menu of the collage screen: one button an action on the chosen picture-in-picture, in a row
 * in the screen's menu group; a picture hides the actions that only a video has (volume, reverse,
 * speed). The listener hears the action tapped.
 */
public class CollageMenuPanel {

    private final Context context;
    private final View root;
    private CollageMenuListener listener;
    private final List<View> videoOnly = new ArrayList<>();
    private int displayLevel;
    private int scaleLevel;

    public CollageMenuPanel(Context context, View root) {
        this.context = context;
        this.root = root;
    }

    public void setListener(CollageMenuListener listener) {
        this.listener = listener;
    }

    /** Puts the buttons into the menu group of the screen. */
    public void init() {
        // When root has no menu group, init builds nothing.
        ViewGroup group = root.findViewById(R.id.mMenuGroup);
        if (group == null) {
            return;
        }
        // Clearing both makes init repeatable. A second call replaces the buttons instead of
        // adding a second row, and videoOnly drops the views of the old row.
        group.removeAllViews();
        videoOnly.clear();
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        add(row, R.string.edit_menu_copy, false, () -> listener.onCopy());
        add(row, R.string.replace, false, () -> listener.onReplace());
        add(row, R.string.edit_menu_split, false, () -> listener.onSplit());
        add(row, R.string.edit, false, () -> listener.onEdit());
        add(row, R.string.filter, false, () -> listener.onFilter());
        add(row, R.string.edit_menu_adjust, false, () -> listener.onAdjust());
        add(row, R.string.collage_menu_opacity, false, () -> listener.onOpacity());
        add(row, R.string.collage_menu_mix, false, () -> listener.onMixMode());
        add(row, R.string.collage_menu_beauty, false, () -> listener.onBeauty());
        add(row, R.string.collage_menu_crop, false, () -> listener.onCrop());
        add(row, R.string.collage_menu_chroma, false, () -> listener.onChromaKey());
        add(row, R.string.collage_menu_mask, false, () -> listener.onMask());
        add(row, R.string.collage_menu_anim, false, () -> listener.onAnimation());
        // The three video-only actions. setImageMode(true) hides them with GONE, so the row closes
        // the gap they leave.
        add(row, R.string.volume, true, () -> listener.onVolume());
        add(row, R.string.reverse, true, () -> listener.onReverse());
        add(row, R.string.collage_menu_speed, true, () -> listener.onSpeed());
        add(row, R.string.delete, false, () -> listener.onDelete());
        // Wrapping the row lets a row wider than the group be scrolled sideways; the scroll bar
        // itself is hidden.
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        scroll.setHorizontalScrollBarEnabled(false);
        scroll.addView(row);
        group.addView(scroll);
    }

    private void add(LinearLayout row, int label, boolean forVideo, Runnable action) {
        TextView button = new TextView(context);
        button.setText(label);
        button.setTextColor(0xFFFFFFFF);
        button.setGravity(Gravity.CENTER);
        // 12 dp in pixels; at density 3.0 this is 36 px on each side.
        int pad = Math.round(12 * context.getResources().getDisplayMetrics().density);
        button.setPadding(pad, pad, pad, pad);
        // The null check runs at tap time, so a tap before setListener does nothing instead of
        // failing inside the action's lambda.
        button.setOnClickListener(v -> {
            if (listener != null) {
                action.run();
            }
        });
        if (forVideo) {
            videoOnly.add(button);
        }
        row.addView(button);
    }

    /** A picture shows no video actions. */
    public void setImageMode(boolean image) {
        for (View view : videoOnly) {
            view.setVisibility(image ? View.GONE : View.VISIBLE);
        }
    }

    public int getDisplayLevel() {
        return displayLevel;
    }

    public int getScaleLevel() {
        return scaleLevel;
    }

    /**
     * Both levels go back to 0, their starting value.
     */
    public void resetLevel() {
        displayLevel = 0;
        scaleLevel = 0;
    }
}
