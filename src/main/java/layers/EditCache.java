/*
 * Holds a saved edit as plain fields with getters and setters, so it can be written into a draft
 * and read back. The layer configs sit in one list and are split on read by their type, and each
 * kind keeps its relative order. The list getters other than the two filters return the stored
 * lists themselves, and the setters swap in the given list.
 */
package layers;

import com.dalmeren.subtitles.entity.Subtitle;
import com.valnero.animation.widget.handdraw.StickerRangeInfo;

import java.util.ArrayList;

/**
 * A saved edit of the layer editor (kept in a draft): the composition size, background,
 * subtitles, the layers' configs (joined ones first), the sounds and the stickers.
 */
public class EditCache {
    /**
     * Both stay 0 until set.
     */
    private int width;
    private int height;
    private String backgroundBitmapPath;
    private String backgroundColor;
    private ArrayList<Subtitle> subtitles = new ArrayList<>();
    /**
     * Holds both kinds of config; setting it to null makes both filters below throw
     * NullPointerException.
     */
    private ArrayList<KeyFrameStore> lsoLayerConfigs = new ArrayList<>();
    private ArrayList<AudioLayerConfig> lsoAudioLayerConfigs = new ArrayList<>();
    private ArrayList<StickerRangeInfo> stickerRangeInfos = new ArrayList<>();

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getBackgroundBitmapPath() {
        return backgroundBitmapPath;
    }

    public void setBackgroundBitmapPath(String backgroundBitmapPath) {
        this.backgroundBitmapPath = backgroundBitmapPath;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public ArrayList<Subtitle> getSubtitles() {
        return subtitles;
    }

    public void setSubtitles(ArrayList<Subtitle> subtitles) {
        this.subtitles = subtitles;
    }

    public void setLsoLayerConfigs(ArrayList<KeyFrameStore> lsoLayerConfigs) {
        this.lsoLayerConfigs = lsoLayerConfigs;
    }

    /** The configs of the joined layers, in order. */
    public ArrayList<KeyFrameStore> getConcatLayerConfigs() {
        // A fresh list is built on each call, so changes to the result do not reach the stored
        // list, though the configs in it are the same objects.
        ArrayList<KeyFrameStore> out = new ArrayList<>();
        for (KeyFrameStore config : lsoLayerConfigs) {
            if (config.getType() == KeyFrameStore.TYPE_CONCAT) {
                out.add(config);
            }
        }
        return out;
    }

    /** The configs of the laid-over layers: videos, pictures and effects. */
    public ArrayList<KeyFrameStore> getOverlayLayerConfigs() {
        ArrayList<KeyFrameStore> out = new ArrayList<>();
        for (KeyFrameStore config : lsoLayerConfigs) {
            // Anything that is not TYPE_CONCAT lands here, so a config of any other type counts as
            // laid over.
            if (config.getType() != KeyFrameStore.TYPE_CONCAT) {
                out.add(config);
            }
        }
        return out;
    }

    public ArrayList<AudioLayerConfig> getLsoAudioLayerConfigs() {
        return lsoAudioLayerConfigs;
    }

    public void setLsoAudioLayerConfigs(ArrayList<AudioLayerConfig> lsoAudioLayerConfigs) {
        this.lsoAudioLayerConfigs = lsoAudioLayerConfigs;
    }

    public ArrayList<StickerRangeInfo> getStickerRangeInfos() {
        return stickerRangeInfos;
    }

    public void setStickerRangeInfos(ArrayList<StickerRangeInfo> stickerRangeInfos) {
        this.stickerRangeInfos = stickerRangeInfos;
    }
}
