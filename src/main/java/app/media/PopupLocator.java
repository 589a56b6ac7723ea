package app.media;

import android.view.View;

/** Where a popup opens next to its anchor: below it, or above it when there is no room below. */
public final class PopupLocator {

    private PopupLocator() {
    }

    /**
     * The window position (x, y) for the popup content, measured here, so that its right edge
     * meets the anchor's right edge, below the anchor or above it near the bottom of the screen.
     */
    public static int[] calculatePopWindowPos(View anchor, View content) {
        int[] anchorLoc = new int[2];
        anchor.getLocationOnScreen(anchorLoc);
        int anchorHeight = anchor.getHeight();
        int screenHeight = anchor.getResources().getDisplayMetrics().heightPixels;
        int screenWidth = anchor.getResources().getDisplayMetrics().widthPixels;
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int height = content.getMeasuredHeight();
        int width = content.getMeasuredWidth();
        boolean above = screenHeight - anchorLoc[1] - anchorHeight < height;
        int[] pos = new int[2];
        pos[0] = anchorLoc[0] + anchor.getWidth() - width;
        pos[1] = above ? anchorLoc[1] - height : anchorLoc[1] + anchorHeight;
        return pos;
    }
}
