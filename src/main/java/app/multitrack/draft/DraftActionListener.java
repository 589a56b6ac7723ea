/*
 * Callbacks for opening, dismissing and updating a draft; an update also carries an upload flag.
 */
package app.multitrack.draft;

import com.pelvovik.api.IShortVideoInfo;

public interface DraftActionListener {
    public void onDraftOpen(IShortVideoInfo shortVideoInfo);
    public void onDraftDismiss();

    void onDraftUpdate(IShortVideoInfo shortVideoInfo, boolean upload);
}
