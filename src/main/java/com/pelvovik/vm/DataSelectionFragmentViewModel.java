package com.pelvovik.vm;

import androidx.lifecycle.ViewModel;

import com.pelvovik.model.StyleInfo;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

import app.media.PathUtils2;

import style.HostUtils;

public class DataSelectionFragmentViewModel extends ViewModel {
    private FileFilter visibleFileFilter = (file) -> isVisibleFile(file);

    private static boolean isVisibleFile(File file) {
        return !file.isHidden();
    }

    /**
     * A StyleInfo(true, false) with pid 100 always goes first, then the host styles, if any, after
     * it.
     */
    public void addStyleItems(ArrayList items) {
        StyleInfo styleInfo = new StyleInfo(true, false);
        styleInfo.pid = 100;
        items.add(styleInfo);
        ArrayList<StyleInfo> list = HostUtils.getInstance().getStyleList();
        if (list != null && list.size() > 0) {
            items.addAll(list);
        }
    }

    public void addLocalFileItems(ArrayList items) {
        //下载的本地素材
        File[] files = new File(PathUtils2.getLocalDir()).listFiles(visibleFileFilter);
        if (files == null) {
            return;
        }
        for (File file : files) {
            StyleInfo info = new StyleInfo(false, false);
            info.icon = file.getAbsolutePath();
            info.mlocalpath = file.getAbsolutePath();
            info.setLocal(true);
            items.add(info);
        }
    }
}
