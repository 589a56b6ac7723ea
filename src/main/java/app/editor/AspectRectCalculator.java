/*
 * Computes a normalized (0 to 1) rectangle of the given aspect ratio inside the container, filling
 * 90% of whichever side limits it.
 */
package app.editor;

import android.graphics.RectF;
import android.view.ViewGroup;

public class AspectRectCalculator {
    public static RectF computeRect(ViewGroup editPageContainer, float aspect) {
        float currentAspect = 1.0f * editPageContainer.getWidth() / editPageContainer.getHeight();
        //容器比目标比例更宽时左右留边，否则上下留边
        if (currentAspect > aspect) {
            // E.g. container aspect 2.0, target 1.0: shrink 0.45, so x runs 0.275 to 0.725.
            float shrink = 0.9f * aspect / currentAspect;
            return new RectF((1 - shrink) / 2, 0.05f, (1 + shrink) / 2, 0.95f);
        } else {
            float shrink = 0.9f / aspect * currentAspect;
            return new RectF(0.05f, (1 - shrink) / 2, 0.95f, (1 + shrink) / 2);
        }
    }
}
