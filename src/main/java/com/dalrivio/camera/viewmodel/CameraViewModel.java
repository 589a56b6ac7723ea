package com.dalrivio.camera.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalrivio.camera.ui.CameraConfig;
import com.dalrivio.publik.model.particle.MideTorInfo;
import com.vecore.Music;
import com.vecore.models.MediaObject;
import com.vecore.models.VisualFilterConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * State the recorder screen and its panels share: the parts recorded so far, the picture proportion,
 * camera, zoom, white balance, beauty, filter, template and music, and the settings switches. The
 * screen observes them and hands each change to the recorder.
 */
public class CameraViewModel extends ViewModel {

    private final MutableLiveData<List<MediaObject>> mediaList = new MutableLiveData<>(new ArrayList<>());
    private final MutableLiveData<Integer> aspectMode = new MutableLiveData<>(0);
    private final MutableLiveData<Boolean> frontCamera = new MutableLiveData<>(true);
    private final MutableLiveData<Float> zoom = new MutableLiveData<>(1f);
    private final MutableLiveData<String> whiteBalance = new MutableLiveData<>();
    private final MutableLiveData<Float> beauty = new MutableLiveData<>(0f);
    private final MutableLiveData<Float> whitening = new MutableLiveData<>(0f);
    private final MutableLiveData<Float> ruddy = new MutableLiveData<>(0f);
    private final MutableLiveData<VisualFilterConfig> filterConfig = new MutableLiveData<>();
    private final MutableLiveData<Float> filterValue = new MutableLiveData<>(1f);
    private final MutableLiveData<Object> effect = new MutableLiveData<>();
    private final MutableLiveData<Boolean> effectReload = new MutableLiveData<>(false);
    private final MutableLiveData<MideTorInfo> template = new MutableLiveData<>();
    private final MutableLiveData<Music> music = new MutableLiveData<>();
    private final MutableLiveData<Boolean> musicState = new MutableLiveData<>();
    private final MutableLiveData<Boolean> recordingState = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> gridLine = new MutableLiveData<>(CameraConfig.isLine9());
    private final MutableLiveData<Boolean> btnRecord = new MutableLiveData<>(CameraConfig.isBtnRecord());

    /** The parts recorded so far, oldest first. */
    public MutableLiveData<List<MediaObject>> getMediaList() {
        return mediaList;
    }

    public MutableLiveData<List<MediaObject>> getRecordList() {
        return mediaList;
    }

    /** Drops the last recorded part and gives it, or null when there is none. */
    public MediaObject removeLastMedia() {
        List<MediaObject> list = mediaList.getValue();
        if (list == null || list.isEmpty()) {
            return null;
        }
        MediaObject last = list.remove(list.size() - 1);
        mediaList.setValue(list);
        return last;
    }

    /** Picture proportion: 0 full, 1 1:1, 2 3:4, 3 4:3, 4 9:16, 5 16:9. */
    public MutableLiveData<Integer> getAspectMode() {
        return aspectMode;
    }

    public MutableLiveData<Integer> getProportion() {
        return aspectMode;
    }

    public MutableLiveData<Boolean> getFrontCamera() {
        return frontCamera;
    }

    public MutableLiveData<Float> getZoom() {
        return zoom;
    }

    public void setZoom(float value) {
        zoom.setValue(value);
    }

    public MutableLiveData<String> getWhiteBalance() {
        return whiteBalance;
    }

    public MutableLiveData<Float> getBeauty() {
        return beauty;
    }

    public MutableLiveData<Float> getWhitening() {
        return whitening;
    }

    public MutableLiveData<Float> getRuddy() {
        return ruddy;
    }

    public MutableLiveData<VisualFilterConfig> getFilterConfig() {
        return filterConfig;
    }

    public MutableLiveData<Float> getFilterValue() {
        return filterValue;
    }

    public MutableLiveData<Object> getEffect() {
        return effect;
    }

    public MutableLiveData<Boolean> getEffectReload() {
        return effectReload;
    }

    /** The chosen template, null for none. */
    public MutableLiveData<MideTorInfo> getTemplate() {
        return template;
    }

    public MutableLiveData<MideTorInfo> getTemplateInfo() {
        return template;
    }

    public MutableLiveData<MideTorInfo> getTemplateData() {
        return template;
    }

    public MutableLiveData<Music> getMusic() {
        return music;
    }

    /** Set while music is chosen for the recording, null when none is. */
    public MutableLiveData<Boolean> getMusicState() {
        return musicState;
    }

    public MutableLiveData<Boolean> getRecordingState() {
        return recordingState;
    }

    public MutableLiveData<Boolean> getGridLine() {
        return gridLine;
    }

    public MutableLiveData<Boolean> getLine9() {
        return gridLine;
    }

    public MutableLiveData<Boolean> getBtnRecord() {
        return btnRecord;
    }

    public MutableLiveData<Boolean> getVolumeKeyEnabled() {
        return btnRecord;
    }

    /**
     * Hands the current zoom, white balance and beauty to their observers again, as a newly opened
     * camera needs them.
     */
    public void restoreSettings() {
        zoom.postValue(zoom.getValue());
        if (whiteBalance.getValue() != null) {
            whiteBalance.postValue(whiteBalance.getValue());
        }
        beauty.postValue(beauty.getValue());
        whitening.postValue(whitening.getValue());
        ruddy.postValue(ruddy.getValue());
    }
}
