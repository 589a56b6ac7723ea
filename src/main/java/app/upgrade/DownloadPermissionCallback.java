package app.upgrade;

import functions.ResultConsumer;

class DownloadPermissionCallback implements ResultConsumer<Boolean> {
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
