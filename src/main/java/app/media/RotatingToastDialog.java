/*
 * Shows a dialog whose only content is an image spinning continuously, with the content raised by
 * a large bottom padding; the image resource is stored by the constructor and applied in onCreate.
 */
package app.media;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.pelvovik.R;

class RotatingToastDialog extends Dialog {

    private final int imageRes;

    public RotatingToastDialog(@NonNull Context context, int imageRes) {
        super(context, R.style.vemultitrack_alert_dialog);
        this.imageRes = imageRes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View contentView = layoutInflater.inflate(R.layout.vecommon_layout_toast, null);

        // 271dp of bottom padding pushes the spinning image up from the center of the dialog's
        // window.
        contentView.setPadding(0,0,0,com.vecore.base.lib.utils.CoreUtils.dpToPixel(271));

        setContentView(contentView);

        // The content view must be set before this lookup, or findViewById would find no image
        // view.
        ImageView logoImg = (ImageView) findViewById(R.id.imageToast);
        logoImg.setImageResource(imageRes);

        // 旋转动画
        RotateAnimation anim2 = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        // Each full turn takes 1500 ms and repeats without end about the image's center, at
        // constant speed because of the linear interpolator.
        anim2.setFillAfter(true);
        anim2.setDuration(1500);
        anim2.setRepeatCount(Animation.INFINITE);
        anim2.setInterpolator(new LinearInterpolator());

        logoImg.startAnimation(anim2);
    }
}
