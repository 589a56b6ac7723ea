/*
 * Lets the user pick how a replaceable template media slot is locked, from four radio choices
 * shown beside an anchor view while the activity window is dimmed. show closes any open popup,
 * relabels the choices for one theme id and checks the button for the media's current locking
 * type. Only after that does it attach the listeners. Picking a choice closes the popup and
 * reports the LockingType together with the caller's position. The popup field tracks the one open
 * popup, and dismissPopup clears it.
 */
package vh;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.pelvovik.R;
import com.pelvovik.model.template.LockingType;
import com.pelvovik.model.template.ReplaceMedia;
import com.vecore.base.lib.utils.CoreUtils;

import app.media.PopupLocator;

public class LockingLimitPopup {

    public interface LockingListener {
        void onLockingSelected(LockingType type, int position);
    }

    private PopupWindow popup;

    /**
     * Ignores unchecking events, so only a button that becomes checked is reported.
     */
    private void onNoneImageChecked(LockingListener l, int position, CompoundButton cb, boolean isChecked) {
        if (isChecked) {
            dismissPopup();
            l.onLockingSelected(LockingType.LockingNone, position);
        }
    }

    private void onNoneVideoChecked(LockingListener l, int position, CompoundButton cb, boolean isChecked) {
        if (isChecked) {
            dismissPopup();
            l.onLockingSelected(LockingType.LockingNone_video, position);
        }
    }

    /**
     * Same pattern as the other handlers: close the popup, then report the LockingType tied to
     * this button.
     */
    private void onImageChecked(LockingListener l, int position, CompoundButton cb, boolean isChecked) {
        if (isChecked) {
            dismissPopup();
            l.onLockingSelected(LockingType.LockingImage, position);
        }
    }

    private void onVideoChecked(LockingListener l, int position, CompoundButton cb, boolean isChecked) {
        if (isChecked) {
            dismissPopup();
            l.onLockingSelected(LockingType.LockingVideo, position);
        }
    }

    /**
     * Resets the activity window to full opacity after the 0.6 dimming applied in show.
     */
    private static void resetWindowAlpha(Activity ac) {
        Window wd = ac.getWindow();
        WindowManager.LayoutParams para = wd.getAttributes();
        para.alpha = 1.0f;
        wd.setAttributes(para);
    }

    public void dismissPopup() {
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
    }

    public void show(Activity context, View btn, ReplaceMedia replaceMedia, String themeId,
                     LockingListener l, int position) {
        // Closing first keeps at most one popup open, even when the anchor turns out to be null.
        dismissPopup();
        if (btn == null) {
            return;
        }
        View v = LayoutInflater.from(context).inflate(R.layout.popup_limit, null);
        popup = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setClippingEnabled(false);

        RadioButton rbNoneImage = v.findViewById(R.id.rb_none_picture);
        RadioButton rbNoneVideo = v.findViewById(R.id.rb_none_video);
        RadioButton rbImage = v.findViewById(R.id.rb_picture);
        RadioButton rbVideo = v.findViewById(R.id.rb_video);
        // For this theme id the none, image and video choices get the cycle, opening title and end
        // credits labels, and the none-video choice is hidden. Calling equals on the literal
        // tolerates a null themeId.
        if ("templateapi_theme".equals(themeId)) {
            rbNoneImage.setText(context.getString(R.string.vemultitrack_cycle));
            rbImage.setText(context.getString(R.string.vemultitrack_opening_title));
            rbVideo.setText(context.getString(R.string.vemultitrack_end_credits));
            rbNoneVideo.setVisibility(View.GONE);
        }

        // Any type other than image, video or none-video, including LockingNone or a null result,
        // falls to the none-image button; replaceMedia itself must not be null.
        if (replaceMedia.getLockingType() == LockingType.LockingImage) {
            rbImage.setChecked(true);
        } else if (replaceMedia.getLockingType() == LockingType.LockingVideo) {
            rbVideo.setChecked(true);
        } else if (replaceMedia.getLockingType() == LockingType.LockingNone_video) {
            rbNoneVideo.setChecked(true);
        } else {
            rbNoneImage.setChecked(true);
        }

        // Listeners go on after the initial check, so seeding the current type does not fire a
        // selection callback.
        rbNoneImage.setOnCheckedChangeListener((cb, isChecked) -> onNoneImageChecked(l, position, cb, isChecked));
        rbNoneVideo.setOnCheckedChangeListener((cb, isChecked) -> onNoneVideoChecked(l, position, cb, isChecked));
        rbImage.setOnCheckedChangeListener((cb, isChecked) -> onImageChecked(l, position, cb, isChecked));
        rbVideo.setOnCheckedChangeListener((cb, isChecked) -> onVideoChecked(l, position, cb, isChecked));

        popup.setAnimationStyle(R.style.vemultitrack_popup);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popup.setBackgroundDrawable(dw);

        Window wd = context.getWindow();
        WindowManager.LayoutParams params = wd.getAttributes();
        params.alpha = 0.6f;
        wd.setAttributes(params);

        popup.setOnDismissListener(() -> resetWindowAlpha(context));
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);

        // The final position is 20 raw pixels right of and 20 dp above the location PopupLocator
        // computes for this view.
        int[] loc = PopupLocator.calculatePopWindowPos(btn, v);
        loc[0] += 20;
        loc[1] -= CoreUtils.dip2px(context, 20);

        popup.showAtLocation(btn, Gravity.TOP | Gravity.START, loc[0], loc[1]);
    }
}
