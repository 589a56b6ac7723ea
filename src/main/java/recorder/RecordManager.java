/*
 * Provides one shared facade that forwards recording setup and control to static RecordService
 * methods. init must store an Application before startRecord or stopRecord do anything; without
 * it, start logs an error and both return. Output directory, format and listener setters forward
 * straight to RecordService whether or not init has run.
 */
package recorder;

import android.annotation.SuppressLint;
import android.app.Application;
import android.media.projection.MediaProjection;

import app.util.Logger;

import com.zlw.main.recorderlib.recorder.RecordService;
import com.zlw.main.recorderlib.recorder.RecordHelper;

import com.zlw.main.recorderlib.recorder.listener.RecordDataListener;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;
import com.zlw.main.recorderlib.recorder.listener.RecordSoundSizeListener;

/**
 * 录音管理单例
 */
public class RecordManager {

    private static final String tag = "a";

    private RecordManager() {

    }

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile RecordManager instance;

    public static RecordManager getInstance() {
        if (instance == null) {
            synchronized (RecordManager.class) {
                if (instance == null) {
                    instance = new RecordManager();
                }
            }
        }
        return instance;
    }


    /**
     * Passes the format to RecordService.changeFormat and returns its boolean result.
     */
    public boolean addListener(com.zlw.main.recorderlib.recorder.RecordConfig.RecordFormat stateListener) {
        return RecordService.changeFormat(stateListener);
    }


    /**
     * Set only by init; while null, startRecord and stopRecord return without calling
     * RecordService.
     */
    private Application application;

    /**
     * 初始化录音器
     *
     * @param application    Application
     * @param isDebug 是否开启Debug调试
     */
    public void init(Application application, boolean isDebug) {
        this.application = application;
        // Logger.debug is static, so this switch affects every Logger user, not just this manager.
        Logger.debug = isDebug;
    }

    /**
     * 设置状音输出文件地址
     */
    public void setOutputPath(String outputPath) {
        RecordService.changeRecordDir(outputPath);
    }

    /**
     * 获取MediaProjection
     */
    private MediaProjection mediaProjection;

    public MediaProjection getMediaProjection() {
        return mediaProjection;
    }

    /**
     * 获取录音状态
     */
    public RecordHelper.RecordState getRecordStatus() {
        return RecordService.getState();
    }

    public void setRecordCallback(RecordDataListener recordCallback) {
        RecordService.setRecordDataListener(recordCallback);
    }

    /**
     * 设置状态监听
     *
     * @param stateListener
     */
    public void setStateListener(RecordResultListener stateListener) {
        RecordService.setRecordResultListener(stateListener);
    }

    /**
     * 设置数据监听
     *
     * @param dataListener
     */
    public void setDataListener(RecordSoundSizeListener dataListener) {
        RecordService.setRecordSoundSizeListener(dataListener);
    }

    /**
     * 开始录音
     */
    public void startRecord() {
        if (application == null) {
            Logger.error(tag, "未进行初始化");
            return;
        }


        Logger.info(tag, "start...");
        // Recording is started through the stored Application passed to RecordService.
        RecordService.startRecording(application);
    }


    /**
     * 停止录音
     */
    public void stopRecord() {
        if (application == null) {
            return;
        }
        RecordService.stopRecording(application);
    }
}
