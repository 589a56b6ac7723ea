/*
 * Runs video and audio jobs and formats durations. Format change and compression each build a new
 * VideoEditor on RxJava's io scheduler and deliver the output path, or null on failure, to a
 * VideoEditListener on the Android main thread; audio extraction passes ffmpeg-style arguments to
 * one lazily created, shared VideoEditor. Frame extraction runs MediaMetadataRetriever inside a
 * BackgroundTasks job and scales each frame to sizes fixed from the screen width, while cutVideo
 * drives a VideoOneDo2 through its listeners. The duration formatters read their input as seconds.
 */
package videoedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import app.util.Logger;

import com.lansosdk.box.OnBridaTixSDKCompletedListener;
import com.lansosdk.box.OnBridaTixSDKErrorListener;
import com.lansosdk.box.OnBridaTixSDKProgressListener;
import com.lansosdk.videoeditor.MediaInfo;
import com.lansosdk.videoeditor.VideoEditor;
import com.lansosdk.videoeditor.archApi.VideoOneDo2;
import com.lansosdk.videoeditor.oldVersion.onVideoEditorProgressListener;

import java.io.IOException;

import callback.AudioExtractCallback;
import rx.Observable;
import rx.Subscriber;

import device.DeviceInfo;
import device.DimensionUtil;

import callback.FrameCallback;

import rx.android.schedulers.AndroidSchedulers;

import tasks.BackgroundTasks;

import rx.schedulers.Schedulers;

public class VideoUtils {
    /**
     * Created on first use by getEditor and shared by both audio extraction paths; format change
     * and compression use their own instances.
     */
    private static VideoEditor editor;

    //按多少帧来截取
    public static int thumbCount = 10;
    /**
     * Ten seconds in milliseconds.
     */
    public static long defaultDurationMs = 10 * 1000;
    // 屏幕宽
    private static final int screenWidth = DeviceInfo.getScreenWidth();
    // 剪切图片的宽
    private static final int thumbWidth = (screenWidth - DimensionUtil.dp2px(10) * 2) / thumbCount;
    //时间轴条的宽
    public static final int timelineWidth = screenWidth - DimensionUtil.dp2px(10) * 2;
    // 边框宽度
    public static final int padding = DimensionUtil.dp2px(10);
    /**
     * Frames are scaled to thumbWidth by this 70dp height. thumbWidth is the timeline width
     * (screen width less 10dp per side) divided by thumbCount, fixed at class load, so later
     * changes to thumbCount do not resize frames; a 1080px screen at 3x density gives (1080 - 60)
     * / 10 = 102px.
     */
    private static final int thumbHeight = DimensionUtil.dp2px(70);

    /**
     * Work runs on the io scheduler and the result is observed on the main thread: a non-empty
     * path from executeChangeFormat reaches onFinish2, while an empty result or any exception ends
     * in onFinish2(null). onStart and onProgress are called on the io thread, not the main thread.
     */
    public static void changeFormat(String input, String output, VideoEditListener listener){
        Observable.create(emitter -> {
            try{
                final VideoEditor mEditor = new VideoEditor();
                mEditor.setOnProgressListener(new onVideoEditorProgressListener() {
                    @Override
                    public void onProgress(VideoEditor v, int percent) {
                        listener.onProgress(percent);
                    }
                });
                listener.onStart();
                // The flag is static, so software encoding stays forced for every VideoEditor in
                // the process after this call.
                VideoEditor.isForceSoftWareEncoder = true;
                String out = mEditor.executeChangeFormat(input, output);
                // A null or empty result counts as failure and is reported as an IOException.
                if(!TextUtils.isEmpty(out)){
                    emitter.onNext(out);
                }else{
                    emitter.onError(new IOException());
                }

            }catch(Exception e){
                emitter.onError(e);
            }
            emitter.onCompleted();
        }).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(parsed->{
            notifyChangeFormatDone(listener,parsed);
        },throwable -> {
            notifyChangeFormatFailed(listener,throwable);
        });
    }

