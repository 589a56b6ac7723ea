package scenes;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;

import com.vecore.models.MediaObject;
import com.vecore.models.Scene;
import com.vecore.utils.MiscUtils;

/**
 * Lays a scene's media out again when the frame's proportion changes: each media is shown whole,
 * at its own width over height (turned a quarter when its angle is 90 or 270), centred in the frame.
 */
public class DragListener {

    /** Fits every media of scene into a frame of aspectRatio (width over height). */
    public void fitScene(Context context, Scene scene, float aspectRatio) {
        if (scene == null || aspectRatio <= 0) {
            return;
        }
        final int frameHeight = 10000;
        final int frameWidth = Math.round(frameHeight * aspectRatio);
        for (MediaObject media : scene.getAllMedia()) {
            if (media.getWidth() <= 0 || media.getHeight() <= 0) {
                continue;
            }
            int angle = ((media.getShowAngle() % 360) + 360) % 360;
            float ratio = angle == 90 || angle == 270
                    ? media.getHeight() / (float) media.getWidth()
                    : media.getWidth() / (float) media.getHeight();
            Rect rect = new Rect();
            MiscUtils.fixShowRect(ratio, frameWidth, frameHeight, rect);
            media.setShowRectF(new RectF(rect.left / (float) frameWidth, rect.top / (float) frameHeight,
                    rect.right / (float) frameWidth, rect.bottom / (float) frameHeight));
        }
    }
}
