package com.pelvovik.demo.text.vm;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pelvovik.R;
import com.pelvovik.model.ImageBean;

import java.util.ArrayList;

/**
 * The text animation's canvas: the background pictures to choose from (first "none", then "add
 * a picture", then a picture the user added), and whether the source video stands behind the
 * text instead. A refresh event hands on the background video (null without one), which the
 * activity rebuilds the preview from.
 */
public class CanvasFragmentViewModel extends ViewModel {

    /** The video the screen was opened with, if any. */
    public String videoPath;
    /** The video that may stand behind the text; set from videoPath when the pictures load. */
    public String sourcePath;

    private final MutableLiveData<ArrayList<ImageBean>> images = new MutableLiveData<>();
    private final MutableLiveData<String> refreshEvent = new MutableLiveData<>();
    private final MediatorLiveData<String> videoPathData = new MediatorLiveData<>();
    private boolean sourceBackground;

    public CanvasFragmentViewModel() {
        videoPathData.addSource(refreshEvent, event -> videoPathData.setValue(getBackgroundVideo()));
    }

    public MutableLiveData<ArrayList<ImageBean>> getImages() {
        return images;
    }

    public MutableLiveData<String> getRefreshEvent() {
        return refreshEvent;
    }

    public MediatorLiveData<String> getVideoPathData() {
        return videoPathData;
    }

    /**
     * The fixed entries, keeping a picture the user added before.
     */
    public void loadImages(Context context) {
        sourcePath = videoPath;
        ArrayList<ImageBean> list = new ArrayList<>();
        list.add(new ImageBean("", R.drawable.vemultitrack_canvas_none));
        list.add(new ImageBean("", R.drawable.vemultitrack_canvas_add));
        ArrayList<ImageBean> old = images.getValue();
        if (old != null && old.size() > 2 && old.get(2).getFileUrl().startsWith("/")) {
            list.add(old.get(2));
        }
        images.setValue(list);
    }

    /**
     * The entry showing path, or -1.
     */
    public int findImageIndex(String path) {
        ArrayList<ImageBean> list = images.getValue();
        if (list == null || TextUtils.isEmpty(path)) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            ImageBean bean = list.get(i);
            if (path.equals(bean.getLocalPath()) || path.equals(bean.getFileUrl())) {
                return i;
            }
        }
        return -1;
    }

    public void setSourceBackground(boolean sourceBackground) {
        this.sourceBackground = sourceBackground;
    }

    public boolean isSourceBackground() {
        return sourceBackground;
    }

    /**
     * The source video when it is chosen as the background, else null.
     */
    public String getBackgroundVideo() {
        return sourceBackground && !TextUtils.isEmpty(sourcePath) ? sourcePath : null;
    }
}
