/*
 * Maps edit items to numeric level type codes with matching labels. It also shows a two-choice
 * popup under a track item asking whether the setting applies to this item's kind only or to all
 * tracks. levelTypeOf gives the code, and labelFor turns it into the text of the first checkbox.
 * show seeds the checked box from the listener's getType and reports a click through
 * onTypeChanged.
 */
package vh;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import com.pelvovik.R;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.ParticleInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.doodle.DoodleInfo;

public class LevelTypePopup {

    /**
     * getType returning true means the self-only choice is current; onTypeChanged receives true
     * for self-only and false for all tracks.
     */
    public interface LevelTypeListener {
        void onTypeChanged(boolean isSelf);
        boolean getType();
    }

    /**
     * Used for inflating the popup and for every string lookup, so the label methods depend on the
     * constructor having set it.
     */
    private Context context;
    /**
     * Replaced on each show; the click handlers dismiss whichever popup was created last.
     */
    private PopupWindow popup;
    private CheckBox selfCheckBox;
    private CheckBox allTrackCheckBox;
    private float scale = 1.0f;
    private boolean dirty = false;

    public LevelTypePopup(Context context) {
        this.context = context;
    }

    // Maps an item to its level type code; -1 when the item has no level type
    public static int levelTypeOf(IPip mn) {
        // Checks run top to bottom and the first match wins; a null item matches none and yields
        // -1.
        if (mn instanceof WordInfoExt || mn instanceof StickerInfo) {
            return 3;
        } else if (mn instanceof WordTemplateInfo) {
            return 3001;
        } else if (mn instanceof CollageInfo) {
            return 5;
        } else if (mn instanceof ExtEffectInfo) {
            return 6;
        } else if (mn instanceof FilterInfo) {
            return 7;
        } else if (mn instanceof DoodleInfo || mn instanceof GraffitiInfo) {
            return 12;
        } else if (mn instanceof MOInfo) {
            return 9;
        } else if (mn instanceof ParticleInfo) {
            return 16;
        }
        return -1;
    }

    /**
     * Each known code fills the R.string.vemultitrack_level_type_self format with that item's menu
     * name; for example, 7 gives the filter menu name. Any other code, including -1, fills it with
     * an empty string.
     */
    private String labelForType(int type) {
        if (type == 3) {
            return context.getString(R.string.vemultitrack_level_type_self, context.getString(R.string.vemultitrack_level_type_text));
        } else if (type == 3001) {
            return context.getString(R.string.vemultitrack_level_type_self, context.getString(R.string.edit_menu_subtitle_template));
        } else if (type == 5) {
            return context.getString(R.string.vemultitrack_level_type_self, context.getString(R.string.edit_menu_pip));
        } else if (type == 6) {
            return context.getString(R.string.vemultitrack_level_type_self, context.getString(R.string.edit_menu_effect));
        } else if (type == 7) {
            return context.getString(R.string.vemultitrack_level_type_self, context.getString(R.string.edit_menu_filter));
        } else if (type == 12) {
            return context.getString(R.string.vemultitrack_level_type_self, context.getString(R.string.edit_menu_doodle));
        } else if (type == 9) {
            return context.getString(R.string.vemultitrack_level_type_self, context.getString(R.string.edit_menu_mosaic));
        } else if (type == 16) {
            return context.getString(R.string.vemultitrack_level_type_self, context.getString(R.string.edit_menu_particle));
        }
        return context.getString(R.string.vemultitrack_level_type_self, "");
    }

    public String labelFor(int type, IPip mn) {
        // Code 12 covers two item classes, so the item itself picks the name. GraffitiInfo gets
        // the edit_menu_doodle string; anything else, such as DoodleInfo or null, gets
        // vemultitrack_doodle.
        if (type == 12) {
            return context.getString(R.string.vemultitrack_level_type_self,
                    context.getString(mn instanceof GraffitiInfo ? R.string.edit_menu_doodle : R.string.vemultitrack_doodle));
        }
        return labelForType(type);
    }

    /**
     * Dismisses before notifying, so the listener is called with the popup already closed.
     */
    private void onSelfClick(LevelTypeListener l, View v) {
        popup.dismiss();
        l.onTypeChanged(true);
    }

    private void onAllTrackClick(LevelTypeListener l, View v) {
        popup.dismiss();
        l.onTypeChanged(false);
    }

    private void onDismiss() {
        refresh();
    }

    public void refresh() {
    }

    public void show(View mediaItem, int type, IPip mn, LevelTypeListener l) {
        View v = LayoutInflater.from(context).inflate(R.layout.vemultitrack_level_pop_layout, null);
        selfCheckBox = v.findViewById(R.id.cbTypeSelf);
        // Clicks, not check changes, drive the callbacks, so the setChecked calls below never
        // report a type change.
        selfCheckBox.setOnClickListener(v1 -> onSelfClick(l, v1));
        allTrackCheckBox = v.findViewById(R.id.cbTypeAllTrack);
        allTrackCheckBox.setOnClickListener(v1 -> onAllTrackClick(l, v1));

        selfCheckBox.setText(labelFor(type, mn));
        // Exactly one box starts checked, chosen by the listener's current type; l must be
        // non-null here.
        if (l.getType()) {
            selfCheckBox.setChecked(true);
            allTrackCheckBox.setChecked(false);
        } else {
            selfCheckBox.setChecked(false);
            allTrackCheckBox.setChecked(true);
        }

        // Created focusable. With the transparent background and outside touch set below, tapping
        // outside dismisses it.
        popup = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setTouchable(true);
        popup.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popup.setBackgroundDrawable(dw);

        int[] pos = new int[2];
        mediaItem.getLocationInWindow(pos);
        // Drops the popup directly below the item's bottom-left corner with no offset.
        popup.showAsDropDown(mediaItem, 0, 0);
        popup.setOnDismissListener(this::onDismiss);
        dirty = false;

        refresh();
    }
}
