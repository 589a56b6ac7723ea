/*
 * Receives the storage-permission result and, only when it is granted, starts the APK download
 * through the manager, activity and version data held by the listener.
 */
package app.upgrade;

import io.reactivex.functions.Consumer;

class DownloadPermissionCallback implements Consumer<Boolean> {
    final UpgradeDialogListener listener;


    DownloadPermissionCallback(final UpgradeDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void accept(Boolean aBoolean) throws Exception {
        if (aBoolean) {
            listener.upgradeManager.startDownload(listener.activity, listener.detailData);
        }
    }
};
