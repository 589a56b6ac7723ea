package cache;

import android.content.Context;
import android.graphics.Canvas;

import com.dalmeren.material.DrawUnitScene;
import com.valnero.animation.common.TransAnimate;

/**
 * The two scenes of an animation video's scene change: the previous one held at its last moment,
 * the next one at the play position.
 */
public class SceneTransitionDrawer implements TransAnimate.SceneDrawer {
    private final DrawUnitScene previous;
    private final DrawUnitScene next;
    private final long positionUs;

    public SceneTransitionDrawer(DrawUnitScene previous, DrawUnitScene next, long positionUs) {
        this.previous = previous;
        this.next = next;
        this.positionUs = positionUs;
    }

    @Override
    public void drawPrevious(Context context, Canvas canvas) {
        previous.draw(context, canvas, Math.min(positionUs, Math.max(previous.getBeginTimeUs(), previous.getEndTimeUs() - 1)));
    }

    @Override
    public void drawNext(Context context, Canvas canvas) {
        next.draw(context, canvas, positionUs);
    }
}
