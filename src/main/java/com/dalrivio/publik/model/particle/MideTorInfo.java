/*
 * Holds a template entry in two layers: plain list fields (urls, paths, cover size, media counts,
 * flags) that setters fill from the server list, and engine objects attached after the template's
 * data is loaded. Only the first layer crosses a parcel. writeToParcel and the parcel constructor
 * move nineteen values in one fixed order, so a rebuilt instance has a null fragment and music,
 * empty object lists and downLoading false. The three final lists are handed out live and filled
 * by callers, while the media object list is swapped whole through its setter.
 */
package com.dalrivio.publik.model.particle;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalrivio.camera.model.BackgroundMedia;
import com.dalrivio.camera.model.PreProcessInfo;
import com.vecore.Music;
import com.vecore.models.AEFragmentInfo;
import com.vecore.models.BlendEffectObject;
import com.vecore.models.MediaObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One AE template of the lists: where it is downloaded from and to, its cover and counts of the
 * pictures, texts and videos it takes, and, once its data is loaded, the engine's fragment with the
 * background videos, blend effects and music that go with it. A parcel carries the list entry (the
 * engine's objects are loaded again from the data path).
 */
public class MideTorInfo implements Parcelable {

    private String url;
    private String name;
    private String iconPath;
    private String coverUrl;
    private String videoUrl;
    private String dataPath;
    private String zipFile;
    private String updatetime;
    private String groupId;
    /**
     * Defaults to 1 so a cover whose size is not yet known is laid out square until setCoverAsp
     * gives the real ratio.
     */
    private float coverAsp = 1f;
    private int coverWidth;
    private int coverHeight;
    private int picNum;
    private int textNum;
    private int videoNum;
    private int durationMs;
    private boolean enableRepeat;
    private boolean startItem;
    private boolean endItem;
    /**
     * Not written to the parcel, so an instance read back from one always starts as not
     * downloading.
     */
    private boolean downLoading;
    private AEFragmentInfo aeFragmentInfo;
    /**
     * Not final because setMediaObjects replaces it; the field starts as an empty list and the
     * setter never stores null, so getMediaObjects never returns null.
     */
    private List<MediaObject> mediaObjects = new ArrayList<>();
    private final List<BackgroundMedia> background = new ArrayList<>();
    private final List<BlendEffectObject> blendEffectObject = new ArrayList<>();
    private final List<PreProcessInfo> processInfoList = new ArrayList<>();
    private Music music;

    public MideTorInfo() {
    }

    /**
     * Reads nine strings, one float, six ints and three bytes in exactly the order writeToParcel
     * writes them; a field added to one side must be added at the same place on the other, or
     * every later value is read from the wrong bytes.
     */
    protected MideTorInfo(Parcel in) {
        url = in.readString();
        name = in.readString();
        iconPath = in.readString();
        coverUrl = in.readString();
        videoUrl = in.readString();
        dataPath = in.readString();
        zipFile = in.readString();
        updatetime = in.readString();
        groupId = in.readString();
        coverAsp = in.readFloat();
        coverWidth = in.readInt();
        coverHeight = in.readInt();
        picNum = in.readInt();
        textNum = in.readInt();
        videoNum = in.readInt();
        durationMs = in.readInt();
        // Booleans travel as one byte each; any nonzero byte reads back as true, matching the 1
        // that writeToParcel writes for true.
        enableRepeat = in.readByte() != 0;
        startItem = in.readByte() != 0;
        endItem = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here must stay the same as in the parcel constructor; the engine objects and
        // downLoading are left out on purpose of the parcel's contents.
        dest.writeString(url);
        dest.writeString(name);
        dest.writeString(iconPath);
        dest.writeString(coverUrl);
        dest.writeString(videoUrl);
        dest.writeString(dataPath);
        dest.writeString(zipFile);
        dest.writeString(updatetime);
        dest.writeString(groupId);
        dest.writeFloat(coverAsp);
        dest.writeInt(coverWidth);
        dest.writeInt(coverHeight);
        dest.writeInt(picNum);
        dest.writeInt(textNum);
        dest.writeInt(videoNum);
        dest.writeInt(durationMs);
        dest.writeByte((byte) (enableRepeat ? 1 : 0));
        dest.writeByte((byte) (startItem ? 1 : 0));
        dest.writeByte((byte) (endItem ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable needs this public static field named CREATOR to rebuild instances and arrays from
     * a parcel.
     */
    public static final Creator<MideTorInfo> CREATOR = new Creator<MideTorInfo>() {
        @Override
        public MideTorInfo createFromParcel(Parcel in) {
            return new MideTorInfo(in);
        }

        @Override
        public MideTorInfo[] newArray(int size) {
            return new MideTorInfo[size];
        }
    };

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /** Folder of the unpacked template; null until it is downloaded. */
    public String getDataPath() {
        return dataPath;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    public String getZipFile() {
        return zipFile;
    }

    public void setZipFile(String zipFile) {
        this.zipFile = zipFile;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /** Width over height of the cover, and its size in pixels (0 when not known). */
    public void setCoverAsp(float coverAsp, int width, int height) {
        // The ratio is stored as given, not worked out from width and height, so the caller keeps
        // the three in step, e.g. 0.75 with 600 by 800.
        this.coverAsp = coverAsp;
        this.coverWidth = width;
        this.coverHeight = height;
    }

    public float getCoverAsp() {
        return coverAsp;
    }

    public int getCoverWidth() {
        return coverWidth;
    }

    public int getCoverHeight() {
        return coverHeight;
    }

    public void setMediaNum(int picNum, int textNum, int videoNum) {
        this.picNum = picNum;
        this.textNum = textNum;
        this.videoNum = videoNum;
    }

    public int getPicNum() {
        return picNum;
    }

    public int getTextNum() {
        return textNum;
    }

    public int getVideoNum() {
        return videoNum;
    }

    public int getDurationMs() {
        return durationMs;
    }

    public void setDurationMs(int durationMs) {
        this.durationMs = durationMs;
    }

    public boolean isEnableRepeat() {
        return enableRepeat;
    }

    public void setEnableRepeat(boolean enableRepeat) {
        this.enableRepeat = enableRepeat;
    }

    public boolean isStartItem() {
        return startItem;
    }

    public void setStartItem(boolean startItem) {
        this.startItem = startItem;
    }

    public boolean isEndItem() {
        return endItem;
    }

    public void setEndItem(boolean endItem) {
        this.endItem = endItem;
    }

    public boolean isDownLoading() {
        return downLoading;
    }

    public void setDownLoading(boolean downLoading) {
        this.downLoading = downLoading;
    }

    public AEFragmentInfo getAEFragmentInfo() {
        return aeFragmentInfo;
    }

    /**
     * Takes the loaded fragment; when repeat is set the template repeats to fill the recording.
     */
    public void setAEFragmentInfo(boolean repeat, AEFragmentInfo info) {
        // Loading a fragment also overwrites the repeat flag, so a value set earlier through
        // setEnableRepeat or read from a parcel does not survive this call.
        this.enableRepeat = repeat;
        this.aeFragmentInfo = info;
    }

    public List<MediaObject> getMediaObjects() {
        return mediaObjects;
    }

    public void setMediaObjects(List<MediaObject> mediaObjects) {
        // Copies the given objects into a new list, so later changes to the caller's list do not
        // reach this one; null gives an empty list.
        this.mediaObjects = mediaObjects != null ? new ArrayList<>(mediaObjects) : new ArrayList<>();
    }

    public List<BackgroundMedia> getBackground() {
        // Returns the live list, which callers fill directly; it is never replaced and is not
        // parcelled.
        return background;
    }

    public List<BlendEffectObject> getBlendEffectObject() {
        return blendEffectObject;
    }

    public List<PreProcessInfo> getProcessInfoList() {
        return processInfoList;
    }

    public Music getMusic() {
        return music;
    }

    public void setMusic(Music music) {
        this.music = music;
    }
}
