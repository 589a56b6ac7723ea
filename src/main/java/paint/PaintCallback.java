package paint;

import com.pelvovik.model.AnimPaint;

/** Told which paint (handwriting) effect was picked; null takes the paint off. */
public interface PaintCallback {

    void onPaintPicked(AnimPaint paint);
}
