/*
 * Collects the keyframes of one property together with its evaluator and builds AnimatableValue
 * objects from them. The static factories supply linear interpolation for points, floats, ints and
 * ScaleValue pairs. Keyframes must be added in rising progress order, because the lookup walks the
 * list from the start.
 */
package app.transform;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import app.value.ScaleValue;

/** The keyframes of one transform property, as settings hold them; each layer animates its own copy. */
public class Keyframes<K, A> {

    private final List<AnimatableValue.Keyframe<K>> keyframes = new ArrayList<>();
    private final AnimatableValue.Evaluator<K, A> evaluator;

    public Keyframes(AnimatableValue.Evaluator<K, A> evaluator) {
        this.evaluator = evaluator;
    }

    /** Adds a keyframe; they are added in the order of their progress. */
    public Keyframes<K, A> add(float progress, K value) {
        keyframes.add(new AnimatableValue.Keyframe<>(progress, value));
        return this;
    }

    public AnimatableValue<K, A> createAnimation() {
        // Each animation receives this same list rather than a copy, so keyframes added later also
        // appear in animations already built.
        return new AnimatableValue<>(keyframes, evaluator);
    }

    public static Keyframes<PointF, PointF> points() {
        return new Keyframes<>((a, b, f) -> new PointF(a.x + (b.x - a.x) * f, a.y + (b.y - a.y) * f));
    }

    public static Keyframes<Float, Float> floats() {
        return new Keyframes<>((a, b, f) -> a + (b - a) * f);
    }

    public static Keyframes<Integer, Integer> ints() {
        // Rounds the interpolated value: from 0 to 3 at fraction 0.5 gives 1.5f, which rounds to
        // 2.
        return new Keyframes<>((a, b, f) -> Math.round(a + (b - a) * f));
    }

    public static Keyframes<ScaleValue, ScaleValue> scales() {
        return new Keyframes<>((a, b, f) -> new ScaleValue(a.getScaleX() + (b.getScaleX() - a.getScaleX()) * f,
                a.getScaleY() + (b.getScaleY() - a.getScaleY()) * f));
    }
}
