/*
 * Reads every folder under the template directory on a new thread and turns each readable template
 * into a TemplateShowInfo, split into two lists by folder name. Results always come back through a
 * Handler on the main looper, so CallBack methods run on the main thread. read() turns one folder
 * into an entry through TemplateInfo.read, and scanTemplate calls it once more on a sole subfolder
 * when the folder itself holds no template.json.
 */
package com.pelvovik.model.template;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.pelvovik.model.template.bean.TemplateBase;

import java.io.File;
import java.util.ArrayList;

import app.media.PathUtils2;

/**
 * Scans the local template folder off the main thread: each folder holding template.json (itself
 * or one level down, as an unpacked download may be) becomes one entry. Folders the app made
 * (template_...) are the user's own, the rest were downloaded.
 */
public class ScanModel {
    private final CallBack callBack;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ScanModel(CallBack callBack) {
        this.callBack = callBack;
    }

    public void scanTemplate() {
        new Thread(() -> {
            // listFiles gives null when the directory is missing or cannot be listed, and that
            // case is reported as a failure; an empty directory instead reports success with two
            // empty lists.
            File[] folders = new File(PathUtils2.getTemplateDir()).listFiles();
            if (folders == null) {
                handler.post(callBack::onFailed);
                return;
            }
            ArrayList<TemplateShowInfo> mine = new ArrayList<>();
            ArrayList<TemplateShowInfo> download = new ArrayList<>();
            for (File folder : folders) {
                TemplateShowInfo info = read(folder);
                if (info == null) {
                    // Only a folder with exactly one subdirectory is searched one level down; with
                    // two or more subdirectories the folder is skipped.
                    File[] subs = folder.listFiles(File::isDirectory);
                    if (subs != null && subs.length == 1) {
                        info = read(subs[0]);
                    }
                }
                // The list is chosen by the outer folder's name, even when the template was found
                // in its subfolder; "template_" is the prefix TemplateInfo gives the folders it
                // creates.
                if (info != null) {
                    (folder.getName().startsWith("template_") ? mine : download).add(info);
                }
            }
            // mine and download are complete before the post and are not touched afterwards by the
            // worker.
            handler.post(() -> callBack.onSuccess(mine, download));
        }).start();
    }

    private static TemplateShowInfo read(File dir) {
        if (!dir.isDirectory() || !new File(dir, TemplateInfo.TEMPLATE_NAME).exists()) {
            return null;
        }
        TemplateInfo template = TemplateInfo.read(dir.getPath());
        if (template == null) {
            return null;
        }
        TemplateBase base = template.getBase();
        TemplateShowInfo info = new TemplateShowInfo();
        // Both the id and the local path are the folder that holds template.json, which is the
        // subfolder when it was found one level down.
        info.setId(dir.getPath());
        info.setName(base.mName);
        info.setCover(base.getCoverPath(dir.getPath()));
        info.setVideo(base.getVideoPath(dir.getPath()));
        info.setWidth(base.mWidth);
        info.setHeight(base.mHeight);
        info.setTextNeed(base.mTextNeed);
        info.setLocal(true);
        info.setLocalPath(dir.getPath());
        return info;
    }

    public interface CallBack {
        void onSuccess(@NonNull ArrayList<TemplateShowInfo> mine, @NonNull ArrayList<TemplateShowInfo> download);

        void onFailed();
    }
}
