/*
 * Starts an export from an ExportInfo and reports its progress and duration.
 */
package app.edit.callback;

import com.pelvovik.model.ExportInfo;

public interface ExportController {
    void startExport(ExportInfo info);

    float getProgress();

    int getDuration();

    void onHide();
}
