package com.pelvovik.activity;

import android.view.View;

import com.pelvovik.R;
import com.vecore.VirtualVideo;
import com.vecore.listener.ExportListener;

/**
 * Ends a trim: if the export succeeded, the cropped file is added as the word's voice clip; in
 * every case the trim container is hidden.
 */
class TrimExportListener implements ExportListener {
    final TrimMusicListener listener;

    TrimExportListener(TrimMusicListener listener) {
        this.listener = listener;
    }

    @Override
    public void onExportStart() {

    }

    @Override
    public boolean onExporting(int i, int i1) {
        return true;
    }

    @Override
    public void onExportEnd(int result, int errorCode, String errorMsg) {
        TrimMusicListener l = listener;
        // Reads cropAudioPath from the activity, set by TrimMusicListener just before the export.
        if (result >= VirtualVideo.RESULT_SUCCESS) {
            l.activity.addTtsSound(l.id,l.activity.cropAudioPath,l.item);
        }
        l.activity.findView(R.id.fl_crop_music).setVisibility(View.GONE);
    }
}
