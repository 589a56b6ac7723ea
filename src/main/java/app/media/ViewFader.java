/*
 * Fades out a visible view half a second after the call, then leaves it invisible but still taking
 * up layout space.
 */
package app.media;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class ViewFader {
    public static void fadeOutAndHide(Context context, final View view) {
        // Visibility is checked only at call time, so a view shown during the delay still fades,
        // and a hidden one is left alone.
        if (view.getVisibility() == View.VISIBLE) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Animation anim = AnimationUtils.loadAnimation(context,
                            android.R.anim.fade_out);
                    view.clearAnimation();
                    view.setAnimation(anim);

                    view.setVisibility(View.INVISIBLE);
                }
            }, 500);
        }
    }
}
