/*
 * Describes one downloadable material template and turns its zip archive into a loaded
 * MaterialTemplate. The no-path load asks MaterialDownloader for the archive and then passes the
 * local path on. The path-based load unzips into a folder keyed by the template's url, unless that
 * folder already exists and force is false. It then parses config.json and loads any fonts the
 * template needs. Results and progress go back through LoadCallback, and updateUseCount separately
 * tells the server that the template was used.
 */
package com.dalmeren.material;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.FileManager;
import com.dalmeren.fonts.FontManager;
import com.dalmeren.request.ApiObserver;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.request.ResourceRequest;
import com.dalmeren.request.Result;
import com.dalmeren.story.bgTemplate.BaseBgTemplate;
import com.dalmeren.ui.R;
import com.vecore.base.lib.utils.FileUtils;
import com.valnero.animation.widget.material.template.MaterialTemplate;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import io.reactivex.disposables.Disposable;

import net.lingala.zip4j.ZipFile;

import io.reactivex.Observable;
import io.reactivex.Observer;

/**
 * 素材模板
 */
@Keep
public class MaterialTemplateData extends MaterialData {

    public static final int TYPE_ALL            = 0;//全部
    public static final int TYPE_POSTER        = 1; //封面
    public static final int TYPE_STORY_TEMPLATE = 2; //故事模板

    public MaterialTemplateData(int categoryId, String url, String name) {
        super(categoryId, url, name);
    }

    /**
     * 获取解压后的文件路径
     */
    public String getUnzipDirPath() {
        // Returns null when url is empty, so there is no folder to unzip into.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // The folder name comes from url.hashCode(), so the same url always maps to the same
        // folder and a second load can reuse files already extracted.
        int key = url.hashCode();
        return FileManager.get().getResource(key + "") + "/";
    }

    /**
     * 传入压缩文件路径, 解压并加载模板
     * @param url 压缩文件的本地路径
     */
    public void load(final BaseActivity activity, String url, @NonNull final LoadCallback callback) {
        // Uses force=false, so an existing unzip folder is reused and not extracted again.
        load(activity, url, false, callback);
    }

    /**
     * 增加模板的使用次数
     */
    public void updateUseCount() {
        // Sends the request and drops the answer; a failure only prints its stack trace.
        ObservableDecorator.decorateRx2(ResourceRequest.get().addMaterialUseCount(getId()))
                .subscribe(new ApiObserver<Result>() {

                    @Override
                    public void onResult(Result o) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                    }
                });
    }

    /**
     * 传入压缩文件路径, 解压并加载模板
     * @param url 压缩文件的本地路径
     * @param force 是否强制重新解压，而不使用已解压的资源文件
     */
    public void load(final BaseActivity activity, String url, final boolean force, @NonNull final LoadCallback callback) {
        // The folder comes from this object's url field, while the archive is read from the url
        // parameter, which is a local file path. Any exception thrown in this block, such as from
        // a null folder path or a bad archive, is passed to onError.
        Observable<MaterialTemplate> observable = Observable.create(emitter -> {
            //解压文件资源并获取模板
            String unzipPath = getUnzipDirPath();
            boolean hasDownload = new File(unzipPath).exists();
            if (force || !hasDownload) {
                ZipFile zipArchive = new ZipFile(url);
                // A password is set only for encrypted archives; the key is read from a string
                // resource.
                if (zipArchive.isEncrypted()) {
                    zipArchive.setPassword(activity.getResources().getString(R.string.zipKey).toCharArray());
                }
                File outputDir = new File(unzipPath);
                // mkdir creates only the last folder level, so the parent folder from FileManager
                // has to exist already.
                if (!outputDir.exists()) {
                    outputDir.mkdir();
                }
                zipArchive.extractAll(unzipPath);
            }

            //读取配置文件config.json
            String path = unzipPath + "config.json";
            String json = FileUtils.readTxtFile(new File(path).getAbsolutePath());
            MaterialTemplate materialTemplate = MaterialTemplate.fromJson(json);
            // 背景模板
            if (materialTemplate.getType() == 1) {
                materialTemplate = BaseBgTemplate.fromJson(json);
            }
            //设置图文模板的图片路径
            materialTemplate.setImgPathWithDir(unzipPath);
            emitter.onNext(materialTemplate);
        });

        // Shown before subscribing so it covers both unzipping and parsing; onError dismisses it.
        activity.showProgressDialog("加载中，请稍候...");
        ObservableDecorator.decorateRx2(observable)
                .subscribe(new Observer<MaterialTemplate>() {
                    @Override
                    public void onNext(MaterialTemplate materialTemplate) {
                        // Exceptions thrown while listing or starting font loads are reported
                        // through onError2. onSuccess is called only after FontManager returns the
                        // font paths.
                        try {
                            ArrayList<String> fonts = materialTemplate.getFontsNeedDownLoad();
                            FontManager.getInstance().loadFonts(activity, fonts, new FontManager.FontPathCallback() {

                                @Override
                                public void onResult2(HashMap<String, String> fontPaths) {
                                    materialTemplate.setFontPath(fontPaths);
                                    callback.onSuccess(materialTemplate);
                                }
                            });
                        } catch (Exception e) {
                            callback.onError2();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        activity.dismissProgressDialog();
                        callback.onError2();
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                });
    }

    /**
     * 传递素材模板，通过下载器获取压缩文件后再加载模板
     */
    public void load(final BaseActivity activity, @NonNull final LoadCallback callback) {
        // The download result is passed to the path-based load, so onStart fires only after the
        // archive is on disk.
        MaterialDownloader.getInstance().download(activity, this, new MaterialDownloader.DownloadCallback() {
            @Override
            public void onSuccess(String path) {
                callback.onStart();
                load(activity, path, callback);
            }

            @Override
            public void onCancel() {
                callback.onCancel2();
            }

            @Override
            public void onProgress(int progress) {
                callback.onProgress2(progress);;
            }
        });
    }

    /**
     * onStart is called only on the download path; the path-based loads begin with onSuccess or
     * onError2.
     */
    public interface LoadCallback {
        void onStart();
        void onSuccess(MaterialTemplate materialTemplate);
        void onError2();
        void onCancel2();
        void onProgress2(int progress);
    }
}
