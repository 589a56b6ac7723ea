/*
 * Contract for an editable overlay that can be shown, hidden, scaled, played and stepped through
 * by index. It supports undo, redo, commit and touch input through a GlTouchView.
 */
package camera.effect;

import android.view.MotionEvent;

import com.pelvovik.ui.GlTouchView;

import listener.BaseListener;

public interface EffectOverlay extends BaseListener {
    void reset();

    void show();

    void hide();

    void setScale(double s);

    void undo();

    void redo();

    boolean isEditable();

    void commit();

    int getIndex();

    int getCount();

    void clear();

    GlTouchView getTouchView();

    boolean onTouchEvent(MotionEvent event);

    void play();

    void setIndex(int i);

    void onCancel();

    void onComplete();

    void onDelete();

    void setDuration(int i);
}
