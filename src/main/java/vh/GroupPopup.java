/*
 * Shows a single-button popup beside an anchor view and reports a caller-supplied code when that
 * button is pressed. The popup field holds the one open popup. show and the button handler both go
 * through dismissPopup, which closes and clears it. Every dismissal also restores the dimmed
 * activity window through the dismiss listener.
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
import android.widget.PopupWindow;

import com.pelvovik.R;
import com.vecore.base.lib.utils.CoreUtils;

import app.media.PopupLocator;

public class GroupPopup {

    public interface GroupActionListener {
        void onSelect(int action);
    }

    private PopupWindow popup;

    /**
     * Closes the popup first, then reports the mediaObjectType captured by show as the selected
     * action.
     */
    private void onCancelClick(GroupActionListener l, int mediaObjectType, View v) {
        dismissPopup();
        l.onSelect(mediaObjectType);
    }

    private static void resetWindowAlpha(Activity ac) {
        Window wd = ac.getWindow();
        WindowManager.LayoutParams para = wd.getAttributes();
        para.alpha = 1.0f;
        wd.setAttributes(para);
    }

    /**
     * Does nothing when no popup is open; otherwise the dismiss listener also resets the window
     * alpha.
     */
    public void dismissPopup() {
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
    }

    public void show(Activity context, View btn, GroupActionListener l, int mediaObjectType) {
        // Any earlier popup is closed first, so a null anchor still leaves nothing showing.
        dismissPopup();
        if (btn == null) {
            return;
        }
        View v = LayoutInflater.from(context).inflate(R.layout.popup_group, null);
        popup = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Lets the popup extend past the screen edges instead of being pushed back inside them.
        popup.setClippingEnabled(false);

        v.findViewById(R.id.btn_cancel).setOnClickListener(v1 -> onCancelClick(l, mediaObjectType, v1));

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

        int[] loc = PopupLocator.calculatePopWindowPos(btn, v);
        // The horizontal nudge is 20 raw pixels, while the vertical one is 20 dp converted to
        // pixels.
        loc[0] += 20;
        loc[1] -= CoreUtils.dip2px(context, 20);

        popup.showAtLocation(btn, Gravity.TOP | Gravity.START, loc[0], loc[1]);
    }
}
