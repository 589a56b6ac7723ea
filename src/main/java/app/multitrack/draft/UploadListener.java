package app.multitrack.draft;

import com.pelvovik.api.IShortVideoInfo;

import java.util.ArrayList;

/**
 * Progress is the uploaded bytes over the total, capped at 1. onUploadFile and onUploadList are
 * called straight from the pool's end step; the other callbacks are posted through the uploader's
 * Handler.
 */
public interface UploadListener {
    /**
     * Progress callback
     *
     * @param progress Progress
     */
    void onProgress(float progress);

    /**
     * Error callback
     *
     * @param status    Status
     * @param subStatus Error code
     * @param errorMsg  Exception message
     */
    void onUploadFail(int status, int subStatus, String errorMsg);

    /**
     * Request file callback
     *
     * @param path  Path to the zipped draft
     * @param cover Path to the cover
     */
    void onUploadFile(String path,String cover);

    /**
     * List of backups
     *
     * @param backupList backupList
     */
    void onUploadList(ArrayList<IShortVideoInfo> backupList);

    /**
     * Upload successful
     *
     * @param status status
     * @param ubid   ubid
     */
    void onUploadSuccess(int status, String ubid);
}
