/*
 * Holds the state of a multi-clip recording session: the recorded file paths, their summed
 * duration and the LiveData flags the screen observes. addMedia and removeLast grow and shrink the
 * list, adjusting totalDuration and hasVideo and deleting files that are dropped. exportAll either
 * joins several clips into one new file or hands back the single clip, and publishes the result
 * through exportResult. restart clears the session state and sets a new maximum duration without
 * deleting any files.
 */
package com.pelvovik.album;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.vecore.BaseVirtual;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.listener.ExportListener;
import com.vecore.models.MediaObject;
import com.vecore.models.MediaType;
import com.vecore.utils.ExportUtils;

import java.util.ArrayList;
import java.util.List;

import app.media.PathUtils2;
import app.media.TimeUtils;

public class TemplateRecordViewModel extends ViewModel {
    private MutableLiveData<List<String>> paths = new MutableLiveData<>(new ArrayList<>());
    private MutableLiveData<Boolean> busy = new MutableLiveData<>(false);
    private int maxDuration = 1000;//最大时长
    private MutableLiveData<String> currentPath = new MutableLiveData<>();
    /**
     * Null until a video clip is added, then true; it becomes false once removeLast brings the
     * total to zero or below.
     */
    private MutableLiveData<Boolean> hasVideo = new MutableLiveData<>(null);
    /**
     * Sum of the converted durations of the video clips in paths. For example, clips worth 3000
     * and 2000 give 5000, and removing the last one leaves 3000.
     */
    private int totalDuration = 0;
    private MutableLiveData<String> exportResult = new MutableLiveData<>(null);
    private int minDuration = 1000;
    private int width;
    private boolean recording = false;

    /**
     * With clearLast, every existing file is deleted and the list and total are reset before the
     * new path is added. The path joins the list whatever its type, but only a video clip adds to
     * the total and posts the list and hasVideo; a path the media loader rejects stays in the list
     * and leaves the total unchanged.
     */
    public void addMedia(String path, boolean clearLast) {
        List<String> list = paths.getValue();
        if (clearLast) {
            // A null dest equals no non-null path, so every listed file is deleted.
            deleteFilesExcept(null);
            list.clear();
            totalDuration = 0;
        }
        list.add(path);
        try {
            MediaObject mediaObject = new MediaObject(path);
            if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                totalDuration += TimeUtils.secondsToMs(mediaObject.getDuration());
                paths.postValue(list);
                hasVideo.postValue(true);
            }
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every listed file whose path differs from dest; the list itself is left unchanged.
     */
    public void deleteFilesExcept(String dest) {
        List<String> strings = getPaths().getValue();
        if (strings != null && strings.size() > 0) {
            int size = strings.size();
            for (int i = 0; i < size; i++)
                if (!TextUtils.equals(dest, strings.get(i)))
                    FileUtils.deleteAll(strings.get(i));
        }
    }

    public MutableLiveData<String> getCurrentPath() {
        return currentPath;
    }

    public MutableLiveData<List<String>> getPaths() {
        return paths;
    }

    public MutableLiveData<String> getExportResult() {
        return exportResult;
    }

    public MutableLiveData<Boolean> getBusy() {
        return busy;
    }

    public MutableLiveData<Boolean> getHasVideo() {
        return hasVideo;
    }

    public int getTotalDuration() {
        return totalDuration;
    }

    public int getMinDuration() {
        return minDuration;
    }

    public int getWidth() {
        return width;
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    /**
     * Uses setValue for exportResult, so it must run on the main thread. The old list is replaced
     * by a new empty one and its files are not deleted.
     */
    public void restart(int maxDuration) {
        recording = false;
        exportResult.setValue(null);
        this.maxDuration = maxDuration;
        this.totalDuration = 0;
        paths.postValue(new ArrayList<>());
    }

    public boolean getRecording() {
        return recording;
    }

    /**
     * Needs at least one path: with exactly one, that path is posted directly, and with an empty
     * list get(0) throws. With several, clips that fail to load are skipped and the rest are
     * fast-exported into a new output path. That path is posted only when the result code reaches
     * success, and nothing is posted otherwise.
     */
    public void exportAll(Context activity) {
        List<String> strings = paths.getValue();
        final String outputPath;
        if (strings.size() > 1) {
            List<MediaObject> objectList = new ArrayList<>();
            for (String path : strings) {
                try {
                    objectList.add(new MediaObject(path));
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
            outputPath = PathUtils2.createOutputPath();
            ExportUtils.fastExport(activity, objectList, null, outputPath, new ExportListener() {
                @Override
                public void onExportStart() {

                }

                @Override
                public boolean onExporting(int current, int total) {
                    return true;
                }

                @Override
                public void onExportEnd(int what, int extra, final String outFilePath) {
                    if (what >= BaseVirtual.RESULT_SUCCESS) {
                        exportResult.postValue(outputPath);
                    }
                }
            });
        } else {
            exportResult.postValue(strings.get(0));
        }
    }

    /**
     * Pops the newest path and clears the recording flag. A video clip's duration is subtracted
     * and its file deleted; if the file cannot be loaded, the path is still removed but the file
     * stays on disk and the list is not reposted.
     */
    public void removeLast() {
        List<String> list = paths.getValue();
        if (list.size() > 0) {
            recording = false;
            String path = list.remove(list.size() - 1);
            try {
                MediaObject object = new MediaObject(path);
                if (object.getMediaType() == MediaType.MEDIA_VIDEO_TYPE)
                    totalDuration -= TimeUtils.secondsToMs(object.getDuration());
                TimeUtils.deleteFile(path);
                paths.postValue(list);
                if (object.getMediaType() == MediaType.MEDIA_VIDEO_TYPE && totalDuration <= 0)
                    hasVideo.postValue(false);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    /**
     * Sets the width and the minimum duration together; both are only read back through their
     * getters.
     */
    public void setSize(int width, int minDuration) {
        this.width = width;
        this.minDuration = minDuration;
    }
}
