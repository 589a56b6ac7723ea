/*
 * Shows a two-entry popup under an anchor view and passes each tap to the listener after closing
 * the popup. Each time the popup is dismissed, the activity window's alpha is animated between 0.8
 * and 1, and shared fields make the direction alternate from one dismissal to the next. show must
 * run before restoreWindowAlpha, because the animator is created in show.
 */
package app.edit.ui;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelvovik.R;
import com.vecore.base.lib.utils.CoreUtils;

import app.media.FloatAnimator;

public class CameraPopupMenu {
    private Activity activity;

    private FloatAnimator animator;
    private float scale = 1.0f;
    /**
     * While false, the next animation lowers the alpha. It flips after every finished animation.
     */
    private boolean reversed = false;
    private OnMenuClickListener listener;

    public CameraPopupMenu(@NonNull Activity activity, @NonNull OnMenuClickListener listener) {

        this.activity = activity;
        this.listener = listener;

    }

    /**
     * Writes the alpha back into the window attributes and sets the dim-behind flag again on every
     * call.
     */
    private void setWindowAlpha(float alpha) {
        //设置显示器不透明度
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Dismisses before notifying, so the popup is already closed when the listener reacts.
     */
    private void onPhotoClicked(PopupWindow window, View v) {
        window.dismiss();
        listener.onCameraClick();
    }

    private void onVideoClicked(PopupWindow window, View v) {
        window.dismiss();
        listener.onSystemAlbumClick();
    }

    public void show(View v) {
        // Each show makes a new animator, so a dismissal always drives the animator of the latest
        // popup.
        animator = new FloatAnimator();
        // 加载视图
        View view = LayoutInflater.from(activity).inflate(R.layout.camera_popup, null);
        final PopupWindow popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        TextView tvPhoto = view.findViewById(R.id.tvPhoto);
        TextView tvVideo = view.findViewById(R.id.tvVideo);

        tvPhoto.setOnClickListener(it -> onPhotoClicked(popupWindow, it));
        tvVideo.setOnClickListener(it -> onVideoClicked(popupWindow, it));

        popupWindow.setTouchable(true); // 设置窗口可触摸
        popupWindow.setOutsideTouchable(true);
        // A background is set so that touches outside the popup can close it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //设置窗口显示位置
        int dip = -CoreUtils.dpToPixel(25f);
        // Offsets the popup 25 dp to the left of the anchor's left edge and 10 px below it.
        popupWindow.showAsDropDown(v, dip, 10);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                restoreWindowAlpha();
            }
        });


    }

    public void restoreWindowAlpha() {
        animator.animate(0.8f, 1f, 500L);
        animator.setUpdateListener(new FloatAnimator.UpdateListener() {
            @Override
            public void onUpdate(float value) {
                // The value runs from 0.8 to 1. With the flag false, alpha is 1.8 minus the value,
                // so it falls from 1.0 to 0.8. With the flag true, the value is used as is, so
                // alpha rises from 0.8 back to 1.0.
                scale = reversed ? value : 1.8f - value;
                setWindowAlpha(scale);
            }
        });

        animator.setEndListener(new FloatAnimator.EndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                reversed = !reversed;
            }
        });
        animator.start();
    }

    /** The popup's two entries: pick from the system album, or shoot with the camera. */
    public interface OnMenuClickListener {
        void onSystemAlbumClick();

        void onCameraClick();
    }
}
