/*
 * Checks that an AnimatedTransform built from keyframed settings moves its anchor onto its
 * animated position and reports in-between values at a progress. Each test builds fresh settings,
 * sets a progress, then reads either the matrix or the state.
 */
package app.transform;

import static org.junit.Assert.assertEquals;

import android.graphics.Matrix;
import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.model.TransformSettings;
import app.value.ScaleValue;

/** A layer's animated transform: the matrix its values make and the state at a progress. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AnimatedTransformTest {

    /**
     * The anchor is fixed at (50,50) and the position runs from (0,0) at progress 0 to (100,100)
     * at 1. Scale holds at 2 and the single float keyframe at 0, while the int track runs from 0
     * to 100.
     */
    private static TransformSettings settings() {
        return new TransformSettings(
                Keyframes.points().add(0f, new PointF(50, 50)),
                Keyframes.points().add(0f, new PointF(0, 0)).add(1f, new PointF(100, 100)),
                Keyframes.scales().add(0f, new ScaleValue(2, 2)),
                Keyframes.floats().add(0f, 0f),
                Keyframes.ints().add(0f, 0).add(1f, 100));
    }

    @Test
    public void theAnchorLandsOnThePosition() {
        AnimatedTransform transform = new AnimatedTransform(settings());
        int[] changes = new int[1];
        transform.addListener(() -> changes[0]++);
        // At progress 1 the position is (100,100), so mapping the anchor point (50,50) through the
        // matrix must land there.
        transform.setProgress(1f);
        Matrix matrix = transform.getMatrix();
        float[] point = {50, 50};
        matrix.mapPoints(point);
        assertEquals(100f, point[0], 0.01f);
        assertEquals(100f, point[1], 0.01f);
        assertEquals(5, changes[0]); // each of the five animations tells of its new progress
    }

    @Test
    public void theStateAtHalfwayIsBetweenTheKeyframes() {
        AnimatedTransform transform = new AnimatedTransform(settings());
        // Halfway gives position (50,50) and an unchanged scale of 2. The int track is at 50,
        // which the state reports as an opacity of 0.5.
        transform.setProgress(0.5f);
        HostUtils state = transform.getTransformState();
        assertEquals(50f, state.positionX, 0.01f);
        assertEquals(2f, state.scaleX, 0.01f);
        assertEquals(0.5f, state.opacity, 0.01f);
    }
}
