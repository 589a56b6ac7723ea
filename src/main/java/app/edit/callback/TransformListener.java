/*
 * Receives transformed points with their original locations and a logical width, or a failure
 * message.
 */
package app.edit.callback;

import android.graphics.PointF;

public interface TransformListener {
    void onTransformed(PointF[] source, PointF[] oriLocations, float logicWidth);

    void onFail(String toast);
}