    /**
     * Same threading and reporting as changeFormat; the path returned by executeVideoCompress for
     * this ratio is what onFinish2 receives.
     */
    public static void compressVideo(String input,float ratio,VideoEditListener listener){
        Observable.create(emitter -> {
            try {
                final VideoEditor mEditor = new VideoEditor();
                mEditor.setOnProgressListener(new onVideoEditorProgressListener() {
                    @Override
                    public void onProgress(VideoEditor v, int percent) {
                        listener.onProgress(percent);
                    }
                });
                listener.onStart();
                VideoEditor.isForceSoftWareEncoder = true;
                String out = mEditor.executeVideoCompress(input, ratio);
                if(!TextUtils.isEmpty(out)){
                    emitter.onNext(out);
                }else{
                    emitter.onError(new IOException());
                }
            }catch (Exception e){
                emitter.onError(e);
            }
            emitter.onCompleted();
        }).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(parsed->{
            notifyCompressDone(listener,parsed);
        },throwable -> {
            notifyCompressFailed(listener,throwable);
        });
    }

    /**
     * The argument is read as seconds: 125 gives "00:02:05"; 3725 gives minute 62, hour 1, minute
     * 62 % 60 = 2, sec 3725 - 3600 - 120 = 5, so "01:02:05". Zero or negative gives all zeros, and
     * 360000 or more is clamped to "99:59:59".
     */
    public static String formatTimeHms(long ms) {
        int sec;
        int minute;
        int hour;
        if (ms <= 0) {
            return "00:00:00";
        } else {
            minute = (int) ms / 60;
            if (minute < 60) {
                sec = (int) ms % 60;
                return "00" + ":" + padTwoDigits(minute) + ":" + padTwoDigits(sec);
            } else {
                hour = minute / 60;
                if (hour > 99)
                    return "99:59:59";
                minute = minute % 60;
                sec = (int) (ms - hour * 3600 - minute * 60);
                return padTwoDigits(hour) + ":" + padTwoDigits(minute) + ":" + padTwoDigits(sec);
            }
        }
    }

    /**
     * Same seconds-based split as formatTimeHms, but hours are dropped: 3725 gives "02:05", and
     * 360000 or more gives "59:59".
     */
    public static String formatTimeMs(long ms) {
        int sec;
        int minute;
        int hour;
        if (ms <= 0) {
            return "00:00";
        } else {
            minute = (int) ms / 60;
            if (minute < 60) {
                sec = (int) ms % 60;
                return padTwoDigits(minute) + ":" + padTwoDigits(sec);
            } else {
                hour = minute / 60;
                if (hour > 99)
                    return "59:59";
                minute = minute % 60;
                sec = (int) (ms - hour * 3600 - minute * 60);
                return padTwoDigits(minute) + ":" + padTwoDigits(sec);
            }
        }
    }

