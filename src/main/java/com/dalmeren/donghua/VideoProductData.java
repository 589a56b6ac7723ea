/*
 * Holds one video product's metadata, derives local paths for its archive from the hash of zipUrl,
 * and loads it into the editor. load extracts the archive into getUnzipDirPath when forced or when
 * that directory is missing. It then parses config.json into a DongHuaCacheInfo, sets its material
 * paths, and starts DongHuaVideoActivity with the result. The progress dialog shown before
 * subscribing is dismissed here only on error.
 */
package com.dalmeren.donghua;

import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Keep;

import cache.DongHuaCacheInfo;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.FileManager;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.ui.R;
import com.vecore.base.lib.utils.FileUtils;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.Serializable;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;

import app.util.JsonUtils;
import app.zip.ZipArchive;

@Keep
public class VideoProductData implements Serializable {
    private int width;
    private int height;
    private String previewPic;
    private String previewVideo;
    private String zipUrl;
    private String createTime;
    private int state;
    private int hot;

    public String getCreateTime() {
        return createTime;
    }

    public int getHeight() {
        return height;
    }

    public int getHot() {
        return hot;
    }

    public String getPreviewPic() {
        return previewPic;
    }

    public String getPreviewVideo() {
        return previewVideo;
    }

    public int getState() {
        return state;
    }

    /**
     * Returns the resource path for the decimal hash of zipUrl, with "/" appended so callers can
     * add file names directly. hashCode can be negative, which gives names like "-4521". Returns
     * null when zipUrl is null or empty.
     */
    public String getUnzipDirPath() {
        if (TextUtils.isEmpty(zipUrl)) {
            return null;
        }
        int hash = zipUrl.hashCode();

        return FileManager.get().getResource(hash + "") + "/";
    }

    public int getWidth() {
        return width;
    }

    /**
     * The name is the hash plus the text after the last dot. For example, a URL ending in "a.zip"
     * with hash 987 gives "987.zip". With no dot, lastIndexOf returns -1, so the whole URL becomes
     * the suffix.
     */
    public String getZipPath() {
        if (TextUtils.isEmpty(zipUrl)) {
            return null;
        }
        String suffix = zipUrl.substring(zipUrl.lastIndexOf(".") + 1);
        String name = zipUrl.hashCode() + "." + suffix;
        return FileManager.get().getResource(name);
    }

    public String getZipUrl() {
        return zipUrl;
    }

    /**
     * zipPath is the local archive to extract. forceUnzip re-extracts even when the target
     * directory already exists.
     */
    public void load(final BaseActivity activity, final String zipPath, final boolean forceUnzip) {
        // The lambda runs only when the observable is subscribed. Any exception it throws is
        // delivered by Observable.create to the observer's onError.
        Observable<DongHuaCacheInfo> observableSource = Observable.create((ObservableEmitter<DongHuaCacheInfo> emitter) -> {
            String unzipDirPath = getUnzipDirPath();
            // If zipUrl is empty, unzipDirPath is null and new File(null) throws
            // NullPointerException, which ends in onError.
            if (forceUnzip || !new File(unzipDirPath).exists()) {
                ZipArchive zipArchive = new ZipArchive(zipPath);
                if (zipArchive.isEncrypted()) {
                    // Encrypted archives are opened with the zipKey string resource as the
                    // password.
                    zipArchive.setPassword(activity.getResources().getString(R.string.zipKey).toCharArray());
                }
                File zip = new File(unzipDirPath);
                if (!zip.exists()) {
                    // mkdir creates only the last directory level and does not create missing
                    // parent directories.
                    zip.mkdir();
                }
                zipArchive.extractAll(unzipDirPath);
            }
            // This works because unzipDirPath already ends in "/", so appending the name gives the
            // file path.
            String outFile = unzipDirPath + "config.json";
            DongHuaCacheInfo info = JsonUtils.fromJson(FileUtils.readTxtFile(new File(outFile).getAbsolutePath()), DongHuaCacheInfo.class);
            DongHuaProductUtils.setMaterialFilePath(activity, info, unzipDirPath);
            // Emits a single value and never calls onComplete, so the observer's onComplete is not
            // reached from this source.
            emitter.onNext(info);
        });

        activity.showProgressDialog("加载中，请稍候...");
        Observer<DongHuaCacheInfo> observer = new Observer<DongHuaCacheInfo>() {
            @Override
            public void onNext(DongHuaCacheInfo cacheInfo) {
                DongHuaVideoActivity.start(activity, null, true, cacheInfo);
            }

            @Override
            public void onError(Throwable e) {
                // Any failure while extracting, reading, parsing or setting paths ends here: the
                // dialog is closed and a short toast is shown.
                activity.dismissProgressDialog();
                Toast.makeText(activity, "加载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSubscribe(Disposable d) {

            }
        };
        // Nothing in the create block runs until this subscribe call.
        ObservableDecorator.decorateRx2(observableSource).subscribe(observer);
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setHot(int hot) {
        this.hot = hot;
    }

    public void setPreviewPic(String previewPic) {
        this.previewPic = previewPic;
    }

    public void setPreviewVideo(String previewVideo) {
        this.previewVideo = previewVideo;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }
}
