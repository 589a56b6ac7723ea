package com.pelvovik.demo.live.fragment;

import com.pelvovik.ui.ColorpickerView;

/**
 * The live-room camera screen as its menu and segment panels see it: the record button, the menu
 * entries they open, and the shared colour picker.
 */
public interface SceneController {

    void toggleRecord();

    void onRecordSure();

    void onCancel();

    void onSegment();

    void onSwitchCamera();

    void onFilter();

    void onBeauty();

    void onBackground();

    void onSubtitle();

    void onMusic();

    /** The preview follows a changed setting. */
    void updatePreview();

    ColorpickerView getColorPicker();
}
