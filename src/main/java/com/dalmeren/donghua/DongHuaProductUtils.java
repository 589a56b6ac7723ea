/*
 * Product helpers. Static methods fetch product lists, and another static method points a cached
 * project's materials at files under a directory. Instance methods package a project into a folder
 * of renamed media copies plus config.json, then into an AES-encrypted zip. Every network method
 * wraps a ResourceRequest call with ObservableDecorator.decorateRx2 and reports errors to its
 * callback as null, 0 or onFailure instead of throwing. generateProduct and setMaterialFilePath
 * walk the same structure in the same order: the project-level PeiYin unit, then per scene the
 * background template images, role actions and PeiYin list. The bare file names generateProduct
 * stores can therefore be turned back into full paths by setMaterialFilePath.
 */
package com.dalmeren.donghua;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import app.util.JsonUtils;

import com.dalmeren.material.DrawUnitSceneInfo;
import com.dalmeren.request.ApiObserver;
import com.dalmeren.request.IntResult;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.request.ResourceRequest;
import com.dalmeren.request.StringResult;
import com.lansosdk.videoeditor.archApi.LanSongFileUtil;
import com.valnero.animation.widget.material.PeiYinDrawUnit;
import com.valnero.animation.widget.material.PeiYinListDrawUnit;
import com.valnero.animation.widget.material.img.DongHuaRoleAction;
import com.valnero.animation.widget.material.img.DongHuaRoleDrawUnit;
import com.valnero.animation.widget.material.img.ImgDrawUnit;
import com.valnero.animation.widget.material.template.MaterialTemplate;

import net.lingala.zip4j.model.ZipParameters;

import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import io.reactivex.disposables.Disposable;

import cache.DongHuaCacheInfo;

import net.lingala.zip4j.ZipFile;

import net.lingala.zip4j.exception.ZipException;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;

@Keep
public class DongHuaProductUtils {

