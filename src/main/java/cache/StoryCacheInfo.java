/*
 * A plain Serializable holder: each field has a getter and a setter and no logic, so values read
 * back exactly as they were set. Only the text-line list and the volume start with non-null
 * values.
 */
package cache;

import com.dalmeren.moments.LayerPositionInfo;
import com.dalmeren.story.bgTemplate.BaseBgTemplate;
import com.valnero.animation.widget.material.MaterialTextLineInfo;

import java.io.Serializable;
import java.util.ArrayList;

import animation.OpenAnimation;

/** The saved state of a story video draft, kept in its AV so the draft reopens as it was left. */
public class StoryCacheInfo implements Serializable {
    private String videoPath;
    /**
     * These template, layer and animation objects are non-transient fields of a Serializable
     * class, so serializing the draft writes them too, and their classes must be serializable as
     * well.
     */
    private BaseBgTemplate storyBgTemplate;
    /**
     * Layer position of the main video; the background video keeps its own in
     * bgVideoLayerPositionInfo.
     */
    private LayerPositionInfo layerPositionInfo;
    private String bgVideoPath;
    private LayerPositionInfo bgVideoLayerPositionInfo;
    /**
     * Starts as an empty list, so a fresh draft reads back an empty list instead of null; the
     * setter can still store null.
     */
    private ArrayList<MaterialTextLineInfo> continueLineInfos = new ArrayList<>();
    private String audioPath;
    /**
     * Reads back 1.0 for a draft whose volume was never set.
     */
    private float audioVolume = 1.0f;
    private OpenAnimation openAnimation;

    public String getVideoPath() { return videoPath; }
    public void setVideoPath(String videoPath) { this.videoPath = videoPath; }
    public BaseBgTemplate getStoryBgTemplate() { return storyBgTemplate; }
    public void setStoryBgTemplate(BaseBgTemplate storyBgTemplate) { this.storyBgTemplate = storyBgTemplate; }
    public LayerPositionInfo getLayerPositionInfo() { return layerPositionInfo; }
    public void setLayerPositionInfo(LayerPositionInfo layerPositionInfo) { this.layerPositionInfo = layerPositionInfo; }
    public String getBgVideoPath() { return bgVideoPath; }
    public void setBgVideoPath(String bgVideoPath) { this.bgVideoPath = bgVideoPath; }
    public LayerPositionInfo getBgVideoLayerPositionInfo() { return bgVideoLayerPositionInfo; }
    public void setBgVideoLayerPositionInfo(LayerPositionInfo info) { this.bgVideoLayerPositionInfo = info; }
    public ArrayList<MaterialTextLineInfo> getContinueLineInfos() { return continueLineInfos; }
    /**
     * Keeps the caller's list itself, not a copy, so the caller's later changes to that list show
     * up in the draft.
     */
    public void setContinueLineInfos(ArrayList<MaterialTextLineInfo> infos) { this.continueLineInfos = infos; }
    public String getAudioPath() { return audioPath; }
    public void setAudioPath(String audioPath) { this.audioPath = audioPath; }
    public float getAudioVolume() { return audioVolume; }
    public void setAudioVolume(float audioVolume) { this.audioVolume = audioVolume; }
    public OpenAnimation getOpenAnimation() { return openAnimation; }
    public void setOpenAnimation(OpenAnimation openAnimation) { this.openAnimation = openAnimation; }
}
