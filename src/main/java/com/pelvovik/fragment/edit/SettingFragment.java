package com.pelvovik.fragment.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.model.ExportInfo;

import app.edit.callback.ExportController;

/**
 * The export settings panel under the size button: the resolution (the short side) of a video,
 * or the size of a GIF, and the frame rate. The choice reaches the export info only when the
 * sure button hands it to the controller, which then closes the panel.
 */
public class SettingFragment extends BaseFragment {

    private static final int[] VIDEO_SIDES = {480, 720, 1080};
    private static final int[] VIDEO_SIDE_IDS = {R.id.rb_export_480, R.id.rb_export_720, R.id.rb_export_1080};
    private static final int[] GIF_SIDES = {240, 320, 640};
    private static final int[] GIF_SIDE_IDS = {R.id.rb_gif_240, R.id.rb_gif_320, R.id.rb_gif_640};
    private static final int[] FPS = {24, 25, 30, 60};
    private static final int[] FPS_IDS = {R.id.rb_fps_24, R.id.rb_fps_25, R.id.rb_fps_30, R.id.rb_fps_60};

    private boolean videoMode = true;
    private ExportInfo exportInfo;
    private ExportController controller;
    private RadioGroup sizeGroup;
    private RadioGroup fpsGroup;

    /**
     * @param videoMode true for a video's settings, false for a GIF's
     */
    public static SettingFragment newInstance(boolean videoMode) {
        SettingFragment fragment = new SettingFragment();
        Bundle args = new Bundle();
        args.putBoolean("video_mode", videoMode);
        fragment.setArguments(args);
        return fragment;
    }

    public void setExportInfo(ExportInfo info) {
        exportInfo = info;
    }

    public void setExportController(ExportController controller) {
        this.controller = controller;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            videoMode = getArguments().getBoolean("video_mode", true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_setting, container, false);
        sizeGroup = findView(videoMode ? R.id.rg_resolution : R.id.rg_gif_size);
        findView(videoMode ? R.id.rg_gif_size : R.id.rg_resolution).setVisibility(View.GONE);
        fpsGroup = findView(R.id.rg_fps);
        if (exportInfo != null) {
            sizeGroup.check(videoMode ? idOf(VIDEO_SIDES, VIDEO_SIDE_IDS, exportInfo.getMinSide(), 1)
                    : idOf(GIF_SIDES, GIF_SIDE_IDS, exportInfo.getMinGIFSide(), 1));
            fpsGroup.check(idOf(FPS, FPS_IDS, exportInfo.getFps(), 2));
        }
        findView(R.id.btn_export_sure).setOnClickListener(this::onSureClicked);
        return rootView;
    }

    /** The id of value's button, or of the button at fallback when no button holds value. */
    static int idOf(int[] values, int[] ids, int value, int fallback) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return ids[i];
            }
        }
        return ids[fallback];
    }

    /** The value of the checked button, or of the button at fallback when none is checked. */
    static int valueOf(int[] values, int[] ids, int checkedId, int fallback) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == checkedId) {
                return values[i];
            }
        }
        return values[fallback];
    }

    private void onSureClicked(View view) {
        if (exportInfo == null || controller == null) {
            return;
        }
        exportInfo.setGIFMode(!videoMode);
        if (videoMode) {
            exportInfo.setMinSide(valueOf(VIDEO_SIDES, VIDEO_SIDE_IDS, sizeGroup.getCheckedRadioButtonId(), 1));
        } else {
            exportInfo.setMinGIFSide(valueOf(GIF_SIDES, GIF_SIDE_IDS, sizeGroup.getCheckedRadioButtonId(), 1));
        }
        exportInfo.setFps(valueOf(FPS, FPS_IDS, fpsGroup.getCheckedRadioButtonId(), 2));
        controller.startExport(exportInfo);
        controller.onHide();
    }

    @Override
    public int onBackPressed2() {
        if (controller != null) {
            controller.onHide();
        }
        return -1;
    }
}