    /**
     * The command is split on single spaces, so each path must be free of spaces to stay one
     * argument. In ffmpeg terms it drops video (-vn), writes two channels (-ac 2) and overwrites
     * the output (-y). Success reports the output path given here; failure calls onError(null).
     */
    public static void extractAudio(String input, String output, AudioExtractCallback callback) {
        String cmd = "-i " + input + " -ac 2 -vn -y " + output;
        String[] command = cmd.split(" ");
        Observable.create(emitter -> runEditorCommand(command, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(parsed -> notifyAudioExtracted(callback, output, parsed),
                        throwable -> notifyExtractFailed(callback, throwable));
    }

    public static void extractAudioCopy(String input, String output, AudioExtractCallback callback) {
        // -acodec copy copies the audio stream without re-encoding, so the output container must
        // accept the source codec.
        String cmd = "-i " + input + " -ac 2 -vn -acodec copy -y " + output;
        String[] command = cmd.split(" ");
        Observable.create(emitter -> runEditorCommandCopy(command, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(parsed -> notifyAudioCopied(callback, output, parsed),
                      throwable -> notifyCopyFailed(callback, throwable));
    }

    public static void extractFrames(final String path, final int frameCount, final long startMs, final long endMs, final FrameCallback<Bitmap, Integer> callback) {
        // onFrame is called from inside this job's execute(). Frames are spaced evenly: 0 to 9000
        // ms with 10 frames gives an interval of 1000 ms and frames at 0, 1000, ..., 9000 ms. A
        // frameCount of 1 divides by zero, which the outer catch takes, so no frame is delivered.
        BackgroundTasks.submit(new BackgroundTasks.FrameTask("", 0, "") {
            @Override
            public void execute() {
                MediaMetadataRetriever mmr = null;
                try {
                    mmr = new MediaMetadataRetriever();
                    mmr.setDataSource(path);
                    // Retrieve media data use microsecond
                    long interval = (endMs - startMs) / (frameCount - 1);
                    for (long i = 0; i < frameCount; i++) {
                        // getFrameAtTime takes microseconds, hence * 1000; OPTION_CLOSEST_SYNC
                        // returns the nearest sync frame, which may lie before or after the
                        // requested time.
                        Long pie = (startMs +  interval * i) * 1000;
                        // The same millisecond spacing, as an int, accompanies every frame.
                        int mInterval = (int) interval;
                        Bitmap bitmap = mmr.getFrameAtTime(pie, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        try {
                            // If scaling throws, for example on a null frame, the unscaled bitmap,
                            // possibly null, is still passed on.
                            bitmap = Bitmap.createScaledBitmap(bitmap, thumbWidth, thumbHeight, false);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        callback.onFrame(bitmap, mInterval);
                    }
                    mmr.release();
                    mmr = null;
                } catch (Throwable e) {
                    e.printStackTrace();
                    // Any failure, including one thrown by the callback, ends the loop;
                    // releaseQuietly frees the retriever without letting a second exception
                    // escape.
                    releaseQuietly(mmr);
                }

            }
        });
    }

    public static void extractFramesWithTag(final String path, final int frameCount, final long startMs, final long endMs, final FrameCallback<Bitmap, String> callback) {
        // Same sampling as extractFrames, but each frame comes with the source path instead of the
        // interval.
        BackgroundTasks.submit(new BackgroundTasks.FrameTask("", 0, "") {
            @Override
            public void execute() {
                MediaMetadataRetriever mmr = null;
                try {
                    mmr = new MediaMetadataRetriever();
                    mmr.setDataSource(path);
                    // Retrieve media data use microsecond
                    long interval = (endMs - startMs) / (frameCount - 1);
                    for (long i = 0; i < frameCount; i++) {
                        long pie = (startMs + interval * i) * 1000;
                        Bitmap bitmap = mmr.getFrameAtTime(pie, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        try {
                            bitmap = Bitmap.createScaledBitmap(bitmap, thumbWidth, thumbHeight, false);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        callback.onFrame(bitmap, path);
                    }
                    mmr.release();
                    mmr = null;
                } catch (Throwable e) {
                    e.printStackTrace();
                    releaseQuietly(mmr);
                }

            }
        });
    }

    /**
     * 裁剪指定时间的视频
     * */
    public static void cutVideo(Context context, String path, long startMs,long endMs,final VideoEditListener listener) throws Exception {
        final VideoOneDo2 videoOneDo2 = new VideoOneDo2(context, path);//构造参数为Context和视频文件的全路径.

        MediaInfo mediaInfo = new MediaInfo(path); //建立分析类。

        // If MediaInfo cannot prepare the file, onFinish2(null) is called without onStart and
        // nothing is started.
        if (mediaInfo.prepare()) {
            videoOneDo2.setDrawPadSize(mediaInfo.getWidth(), mediaInfo.getHeight());
        }else {
            if (listener != null) {
                listener.onFinish2(null);
            }
            return;
        }
        // Both times go from milliseconds to microseconds: 2000 and 5000 ms become 2000000 and
        // 5000000.
        videoOneDo2.setCutDuration(startMs* 1000, endMs * 1000);
        if (null != listener) {
            listener.onStart();
        }
        // Every listener is registered before start(), and each checks for a null listener since
        // the method accepts one.
        videoOneDo2.setOnVideoOneDoProgressListener(new OnBridaTixSDKProgressListener() {
            @Override
            public void onBridaTixSDKProgress(long timeMs, int percent) {
                Logger.info("editlog","裁剪进度："+percent);
                if (listener != null) {
                    listener.onProgress(percent);
                }
            }
        });
        videoOneDo2.setOnVideoOneDoCompletedListener(new OnBridaTixSDKCompletedListener() {
            @Override
            public void onBridaTixSDKCompleted(String videoPath) {
                Logger.info("editlog","裁剪完成："+videoPath);
                if (listener != null) {
                    listener.onFinish2(videoPath);
                }
            }
        });
        // The error code is only logged; the listener gets onFinish2(null).
        videoOneDo2.setOnVideoOneDoErrorListener(new OnBridaTixSDKErrorListener() {
            @Override
            public void onBridaTixSDKError(int errorCode) {
                Logger.error("editlog","裁剪失败："+errorCode);
                if (listener != null) {
                    listener.onFinish2(null);
                }
            }
        });
        videoOneDo2.start();
    }

    /**
     * 安卓：转视频格式、拆分音频、画面压缩，都用的兰松
     * */
    private static void runEditorCommand(String[] cmd, Subscriber emitter) {
        // A return of 0 means success and emits true, which the subscriber ignores; any other code
        // becomes an IOException.
        try {
            int ok = getEditor().executeVideoEditor(cmd);
            if (ok == 0) {
                emitter.onNext(true);
            } else {
                emitter.onError(new IOException());
            }
        } catch (Exception ex) {
            emitter.onError(ex);
        }
        emitter.onCompleted();
    }

    private static void runEditorCommandCopy(String[] cmd, Subscriber emitter) {
        // Same handling as runEditorCommand.
        try {
            int ok = getEditor().executeVideoEditor(cmd);
            if (ok == 0) {
                emitter.onNext(true);
            } else {
                emitter.onError(new IOException());
            }
        } catch (Exception ex) {
            emitter.onError(ex);
        }
        emitter.onCompleted();
    }

    private static VideoEditor getEditor() {
        // Created on the first call; later calls return the same instance.
        if (editor == null) {
            editor = new VideoEditor();
        }
        return editor;
    }

    private static String padTwoDigits(int number) {
        // Only 0 to 9 get a leading zero: 7 gives "07", 42 stays "42", -3 stays "-3".
        if (number >= 0 && number < 10) {
            return "0" + Integer.toString(number);
        }
        return number + "";
    }

    private static void notifyChangeFormatDone(VideoEditListener listener, Object data) {
        // The Observable is raw, so the emitted path arrives as Object and is cast back to String.
        String result = (String) data;
        listener.onFinish2(result);
    }

    private static void notifyCompressFailed(VideoEditListener listener,Throwable throwable){
        // The throwable is dropped; the listener sees only a null path.
        listener.onFinish2(null);
    }
    private static void notifyChangeFormatFailed(VideoEditListener listener, Throwable throwable){
        listener.onFinish2(null);
    }
    private static void notifyAudioExtracted(AudioExtractCallback callback, String audioPath, Object data) {
        // data is the true flag from the command runner and is ignored; the output path passed in
        // is reported.
        callback.onSuccess(audioPath);
    }

    private static void notifyExtractFailed(AudioExtractCallback callback, Throwable throwable) {
        // The cause is not forwarded; the callback receives null.
        callback.onError(null);
    }

    private static void notifyAudioCopied(AudioExtractCallback callback, String audioPath, Object data) {
        callback.onSuccess(audioPath);
    }

    private static void notifyCopyFailed(AudioExtractCallback callback, Throwable throwable) {
        callback.onError(null);
    }
    private static void notifyCompressDone(VideoEditListener listener, Object data) {
        String result = (String) data;
        listener.onFinish2(result);
    }

    private static void releaseQuietly(MediaMetadataRetriever mmr) {
        // Tolerates null and swallows release failures so cleanup inside a catch cannot throw
        // again.
        if (mmr == null) {
            return;
        }
        try {
            mmr.release();
        } catch (Throwable ignored) {
        }
    }
}
