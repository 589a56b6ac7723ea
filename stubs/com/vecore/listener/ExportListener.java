// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.listener;

/** Hears an export: its start, its progress (return false to cancel) and its end with the result and path. */
public interface ExportListener {
    void onExportStart();

    boolean onExporting(int progress, int max);

    void onExportEnd(int result, int extra, String path);
}
