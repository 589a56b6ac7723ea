package editor;

import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.vecore.models.MediaObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The content of a live-room edit: the background and picture-in-picture media (the first of the
 * list is the background), the clips laid over while live, music, stickers, words and the collage,
 * and whether the edit is shown.
 */
public class EditorDataManager {
    private List<MediaObject> pipMediaList = new ArrayList<>();
    private final ArrayList<MediaObject> pipObjects = new ArrayList<>();
    private final ArrayList<StickerInfo> stickers = new ArrayList<>();
    private final ArrayList<WordInfoExt> words = new ArrayList<>();
    private SoundInfo soundInfo;
    private CollageInfo collageInfo;
    private boolean enabled;

    /** Sets the background: the first entry of the media list, replacing the one there. */
    public void addBackground(MediaObject background) {
        if (pipMediaList.isEmpty()) {
            pipMediaList.add(background);
        } else {
            pipMediaList.set(0, background);
        }
    }

    public List<MediaObject> getPipMediaList() {
        return pipMediaList;
    }

    public void setPipMediaList(List<MediaObject> pipMediaList) {
        this.pipMediaList = new ArrayList<>(pipMediaList);
    }

    /** The clips laid over the video, bottom first. */
    public ArrayList<MediaObject> getPipObjects() {
        return pipObjects;
    }

    public ArrayList<StickerInfo> getStickers() {
        return stickers;
    }

    public ArrayList<WordInfoExt> getWords() {
        return words;
    }

    public SoundInfo getSoundInfo() {
        return soundInfo;
    }

    public void setSoundInfo(SoundInfo soundInfo) {
        this.soundInfo = soundInfo;
    }

    public CollageInfo getCollageInfo() {
        return collageInfo;
    }

    public void setCollageInfo(CollageInfo collageInfo) {
        this.collageInfo = collageInfo;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
