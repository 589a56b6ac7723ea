/*
 * Runs the in-app upgrade flow through one process-wide instance. checkUpgrade fetches the latest
 * version and shows an UpgradeDialog when its version code is above the installed one. Confirming
 * that dialog leads, through UpgradeDialogListener and DownloadPermissionCallback, back to
 * startDownload. startDownload streams the APK on a DownloadTask while UpgradeLoadingDialog shows
 * percent progress. A successful download goes through checkInstallPermission to installApk, which
 * launches the system installer. The task's callbacks read the shared loadingDialog field, so it
 * must be assigned before the task is executed.
 */
package app.upgrade;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import io.reactivex.functions.Consumer;

import utils.AppInstallUtils;
import util.ColorParser;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.FileManager;
import com.dalmeren.component.UpgradeDialog;
import com.dalmeren.component.UpgradeLoadingDialog;
import com.dalmeren.data.LocalData;
import com.dalmeren.request.ApiObserver;
import com.dalmeren.request.ObservableDecorator;
import com.solvalin.wordsaying.request.RequestClient;
import com.tbruyelle.rxpermissions2.RxPermissions;

import app.account.DetailData;
import app.account.DetailResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpgradeManager {

    /**
     * Replaced on each startDownload call. DownloadTask's onPreExecute, onProgressUpdate and
     * onPostExecute all read this field instead of keeping their own reference.
     */
    private UpgradeLoadingDialog loadingDialog;

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static UpgradeManager instance = new UpgradeManager();

    public static UpgradeManager getInstance() {
        return instance;
    }

    private UpgradeManager() {

    }

    /**
     * On Android O and later, installing needs the request-install-packages permission, which is
     * requested if it is not already held. If it is refused, the unknown-app-sources settings
     * screen is opened and installApk is then called. Below O, installApk is called directly.
     */
    private void checkInstallPermission(BaseActivity activity, File file, boolean force) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean hasInstallPermission = activity.getPackageManager().canRequestPackageInstalls();
            if (hasInstallPermission) {
                installApk(activity, file, force);
            } else {
                new RxPermissions(activity).request("android.permission.REQUEST_INSTALL_PACKAGES").subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            installApk(activity, file, force);
                        } else {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                            installApk(activity, file, force);
                        }
                    }
                });
            }
        } else {
            installApk(activity, file, force);
        }
    }

    /**
     * The file name is the app name, then the version name, then .apk, with no separator; app name
     * MyApp and version 2.1.0 give MyApp2.1.0.apk in FileManager's resource location. The
     * mandatory flag travels into the task so installApk can end the process.
     */
    final void startDownload(BaseActivity activity, DetailData data) {
        String path = FileManager.get().getResource(AppInstallUtils.getAppName(activity) + data.getVersionName() + ".apk");
        DownloadTask task = new DownloadTask(activity, path, data.isNecessary());
        // onPreExecute runs inside execute() and shows this dialog, so it has to exist first
        loadingDialog = new UpgradeLoadingDialog(activity);
        // Cancelling the loading dialog cancels the task with interruption allowed. doInBackground
        // then returns at its next chunk, and onCancelled runs instead of onPostExecute.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                task.cancel(true);
            }
        });
        // The file URL becomes sUrl[0] in doInBackground.
        task.execute(data.getFileUrl());
    }

    private void installApk(BaseActivity activity, File file, boolean force) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Below Android N a file Uri is used. From N on, the file is shared through a FileProvider
        // whose authority is the package name plus .provider, and the installer is granted read
        // access to it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        } else {
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        activity.startActivity(intent);
        // For a mandatory update the process is terminated right after the installer is launched;
        // otherwise only this activity finishes.
        if (force) {
            System.exit(0);
        }
        activity.finish();
    }

    private void showUpgradeDialog(final BaseActivity activity, final DetailData detailData) {
        // The server's content text becomes the dialog body, with a fixed fallback text passed to
        // ColorParser.defaultIfEmpty.
        UpgradeDialog dialog = new UpgradeDialog(activity, ColorParser.defaultIfEmpty(detailData.getContent(), "发现新版本"), new UpgradeDialogListener(this, activity, detailData))
                .setPositiveButton("立即更新")
                .setNegativeButton("残忍拒绝");
        // A mandatory update leaves only the update button and disables cancelling by back press
        // or outside touch.
        if (detailData.isNecessary()) {
            dialog.setSingleButton("立即更新");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }
        dialog.show();
    }

    /**
     * silent hides the progress dialog and the up-to-date toasts, and it skips versions already
     * stored in LocalData. Example: installed code 5, server code 7 and stored code 7 means a
     * silent check shows nothing, while a manual check shows the dialog.
     */
    public void checkUpgrade(final BaseActivity activity, final boolean silent) {
        if (!silent) {
            activity.showProgressDialog();
        }
        ObservableDecorator.decorateRx2(RequestClient.getInstance().getLatestVersion())
                .subscribe(new ApiObserver<DetailResult>() {
                    @Override
                    public void onResult(DetailResult result) {
                        DetailData detailData = result.getData();
                        // A null data payload is treated the same as having no newer version.
                        if (detailData != null) {
                            if (AppInstallUtils.getVersionCode(activity) < detailData.getVersionCode()) {
                                // a silent check skips versions the user already declined
                                if (silent) {
                                    if (LocalData.get().getUpgrade() < detailData.getVersionCode()) {
                                        showUpgradeDialog(activity, detailData);
                                    }
                                } else {
                                    showUpgradeDialog(activity, detailData);
                                }
                            } else {
                                if (!silent) {
                                    Toast.makeText(activity, "当前已是最新版本", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            if (!silent) {
                                Toast.makeText(activity, "当前已是最新版本", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        // The progress dialog is dismissed here; onError only delegates to
                        // ApiObserver.
                        activity.dismissProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Downloads one APK to filePath off the main thread and holds a partial wake lock from
     * onPreExecute until onPostExecute or onCancelled. doInBackground returns null on success or
     * cancellation, and an error description otherwise; onPostExecute uses that to choose between
     * installing and deleting the file.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {

        private BaseActivity activity;
        private String filePath;
        /**
         * Acquired in onPreExecute and released in whichever of onPostExecute or onCancelled runs.
         */
        private PowerManager.WakeLock wakeLock;
        private boolean forceUpdate;

        public DownloadTask(BaseActivity activity, String path, boolean force) {
            this.activity = activity;
            this.filePath = path;
            forceUpdate = force;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            FileOutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }
                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();
                // download the file
                input = connection.getInputStream();
                output = new FileOutputStream(filePath);
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                // Reads 4096-byte chunks until the end of the stream and checks for cancellation
                // before each write.
                while ((count = input.read(data)) != -1) {
                    // stop when the task was cancelled
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    // total is a long, so total * 100 does not overflow for large files. For
                    // example, 1,048,576 bytes of 4,194,304 publishes 25.
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // Any failure, such as a malformed URL or an IO error, becomes the non-null result
                // that marks the download as failed.
                return e.toString();
            } finally {
                // Errors while closing are ignored, and the connection is disconnected whenever it
                // was opened.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }
                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            wakeLock.release();
            loadingDialog.dismiss();
            File file = new File(filePath);
            // A non-null result means failure: the file is deleted and a failure toast is shown
            // instead of installing.
            if (result != null) {
                file.delete();
                Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
                return;
            }
            checkInstallPermission(activity, file, forceUpdate);
        }

        @Override
        protected void onCancelled() {
            // Runs in place of onPostExecute after cancellation, so the wake lock is released and
            // the partial file is removed here. The dialog already closed itself when it was
            // cancelled.
            wakeLock.release();
            new File(filePath).delete();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Progress is reported out of 100. It is only published when the content length is
            // known, so an unknown length leaves the bar unchanged.
            loadingDialog.updateProgress(100, values[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
            // The partial wake lock keeps the CPU running if the screen turns off during the
            // download; its tag is the task's class name.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            wakeLock.acquire();
            loadingDialog.show();
        }
    }
}
