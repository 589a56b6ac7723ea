package app.transform;

import java.util.ArrayList;
import java.util.List;

/**
 * One animated property: its keyframes (K values at progress points 0..1, in order) and how a
 * value between two of them is worked out (A). Before the first and after the last keyframe the
 * value holds; listeners hear of each change of progress.
 */
public class AnimatableValue<K, A> {

    /** The value at fraction (0..1) of the way from start to end. */
    public interface Evaluator<K, A> {
        A evaluate(K start, K end, float fraction);
    }

    public static final class Keyframe<K> {
        public final float progress;
        public final K value;

        public Keyframe(float progress, K value) {
            this.progress = progress;
            this.value = value;
        }
    }

    private final List<Keyframe<K>> keyframes;
    private final Evaluator<K, A> evaluator;
    private final List<LayerPositionInfo> listeners = new ArrayList<>();
    private float progress;

    public AnimatableValue(List<Keyframe<K>> keyframes, Evaluator<K, A> evaluator) {
        this.keyframes = keyframes;
        this.evaluator = evaluator;
    }

    public void addUpdateListener(LayerPositionInfo listener) {
        listeners.add(listener);
    }

    public void setProgress(float progress) {
        progress = Math.max(0f, Math.min(1f, progress));
        if (progress == this.progress) {
            return;
        }
        this.progress = progress;
        for (LayerPositionInfo listener : listeners) {
            listener.onValueChanged();
        }
    }

    public float getProgress() {
        return progress;
    }

    public A getValue() {
        Keyframe<K> first = keyframes.get(0);
        if (keyframes.size() == 1 || progress <= first.progress) {
            return evaluator.evaluate(first.value, first.value, 0f);
        }
        for (int i = 1; i < keyframes.size(); i++) {
            Keyframe<K> end = keyframes.get(i);
            if (progress < end.progress) {
                Keyframe<K> start = keyframes.get(i - 1);
                float fraction = (progress - start.progress) / (end.progress - start.progress);
                return evaluator.evaluate(start.value, end.value, fraction);
            }
        }
        Keyframe<K> last = keyframes.get(keyframes.size() - 1);
        return evaluator.evaluate(last.value, last.value, 0f);
    }
}
