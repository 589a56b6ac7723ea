/*
 * Callback for handing over a selected short video and signalling that selection is finished.
 */
package app.multitrack.draft;

import com.pelvovik.model.ShortVideoInfoImp;

public interface ShortVideoCallback {
    void onShortVideoSelected(ShortVideoInfoImp videoInfo);
    void onFinish();
}
