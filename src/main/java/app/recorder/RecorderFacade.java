/*
 * Static entry points for recording that forward to RecordState. startCapture with an audio source
 * of 2 or above, and startWithVerify toward a state of 2 or above with no projection, first ask
 * for screen-capture permission through VerifyActivity. Each continues from that callback only
 * when a non-null Bundle comes back, and otherwise shows a short toast.
 */
package app.recorder;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.pelvovik.demo.recorder.core.RecSdkService;
import com.pelvovik.demo.recorder.core.activity.VerifyActivity;
import com.vecore.models.MusicFilterType;

import app.recording.RecordConfig;
import app.recording.RecordState;

/**
 * 录制便捷类
 */

public class RecorderFacade {
    /**
     * 打开录制页面
     *
     * @param context 上下文
     */
    public static void openRecorder(Context context) {
        RecordState.openRecorder(context);
    }

    /**
     * 关闭录制页面
     *
     * @param context 上下文
     */
    public static void closeRecorder(Context context) {
        RecordState.closeRecorder(context);
    }

    /**
     * 当前是否处于录制状态
     */
    public static boolean isRecording() {
        return RecordState.isRecording();
    }

    /**
     * 当前是否处于准备状态
     */
    public static boolean isReady() {
        return RecordState.isReady();
    }

    public static void startCapture(Context context, RecordConfig rc) {
        // Audio sources below 2 start at once with null extra data.
        if (rc.getAudioSource() >= 2) {
            VerifyActivity.requestScreenCapture(context, extData -> startAfterVerify(context, rc, extData));
        } else {
            RecordState.startCapture(context, rc, null);
        }
    }

    /**
     * extData is the Bundle from the permission request; when it is null the capture does not
     * start.
     */
    private static void startAfterVerify(Context context, RecordConfig rc, Bundle extData) {
        if (extData != null) {
            RecordState.startCapture(context, rc, extData);
        } else {
            //failed
            Toast.makeText(context, "failed", Toast.LENGTH_SHORT).show();
        }
    }

    public static void startWithVerify(final Context context, final int afterState) {
        // Skips the request when a projection already exists or the target state is below 2.
        if (RecSdkService.getProjection() != null || afterState < 2) {
            RecordState.switchState(context, afterState, null);
        } else {
            VerifyActivity.requestScreenCapture(context, extData -> switchAfterVerify(context, afterState, extData));
        }
    }

    /**
     * On a null Bundle, RecordState is not called and the state stays as it was.
     */
    private static void switchAfterVerify(Context context, int afterState, Bundle extData) {
        if (extData != null) {
            RecordState.switchState(context, afterState, extData);
        } else {
            //failed
            Toast.makeText(context, "切换失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 释放录制对象
     *
     * @param context 上下文
     */
    public static void releaseRecorder(Context context) {
        RecordState.releaseRecorder(context);
    }

    /**
     * 暂停录制
     *
     * @param context 上下文
     */
    public static void pauseRecorder(Context context) {
        RecordState.pauseRecorder(context);
    }

    /**
     * 声音输入源
     */
    public static void setMode(Context context, int micDevice) {
        RecordState.setMode(context, micDevice);
    }

    /**
     * 录音事件监听器
     *
     * @param recListener RecordListener
     */
    public static void setListener(RecordState.RecordListener recListener) {
        RecordState.setListener(recListener);
    }

    /**
     * 混入音乐的变声
     */
    public static void setMusicFilter(Context context, MusicFilterType type) {
        RecordState.setMusicFilter(context, type);
    }

    /**
     * 预览参数
     */
    public static void setOption(Context context, int p) {
        RecordState.setOption(context, p);
    }
}
