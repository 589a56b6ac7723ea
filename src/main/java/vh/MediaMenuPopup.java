/*
 * Shows a five-action menu (replace, crop, record, text, volume) beside an anchor view and
 * forwards the chosen action to a listener. Text and volume are enabled only when show's flags
 * allow them. Each action handler calls the listener first, then closes the popup and clears the
 * field. The activity window is not dimmed while this menu is open.
 */
package vh;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.pelvovik.R;
import com.vecore.base.lib.utils.CoreUtils;

import app.media.PopupLocator;

public class MediaMenuPopup {

    public interface MediaMenuListener {
        void onReplace();
        void onCrop();
        void onRecord();
        void onText();
        void onVolume();
    }

    /**
     * Null when no menu is open; isPopupShowing and dismissPopup both handle that case.
     */
    private PopupWindow popup;

    /**
     * The listener runs while the menu is still showing; the popup is closed and cleared only
     * afterwards.
     */
    private void onReplaceClick(MediaMenuListener l, View v) {
        l.onReplace();
        popup.dismiss();
        popup = null;
    }

    private void onCropClick(MediaMenuListener l, View v) {
        l.onCrop();
        popup.dismiss();
        popup = null;
    }

    private void onRecordClick(MediaMenuListener l, View v) {
        l.onRecord();
        popup.dismiss();
        popup = null;
    }

    private void onTextClick(MediaMenuListener l, View v) {
        l.onText();
        popup.dismiss();
        popup = null;
    }

    private void onVolumeClick(MediaMenuListener l, View v) {
        l.onVolume();
        popup.dismiss();
        popup = null;
    }

    public void dismissPopup() {
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
    }

    /**
     * Returns false both when no menu was created and when one exists but is no longer showing.
     */
    public boolean isPopupShowing() {
        return popup != null && popup.isShowing();
    }

    public void show(Context context, View btn, boolean isVideo,
                     boolean showText, MediaMenuListener l) {
        dismissPopup();
        if (btn==null){
            return;
        }
        View v = LayoutInflater.from(context).inflate(R.layout.popup_use_menu, null);
        // Built without the focusable flag; setFocusable below turns focus on before the popup is
        // shown.
        popup = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        v.findViewById(R.id.btn_replace).setOnClickListener(v1 -> onReplaceClick(l, v1));
        v.findViewById(R.id.btn_crop).setOnClickListener(v1 -> onCropClick(l, v1));
        v.findViewById(R.id.btn_recorder).setEnabled(true);
        v.findViewById(R.id.btn_recorder).setOnClickListener(v1 -> onRecordClick(l, v1));
        // When text is off, the button is disabled and gets no click listener at all.
        if (showText) {
            v.findViewById(R.id.btn_text).setEnabled(true);
            v.findViewById(R.id.btn_text).setOnClickListener(v1 -> onTextClick(l, v1));
        } else {
            v.findViewById(R.id.btn_text).setEnabled(false);
        }
        // For video, the volume button keeps its layout-defined enabled state and only gains a
        // listener; otherwise it is disabled.
        if (isVideo) {
            v.findViewById(R.id.btn_volume).setOnClickListener(v1 -> onVolumeClick(l, v1));
        } else {
            v.findViewById(R.id.btn_volume).setEnabled(false);
        }

        popup.setAnimationStyle(R.style.vemultitrack_popup);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popup.setBackgroundDrawable(dw);
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);

        int[] loc = PopupLocator.calculatePopWindowPos(btn, v);
        // Only the vertical position is adjusted, 6 dp upward; x is used as computed.
        loc[1] -= CoreUtils.dip2px(context, 6);

        popup.showAtLocation(btn, Gravity.TOP | Gravity.START, loc[0], loc[1]);
    }
}
