/*
 * Records microphone audio with one static MediaRecorder into timestamped files under a folder on
 * external storage, and totals the recorded time across pauses. startRecording() makes a new file
 * path and appends it to the file list. beginRecording() then blocks its thread in a loop that
 * reports a decibel level and the elapsed time to the callback about every 150 ms. Other threads
 * call pause, resume and stop, which share the volatile recording and paused flags and startTime.
 * Once the elapsed time passes 60000 ms, updateAmplitude reports completion and stops the
 * recording itself.
 */
package media;

import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.annotation.RequiresApi;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AudioRecorder2 {

    private static final String TAG = "e";
    /**
     * Milliseconds recorded across all finished segments. A segment is added on pause or stop, and
     * release() and deleteRecordFiles() reset the value to zero.
     */
    public static int recordedDuration;

    /**
     * 录音文件存储的根目录
     */
    private static String recordFolder = "record";

    private static String appName = "EasyApp";

    /**
     * 录音过程中的多个录音文件
     */
    private static List<String> recordFiles = new ArrayList<>();
    private static MediaRecorder recorder;
    private static volatile boolean recording, paused;
    private static String filePath, folderPath, fileName = "record_file";
    /**
     * Scales getMaxAmplitude() before the decibel conversion. With 1 the raw amplitude is used.
     */
    private static int amplitudeDivisor = 1;


    /**
     * Wall-clock start of the current unpaused segment, set on start and on each resume.
     */
    private static long startTime;
    private static RecordCallback callback;

    public static String getResultFilePath() {
        String resultFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + appName +
                "/" + recordFolder + "/result_record.wav";
        FileUtils2.checkFilePath(resultFilePath);
        return resultFilePath;
    }

    /**
     * Builds a new File for each stored path, in the order the recordings were started.
     */
    public static List<File> getRecordFiles() {
        List<File> recordFiles = new ArrayList<>();
        for (int i = 0; i < AudioRecorder2.recordFiles.size(); i++) {
            File file = new File(AudioRecorder2.recordFiles.get(i));
            recordFiles.add(file);
            Log.d(TAG, "getmRecordFiles: path--->" + AudioRecorder2.recordFiles.get(i));
        }

        return recordFiles;
    }

    private static void prepareRecordFile() {
        // filePath first holds the storage root, and is then overwritten with the full file path
        // below.
        filePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        folderPath = filePath + "/" + appName + "/" + recordFolder + "/";
        File folder = new File(folderPath);
        FileUtils2.checkFolder(folder);

        // The folder is created here if it is still missing after checkFolder.
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // The current time in milliseconds becomes the file name, so each start gets a distinct
        // file unless two starts fall in the same millisecond.
        fileName = String.valueOf(System.currentTimeMillis());
        filePath = folderPath + fileName + ".wav";

        // Each start appends its path, so the list keeps growing across sessions until
        // deleteRecordFiles() clears it.
        recordFiles.add(filePath);
        FileUtils2.checkFolderPath(folderPath);

    }

    /**
     * Resets the flags and the total time, tries to delete every listed file and logs each
     * failure. The list is cleared even when some deletions fail.
     */
    public static void deleteRecordFiles() {
        recording = false;
        paused = false;
        recordedDuration = 0;
        File file;
        for (int i = 0; i < recordFiles.size(); i++) {
            file = new File(recordFiles.get(i));
            if (!file.delete()) {
                Log.e(TAG, "onDeleteFile: " + recordFiles.get(i) + "  删除失败!!!");
            }
        }
        recordFiles.clear();
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public static void release() {
        if (recorder != null) {
            stopRecording();
            recorder = null;
        }
        recordedDuration = 0;
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public static void pauseRecording() {
        if (recorder != null) {
            paused = true;
            recorder.pause();
            // Adds the time since the segment started. For example, pausing 1500 ms after
            // startTime adds 1500.
            recordedDuration += (System.currentTimeMillis() - startTime);
            callback.onPaused(recordFiles);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public static void resumeRecording() {
        try {
            if (recorder != null) {
                recorder.resume();
                // A new segment starts now, so the next pause or stop counts only the time since
                // this resume.
                startTime = System.currentTimeMillis();
                paused = false;
            } else {
                Log.w(TAG, "resumeRecording: mRecorder is null!!!");
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }



    @RequiresApi(api = Build.VERSION_CODES.N)
    public static void startRecording(RecordCallback callback) {
        AudioRecorder2.callback = callback;
        // While a recording is running, only the callback is replaced and no new file is made.
        if (recording) {
            return;
        }

        prepareRecordFile();
        beginRecording();
    }


    @RequiresApi(api = Build.VERSION_CODES.N)
    private static void beginRecording() {
        Log.i("LogTree", "startAction");
        try {
            if (recording) {
                return;
            }

            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(filePath);
            Log.w(TAG, "RecordUtil: filePath = " + filePath);
            recorder.prepare();
            recorder.start();
            startTime = System.currentTimeMillis();
            recording = true;
            long startUpdateTime = System.currentTimeMillis();
            // Busy loop that runs until stopRecording() clears the flag, whether it is called from
            // another thread or from updateAmplitude.
            while (recording) {
                // 50 * 3 gives an update interval of 150 ms. No updates are sent while paused.
                if (!paused && (System.currentTimeMillis() - startUpdateTime) > 50*3) {
                        startUpdateTime = System.currentTimeMillis();
                    // Elapsed time is the earlier total plus the current segment. For example,
                    // 5000 ms already recorded and 2000 ms into this segment gives 7000.
                    updateAmplitude(recordedDuration + (startUpdateTime - startTime), callback);
                }
            }
        } catch (IllegalStateException e) {
            // On failure the error is reported, the flag is cleared and the recorder is released,
            // so a later start builds a new one.
            e.printStackTrace();
            callback.onError();
            recording = false;
            recorder.release();
            recorder = null;
        } catch (IOException e) {
            e.printStackTrace();
            callback.onError();
            recording = false;
            recorder.release();
            recorder = null;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public static void stopRecording() {
        if (!recording) {
            Log.e(TAG, "stop: 录音已停止");
            return;
        }

        recording = false;
        // The paused state is kept before clearing it, because a paused segment was already added
        // by pauseRecording() and must not be counted twice.
        boolean wasPaused = paused;
        paused = false;
        if (recorder != null) {
            try {
                Log.w(TAG, "stopRecord: 停止录音..");
                recorder.stop();
                if (!wasPaused) {
                    recordedDuration += (System.currentTimeMillis() - startTime);
                }
                recorder.release();
                recorder = null;
                // Reports the total milliseconds together with every file path recorded so far.
                callback.onRecordFinished(recordedDuration, recordFiles);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                // When stop fails, the recorder is reset and released, and the current file is
                // deleted. Its path stays in the file list.
                recorder.reset();
                recorder.release();
                recorder = null;
                Log.w(TAG, "stopRecord: 录音失败");
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
                callback.onError();
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private static void updateAmplitude(long allRecordTime,
            RecordCallback callback) {
        Log.i("LogTree", "updateMicStatus allRecordTime: " + allRecordTime);
        if (recorder == null || callback == null) {
            return;
        }

        // Decibels come from 20 * log10(amplitude). For example, an amplitude of 1000 gives 20 * 3
        // = 60 dB.
        double amplitude = (double) recorder.getMaxAmplitude() / (double) amplitudeDivisor;
        double db;// 分贝

        // Amplitudes of 1 or less are skipped, which avoids log10 of zero for silence and means no
        // amplitude callback for that tick.
        if (amplitude > 1) {
            db = 20 * Math.log10(amplitude);

            if (recording) {
                callback.onAmplitude(db, allRecordTime);
            }
        }

        // The limit is 60000 ms. stopRecording() clears the recording flag, so the loop in
        // beginRecording() ends after this call returns.
        if (allRecordTime > 60000 * 1) {
            callback.onComplete();
            stopRecording();
        }
    }

    public interface RecordCallback {
        /**
         * Receives the decibel value computed in updateAmplitude and the elapsed milliseconds.
         */
        void onAmplitude(double amplitude, long time);

        void onRecordFinished(long time, List<String> recordFiles);

        void onPaused(List<String> recordFiles);

        void onComplete();

        void onError();
    }
}
