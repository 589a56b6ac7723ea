package app.multitrack.draft;

import com.pelvovik.api.IShortVideoInfo;

import java.util.ArrayList;

/**
 * Receives draft list screen events: loading state, messages, fetched backups and refresh
 * requests.
 */
public interface DraftListListener {
    /**
     * Loading state changed
     *
     * @param loading loading
     */
    public void onLoadingChanged(boolean loading);

    /**
     * Message
     *
     * @param msg msg
     */
    public void onMessage(String msg);

    /**
     * List of backups
     *
     * @param backupList backupList
     */
    public void onBackupList(ArrayList<IShortVideoInfo> backupList);

    /**
     * Request refresh
     */
    public void onRefresh();
}
