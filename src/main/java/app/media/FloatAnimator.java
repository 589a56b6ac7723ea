/*
 * Wraps one ValueAnimator at a time; animate() replaces it. The update and end listeners are read
 * from fields when the events fire, so they can be set before or after animate(). start() and
 * cancel() do nothing until animate() has run.
 */
package app.media;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

/**
 * A float animation from one value to another: animate() sets it up, the listeners hear each
 * value and the end, start() runs it.
 */
public class FloatAnimator {

    public interface UpdateListener {
        void onUpdate(float value);
    }

    public interface EndListener {
        void onAnimationEnd(Animator animation);
    }

    private ValueAnimator animator;
    private UpdateListener updateListener;
    private EndListener endListener;

    public void animate(float from, float to, long durationMs) {
        if (animator != null) {
            // Cancelling the old animator makes it report its end, so the end listener may hear
            // that before the new animator exists.
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(durationMs);
        animator.addUpdateListener(a -> {
            if (updateListener != null) {
                // ofFloat yields boxed Float values, so the cast holds; the listener sees from at
                // the start and to at the end.
                updateListener.onUpdate((Float) a.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (endListener != null) {
                    endListener.onAnimationEnd(animation);
                }
            }
        });
    }

    public void setUpdateListener(UpdateListener listener) {
        this.updateListener = listener;
    }

    public void setEndListener(EndListener listener) {
        this.endListener = listener;
    }

    public void start() {
        if (animator != null) {
            animator.start();
        }
    }

    public void cancel() {
        if (animator != null) {
            animator.cancel();
        }
    }
}
