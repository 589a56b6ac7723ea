/*
 * Offers size-lock and angle-lock toggles for an edit view in a shorter popup anchored to a
 * button, and dims the activity window while the popup shows. Each checkbox change is applied to
 * the view immediately, not when the popup closes. Dismissing the popup resets the window alpha to
 * 1.
 */
package vh;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;

import com.pelvovik.R;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.vecore.base.lib.utils.CoreUtils;

public class DragLockPopup {

    private static void applySizeLock(EditDragMediaView dv, CompoundButton cb, boolean isChecked) {
        dv.setLockSize(isChecked);
    }

    private static void applyAngleLock(EditDragMediaView dv, CompoundButton cb, boolean isChecked) {
        dv.setLockAngle(isChecked);
    }

    /**
     * Restores the window alpha that show lowered; it is called from the popup's dismiss listener.
     */
    private static void resetWindowAlpha(Activity ac) {
        Window wd = ac.getWindow();
        WindowManager.LayoutParams para = wd.getAttributes();
        para.alpha = 1.0f;
        wd.setAttributes(para);
    }

    public void show(Activity context, View btn, EditDragMediaView dv) {
        PopupWindow popupWindow = new PopupWindow();
        View view = LayoutInflater.from(context).inflate(R.layout.popup_lock, null);
        CheckBox cbSize = view.findViewById(R.id.cb_size);
        CheckBox cbAngle = view.findViewById(R.id.cb_angle);
        // Seeding happens before the listeners are set, so it does not write anything back to the
        // view.
        cbSize.setChecked(dv.isLockSize());
        cbAngle.setChecked(dv.isLockAngle());

        cbSize.setOnCheckedChangeListener((cb, isChecked) -> applySizeLock(dv, cb, isChecked));
        cbAngle.setOnCheckedChangeListener((cb, isChecked) -> applyAngleLock(dv, cb, isChecked));

        popupWindow.setContentView(view);
        popupWindow.setWidth(CoreUtils.dip2px(context.getApplicationContext(), 140));
        popupWindow.setHeight(CoreUtils.dip2px(context.getApplicationContext(), 120));
        popupWindow.setAnimationStyle(R.style.vemultitrack_popup);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(dw);

        Window wd = context.getWindow();
        WindowManager.LayoutParams params = wd.getAttributes();
        params.alpha = 0.6f;
        // Without the dismiss listener set below, the window would stay at 60% opacity after the
        // popup closes.
        wd.setAttributes(params);

        popupWindow.setOnDismissListener(() -> resetWindowAlpha(context));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        // The top edge is placed 148 dp above the button's bottom, so the 120 dp tall popup ends
        // 28 dp above it, shifted 90 dp left of the button's left edge.
        popupWindow.showAsDropDown(btn, -CoreUtils.dip2px(context.getApplicationContext(), 90),
                -CoreUtils.dip2px(context.getApplicationContext(), 148));
    }
}
