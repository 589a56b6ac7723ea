/*
 * Handles the upgrade dialog's buttons after dismissing it. Confirming requests storage read and
 * write permission and passes the result to DownloadPermissionCallback, which reads this object's
 * three fields. Declining stores the offered version code and, for a mandatory version, first
 * posts an exit-app event.
 */
package app.upgrade;

import android.Manifest;
import android.app.Dialog;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.component.UpgradeDialog;
import com.dalmeren.data.LocalData;
import com.dalmeren.data.MessageEvent;
import com.tbruyelle.rxpermissions2.RxPermissions;

import app.account.DetailData;

import org.greenrobot.eventbus.EventBus;

class UpgradeDialogListener implements UpgradeDialog.OnCloseListener {
    final UpgradeManager upgradeManager;
    final  BaseActivity activity;
    final DetailData detailData;

    UpgradeDialogListener(UpgradeManager upgradeManager, BaseActivity activity, DetailData detailData) {

        this.upgradeManager = upgradeManager;
        this.activity = activity;
        this.detailData = detailData;
    }

    @Override
    public void onClick(Dialog dialog, boolean cofirm) {
        dialog.dismiss();
        if (cofirm) {
            new RxPermissions(activity)
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .subscribe(new DownloadPermissionCallback(this));
        } else {
            if (detailData.isNecessary()) {
                EventBus.getDefault().post(new MessageEvent(MessageEvent.EXIT_APP));
            }
            // Runs for both optional and mandatory versions. The silent path of checkUpgrade
            // compares the stored upgrade value with the server's version code to decide whether
            // to show the dialog again.
            LocalData.get().saveUpgrade(detailData.getVersionCode());
        }


    }
}
