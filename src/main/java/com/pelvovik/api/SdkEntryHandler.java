package com.pelvovik.api;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The export guide used when the export configuration asks for a custom one: it answers the
 * editor's export click with the "msg_export" broadcast the editor waits for (with the
 * watermark unless the user is a VIP), and the template export click with
 * "msg_export_template".
 */
public class SdkEntryHandler {

    public static final String ACTION_EXPORT = "msg_export";
    public static final String ACTION_EXPORT_TEMPLATE = "msg_export_template";
    public static final String EXTRA_WATERMARK = "msg_export_watermark";

    private static final SdkEntryHandler sInstance = new SdkEntryHandler();

    private SdkEntryHandler() {
    }

    public static SdkEntryHandler getInstance() {
        return sInstance;
    }

    public void onExportClick(Context context) {
        Intent intent = new Intent(ACTION_EXPORT);
        intent.putExtra(EXTRA_WATERMARK, !SdkEntry.isVip());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void onExportTemplateClick(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_EXPORT_TEMPLATE));
    }
}
