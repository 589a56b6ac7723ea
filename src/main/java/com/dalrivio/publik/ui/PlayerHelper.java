package com.dalrivio.publik.ui;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The guide tip shown over a time line (e.g. "drag to insert"): a text bubble over or under its
 * anchor, at a share of the anchor's visible width, that follows the anchor as the player moves and
 * is dismissed by a touch, by the next action, or when the panel stops everything.
 */
public class PlayerHelper {

    private static PopupWindow guide;
    private static View guideAnchor;
    private static boolean guideAbove;
    private static int guideOffsetY;
    private static int guideOffsetX;
    private static double guideRatio;

    private PlayerHelper() {
    }

    /**
     * @param anchor         the view the tip points at
     * @param showArrow      an arrow toward the anchor is drawn with the text
     * @param above          the tip stands over the anchor, else under it
     * @param offsetDp       the gap between the tip and the anchor (dp)
     * @param dismissOnTouch a touch on the tip dismisses it
     * @param offsetX        pixels skipped at the anchor's start (its padding)
     * @param onDismiss      run once the tip is gone
     * @param textRes        the tip's text
     * @param ratio          where along the rest of the anchor's width the tip stands (0..1)
     */
    public static void showGuide(View anchor, boolean showArrow, boolean above, int offsetDp,
                                 boolean dismissOnTouch, int offsetX, final Runnable onDismiss,
                                 int textRes, double ratio) {
        dismissGuide();
        if (anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        TextView text = new TextView(anchor.getContext());
        String message = anchor.getContext().getString(textRes);
        if (showArrow) {
            message = above ? message + "\n\u25BC" : "\u25B2\n" + message;
        }
        text.setText(message);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(0xCC000000);
        int pad = (int) (8 * anchor.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad / 2, pad, pad / 2);
        PopupWindow popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popup.setOutsideTouchable(false);
        if (dismissOnTouch) {
            text.setOnClickListener(v -> dismissGuide());
        }
        popup.setOnDismissListener(() -> {
            if (guide == popup) {
                guide = null;
                guideAnchor = null;
            }
            if (onDismiss != null) {
                onDismiss.run();
            }
        });
        guide = popup;
        guideAnchor = anchor;
        guideAbove = above;
        guideOffsetY = (int) (offsetDp * anchor.getResources().getDisplayMetrics().density);
        guideOffsetX = offsetX;
        guideRatio = ratio;
        text.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] at = position(text);
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, at[0], at[1]);
    }

    /** Where the tip goes on the screen for the anchor's current place. */
    private static int[] position(View tip) {
        int[] location = new int[2];
        guideAnchor.getLocationOnScreen(location);
        int visible = guideAnchor.getRootView().getWidth();
        int x = location[0] + guideOffsetX
                + (int) (Math.max(0, Math.min(visible, guideAnchor.getWidth()) - guideOffsetX) * guideRatio)
                - tip.getMeasuredWidth() / 2;
        int y = guideAbove ? location[1] - tip.getMeasuredHeight() - guideOffsetY
                : location[1] + guideAnchor.getHeight() + guideOffsetY;
        return new int[]{Math.max(0, x), Math.max(0, y)};
    }

    /** Moves the tip with its anchor (called as the player's position changes). */
    public static void updatePosition() {
        if (guide == null || guideAnchor == null || !guide.isShowing()) {
            return;
        }
        View tip = guide.getContentView();
        int[] at = position(tip);
        guide.update(at[0], at[1], -1, -1);
    }

    public static void dismissGuide() {
        if (guide != null) {
            PopupWindow popup = guide;
            guide = null;
            guideAnchor = null;
            popup.dismiss();
        }
    }

    /** Stops every guide before an action that changes the time line. */
    public static void stopAll() {
        dismissGuide();
    }
}
