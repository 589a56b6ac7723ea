package com.pelvovik.activity;

import android.app.Activity;
import android.content.Intent;

import com.pelvovik.R;
import com.vecore.models.Scene;

import java.util.ArrayList;

/**
 * The editor on large screens (UIConfiguration.isPad()); it edits like EditActivity, on the full
 * multi-track layout.
 */
public class PadEditActivity extends AbstractEditActivity {

    /**
     * Same extras as {@link AbstractEditActivity#startEditFromList}: isExampleExport is the example
     * export flag, requestCode the request code of the caller.
     */
    public static void startEdit(Activity activity, boolean isExampleExport, ArrayList<Scene> list, int requestCode) {
        Intent intent = new Intent(activity, PadEditActivity.class);
        intent.putParcelableArrayListExtra("intent_extra_scene", list);
        intent.putExtra("example_import", false);
        intent.putExtra("example_export", isExampleExport);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    /** The user touched the timeline or its menus: the timeline's hint goes. */
    void onUserAction() {
        hideTip();
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_pro_edit;
    }
}
