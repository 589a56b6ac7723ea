/*
 * Gives a track view and its clip and drag-view rectangles, and controls dragging: reset it,
 * enable it, and ask whether it is in progress.
 */
package app.edit.callback;

import android.graphics.RectF;

import com.pelvovik.ui.TrackView;

public interface TrackPanel {

    RectF getClipRect();

    RectF getEditDragViewRectF();

    TrackView getTrackView();

    void resetDrag();

    void setDragEnabled(boolean b);

    boolean isDragging();
}
