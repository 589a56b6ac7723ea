package paint;

import com.pelvovik.model.AnimInfo;

/** Told that an animation changed, or that its paint effect is to be edited. */
public interface AnimChangeListener {

    void onPaintEdit(AnimInfo info);

    default void onAnimChanged(AnimInfo info) {
    }
}
