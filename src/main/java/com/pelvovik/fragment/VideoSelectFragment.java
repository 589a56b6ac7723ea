package com.pelvovik.fragment;

import android.os.Bundle;

import com.pelvovik.R;
import com.vecore.base.gallery.ImageManager;

/**
 * Video selection: the photo picker's list and rules over the device's videos. In extract mode
 * (picking a video to take its sound) the first item is an ordinary video, never the entry for
 * external pictures.
 */
public class VideoSelectFragment extends PhotoSelectFragment {

    private boolean extractMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageTitle = getString(R.string.all_video);
    }

    @Override
    protected int getLayoutId(boolean pad) {
        return R.layout.fragment_video_select;
    }

    @Override
    protected ImageManager.ImageListParam createListParam() {
        return ImageManager.allVideos(true, true);
    }

    @Override
    protected boolean isExtEntry(int position) {
        return !extractMode && super.isExtEntry(position);
    }

    public void enableExtractMode() {
        extractMode = true;
    }

    public void pauseLoading() {
        resetLoading();
    }

    public void reloadVideos() {
        reload();
    }
}
