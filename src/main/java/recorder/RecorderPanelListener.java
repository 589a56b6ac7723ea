package recorder;

/**
 * The recorder's control panel tells the recording screen what was pressed: record (or take a
 * picture), the filter and beauty panels, camera and flash, the countdown, the speed, the music
 * removed, confirm and cancel. The panel's own names lead to the screen's.
 */
public interface RecorderPanelListener {

    void showFilterPanel();

    void showBeautyPanel();

    /** Record pressed: photo mode when true. */
    void onRecordModeChanged(boolean photoMode);

    /** The recorded total has reached the limit. */
    boolean isRecordLimitReached();

    void onClearMusic();

    void onSwitchCamera();

    void onFlashToggle();

    /** Seconds to count down before recording starts. */
    void setCountdown(int countdown);

    /** The recording speed. */
    void setZoomLevel(double level);

    void onSure();

    /** The recording of the part is done: the screen goes on to its result. */
    void onRecordComplete();

    void onCancel();

    default void onFilter() {
        showFilterPanel();
    }

    default void onBeauty() {
        showBeautyPanel();
    }

    default void onRecord(boolean photoMode) {
        onRecordModeChanged(photoMode);
    }

    default boolean isRecordComplete() {
        return isRecordLimitReached();
    }

    default void removeMusic() {
        onClearMusic();
    }

    default void switchCamera() {
        onSwitchCamera();
    }

    default void switchFlash() {
        onFlashToggle();
    }

    default void setDelay(int seconds) {
        setCountdown(seconds);
    }

    default void setSpeed(double speed) {
        setZoomLevel(speed);
    }
}