    /**
     * Asks the server for a new empty product record and passes its id to the listener. On any
     * error the listener gets 0, so 0 means no record was created.
     */
    private void createVideoProductEmptyInfo(final IdCallback listener) {
        ObservableDecorator.decorateRx2(ResourceRequest.get().createVideoProductEmptyInfo())
                .subscribe(new ApiObserver<IntResult>() {
                    @Override
                    public void onResult(IntResult result) {
                        listener.onIdCreated(result.getData());
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        listener.onIdCreated(0);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Recreates outPath as an empty directory, then adds the plain files directly inside rootPath
     * to outPath/out.zip, encrypted with AES-256 under a fixed password. rootPath must be an
     * existing directory, since listFiles returns null otherwise. Returns the zip path, or null if
     * zip4j throws.
     */
    private String createZipForStory(String rootPath, String outPath) {
        File out = new File(outPath);
        // Deleting the old directory removes any earlier out.zip, so addFiles creates a fresh
        // archive instead of adding to an existing one.
        if (out.exists()) {
            LanSongFileUtil.deleteDir(new File(outPath));
        }
        new File(outPath).mkdirs();
        ZipParameters parameters = new ZipParameters();
        parameters.setEncryptFiles(true);
        // AES-256 加密
        parameters.setEncryptionMethod(EncryptionMethod.AES);
        parameters.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);

        File[] files = new File(rootPath).listFiles();
        ArrayList<File> filesToAdd = new ArrayList<>();
        for (File file : files) {
            // Skips subdirectories and any file whose name starts with "preview". When called from
            // generateProduct, the outPath folder sits inside rootPath and is skipped as a
            // directory, so the zip never contains itself.
            if (!file.isDirectory() && !file.getName().startsWith("preview")) {
                filesToAdd.add(file);
            }
        }
        String path = outPath + "/out.zip";
        try {
            // Because parameters enables encryption, this password is applied to every entry added
            // below.
            ZipFile sp = new ZipFile(path, "_oyq82dw2c".toCharArray());
            sp.addFiles(filesToAdd, parameters); // add files to the zip file
            return path;
        } catch (ZipException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same pattern as getVideoProductList but without paging; the listener receives null on error.
     */
    public static void getHotVideoProductList(final ProductListCallback listener) {
        ObservableDecorator.decorateRx2(ResourceRequest.get().getHotVideoProductList())
                .subscribe(new ApiObserver<VideoProductListResult>() {
                    @Override
                    public void onResult(VideoProductListResult result) {
                        listener.onProductListLoaded(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        listener.onProductListLoaded(null);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Fetches an authorization string from the server; the listener receives null on error.
     */
    private void getQiNiuUploadAuth(final AuthCallback listener) {
        ObservableDecorator.decorateRx2(ResourceRequest.get().getQiNiuUploadAuth())
                .subscribe(new ApiObserver<StringResult>() {
                    @Override
                    public void onResult(StringResult result) {
                        listener.onAuthReceived(result.getData());
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        listener.onAuthReceived(null);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Fetches one page with the given size. The listener gets the response unchanged on success
     * and null on error, so callers must handle null, as AllVideoProductActivity does.
     */
    public static void getVideoProductList(int page, int pageSize, final ProductListCallback listener) {
        ObservableDecorator.decorateRx2(ResourceRequest.get().getVideoProductList(page, pageSize))
                .subscribe(new ApiObserver<VideoProductListResult>() {
                    @Override
                    public void onResult(VideoProductListResult result) {
                        listener.onProductListLoaded(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        listener.onProductListLoaded(null);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    // name 重命名，防止不同目录下相同的 文件名拷贝过来后，被覆盖
    private String saveFile(String rootPath, String path, int idx) {
        // Copies path into rootPath under the name idx plus the original extension and returns
        // only that name. For example, /a/b/voice.mp3 with idx 3 becomes rootPath/3.mp3 and
        // returns "3.mp3". A source name without a dot gets no extension. Returns null for an
        // empty or missing path or a failed copy.
        if (!TextUtils.isEmpty(path) && (new File(path).exists())) {
            String fileName = new File(path).getName();
            int dot = fileName.lastIndexOf(".");
            String name = idx + (dot >= 0 ? fileName.substring(dot) : "");
            String newPath = new File(rootPath, name).getAbsolutePath();
            if (LanSongFileUtil.copyFile(new File(path), new File(newPath))) {
                return name;
            }
        }
        return null;
    }

    /**
     * Sets every material's path to rootPath plus its stored name, changing cacheInfo in place. It
     * also calls processApng for dynamic background images and for all role actions. A missing
     * trailing slash is added, so "dir" and "dir/" give the same paths. A unit with an empty name
     * ends up with rootPath itself as its path.
     */
    public static void setMaterialFilePath(Context context, DongHuaCacheInfo cacheInfo, String rootPath) {
        if (!rootPath.endsWith("/")) {
            rootPath += "/";
        }
        PeiYinDrawUnit peiYinDrawUnit = cacheInfo.getPeiYinDrawUnit();
        if (peiYinDrawUnit != null) {
            peiYinDrawUnit.setPath(rootPath + peiYinDrawUnit.getName());
        }
        for (DrawUnitSceneInfo drawUnitSceneInfo : cacheInfo.getScenes()) {
            MaterialTemplate materialTemplate = drawUnitSceneInfo.getStoryBgTemplate();
            if (materialTemplate != null) {
                ArrayList<ImgDrawUnit> imgDrawUnits = materialTemplate.getImgDrawUnits();
                if (imgDrawUnits != null && imgDrawUnits.size() > 0) {
                    for (ImgDrawUnit imgDrawUnit : imgDrawUnits) {
                        imgDrawUnit.setPath(rootPath + imgDrawUnit.getName());
                        // Only background images flagged as dynamic are processed here, whereas
                        // every role action below is processed regardless.
                        if (imgDrawUnit.isDynamicPic()) {
                            imgDrawUnit.processApng(context);
                        }
                    }
                }
            }
            ArrayList<DongHuaRoleDrawUnit> dongHuaRoleDrawUnits = drawUnitSceneInfo.getDongHuaRoles();
            if (dongHuaRoleDrawUnits != null && dongHuaRoleDrawUnits.size() > 0) {
                for (DongHuaRoleDrawUnit dongHuaRoleDrawUnit : dongHuaRoleDrawUnits) {
                    ArrayList<DongHuaRoleAction> dongHuaRoleActions = dongHuaRoleDrawUnit.getActions();
                    if (dongHuaRoleActions != null && dongHuaRoleActions.size() > 0) {
                        for (DongHuaRoleAction dongHuaRoleAction : dongHuaRoleActions) {
                            dongHuaRoleAction.setPath(rootPath + dongHuaRoleAction.getName());
                            dongHuaRoleAction.processApng(context);
                        }
                    }
                }
            }
            PeiYinListDrawUnit peiYinListDrawUnit = drawUnitSceneInfo.getPeiYinDrawUnits();
            if (peiYinListDrawUnit != null) {
                ArrayList<PeiYinDrawUnit> peiYinDrawUnits = peiYinListDrawUnit.getPeiYins();
                if (peiYinDrawUnits != null && peiYinDrawUnits.size() > 0) {
                    for (PeiYinDrawUnit peiYinDrawUnit2 : peiYinDrawUnits) {
                        peiYinDrawUnit2.setPath(rootPath + peiYinDrawUnit2.getName());
                    }
                }
            }
        }
    }

    /**
     * Sends product metadata to the server. onSuccess is called whenever a result arrives, without
     * looking at its data, and any error calls onFailure.
     */
    private void updateVideoProductInfo(String name, String cover, String audioUrl, int isPublic, int status, final int templateId, final UpdateCallback listener) {
        ObservableDecorator.decorateRx2(ResourceRequest.get()
                .updateVideoProductInfo(name, cover, audioUrl, isPublic, status, templateId))
                .subscribe(new ApiObserver<IntResult>() {
                    @Override
                    public void onResult(IntResult result) {
                        listener.onSuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        listener.onFailure();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Works on a copy made by parsing cacheInfo's JSON string, so the caller's object keeps its
     * paths. Each referenced file is copied into toPath and renamed, and the copy's unit then
     * stores only that name with an empty path, or an empty name if the file could not be copied.
     * The rewritten copy is saved as config.json and the folder is zipped. Returns the zip path,
     * or null if writing the config or zipping fails.
     */
    public String generateProduct(DongHuaCacheInfo cacheInfo, String toPath) {
        DongHuaCacheInfo newCacheInfo = JsonUtils.fromJson(cacheInfo.toString(), DongHuaCacheInfo.class);
        new File(toPath).mkdirs();
        // Advances only after a successful copy, so names stay consecutive: three images with the
        // second one missing are saved as 0 and 1 plus their extensions.
        int idx = 0;
        PeiYinDrawUnit peiYinDrawUnit = newCacheInfo.getPeiYinDrawUnit();
        if (peiYinDrawUnit != null) {
            String name = saveFile(toPath, peiYinDrawUnit.getPath(), idx);
            if (!TextUtils.isEmpty(name)) {
                peiYinDrawUnit.setName(name);
                // The path is cleared so config.json holds only the name, which
                // setMaterialFilePath later joins to a new root.
                peiYinDrawUnit.setPath("");
                idx++;
            } else {
                // An empty name marks a file that was missing or could not be copied; in that case
                // the copy keeps the original path.
                peiYinDrawUnit.setName("");
            }
        }
        for (DrawUnitSceneInfo drawUnitSceneInfo : newCacheInfo.getScenes()) {
            MaterialTemplate materialTemplate = drawUnitSceneInfo.getStoryBgTemplate();
            if (materialTemplate != null) {
                ArrayList<ImgDrawUnit> imgDrawUnits = materialTemplate.getImgDrawUnits();
                if (imgDrawUnits != null && imgDrawUnits.size() > 0) {
                    for (ImgDrawUnit imgDrawUnit : imgDrawUnits) {
                        String name = saveFile(toPath, imgDrawUnit.getPath(), idx);
                        if (!TextUtils.isEmpty(name)) {
                            imgDrawUnit.setName(name);
                            imgDrawUnit.setPath("");
                            idx++;
                        } else {
                            imgDrawUnit.setName("");
                        }
                        imgDrawUnit.setApngParseResult(null); // apng 解析结果不写入配置，加载时重新解析
                    }
                }
            }
            ArrayList<DongHuaRoleDrawUnit> dongHuaRoleDrawUnits = drawUnitSceneInfo.getDongHuaRoles();
            if (dongHuaRoleDrawUnits != null && dongHuaRoleDrawUnits.size() > 0) {
                for (DongHuaRoleDrawUnit dongHuaRoleDrawUnit : dongHuaRoleDrawUnits) {
                    ArrayList<DongHuaRoleAction> dongHuaRoleActions = dongHuaRoleDrawUnit.getActions();
                    if (dongHuaRoleActions != null && dongHuaRoleActions.size() > 0) {
                        for (DongHuaRoleAction dongHuaRoleAction : dongHuaRoleActions) {
                            dongHuaRoleAction.setApngParseResult(null); // apng 解析结果不写入配置，加载时重新解析
                            String name = saveFile(toPath, dongHuaRoleAction.getPath(), idx);
                            if (!TextUtils.isEmpty(name)) {
                                dongHuaRoleAction.setName(name);
                                dongHuaRoleAction.setPath("");
                                idx++;
                            } else {
                                dongHuaRoleAction.setName("");
                            }
                        }
                    }
                }
            }
            PeiYinListDrawUnit peiYinListDrawUnit = drawUnitSceneInfo.getPeiYinDrawUnits();
            if (peiYinListDrawUnit != null) {
                ArrayList<PeiYinDrawUnit> peiYinDrawUnits = peiYinListDrawUnit.getPeiYins();
                if (peiYinDrawUnits != null && peiYinDrawUnits.size() > 0) {
                    for (PeiYinDrawUnit peiYinDrawUnit2 : peiYinDrawUnits) {
                        String name = saveFile(toPath, peiYinDrawUnit2.getPath(), idx);
                        if (!TextUtils.isEmpty(name)) {
                            peiYinDrawUnit2.setName(name);
                            peiYinDrawUnit2.setPath("");
                            idx++;
                        } else {
                            peiYinDrawUnit2.setName("");
                        }
                    }
                }
            }
        }
        String path = toPath + "/config.json";
        try {
            File file = new File(path);
            // Deleting and recreating leaves the file empty, so seeking to its length writes at
            // offset 0 and the file holds exactly this JSON.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            RandomAccessFile randomFile = new RandomAccessFile(file, "rw");
            try {
                randomFile.seek(file.length());
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                randomFile.write(newCacheInfo.toString().getBytes());
            } finally {
                randomFile.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // The output folder is a subdirectory of toPath, so config.json and the numbered copies
        // are zipped while the folder itself is skipped.
        return createZipForStory(toPath, toPath + "/outPath");
    }

    /**
     * Receives a product list response, or null when the request failed.
     */
    public interface ProductListCallback {
        void onProductListLoaded(VideoProductListResult result);
    }

    /**
     * Receives the created id, or 0 when the request failed.
     */
    public interface IdCallback {
        void onIdCreated(int id);
    }

    /**
     * Receives the authorization string, or null when the request failed.
     */
    public interface AuthCallback {
        void onAuthReceived(String auth);
    }

    /**
     * onSuccess is called for any response, and onFailure only when the request errors.
     */
    public interface UpdateCallback {
        void onSuccess();

        void onFailure();
    }

}
