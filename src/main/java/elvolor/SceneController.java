package elvolor;

import com.pelvovik.ui.ColorpickerView;

/**
 * The live-room camera screen, as its menu and segment panels drive it: recording, the camera, the
 * panels it opens (segment, filter, beauty, background, subtitle, music), the preview and the
 * green-screen colour picker.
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

    void updatePreview();

    ColorpickerView getColorPicker();
}
