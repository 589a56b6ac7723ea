package com.pelvovik.model;

import android.util.SparseArray;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A sticker or bubble style of the material lists: its server entry (code = name, caption =
 * download url, icon, update time nTime, category, resource id, shelter id), where it was
 * unpacked (mlocalpath, isdownloaded), and what its config gives: the frames (frameArray, each
 * frameDuration ms apart), the looping spans (timeArrays), a mask filter (filter, filterPng), its
 * source size, size factor, angle, hint text, default text colour and sounds.
 */
public class StyleInfo implements java.io.Serializable {

    public int pid;
    public int index;
    public int type;
    public String code;
    public String caption;
    public String icon;
    public long nTime;
    public String category;
    public String resourceId;
    public String shelterId;
    public boolean isdownloaded;
    public String mlocalpath;
    public String filter;
    public String filterPng;
    public float srcWidth;
    public float srcHeight;
    public float disf = 1f;
    public int rotateAngle;
    public transient SparseArray<FrameInfo> frameArray = new SparseArray<>();
    public ArrayList<TimeArray> timeArrays = new ArrayList<>();
    /** What kind of style it is (a server list gives special). */
    public common.StyleUtils.StyleType st;

    private final boolean online;
    private boolean bUseCustomApi;
    private boolean local;
    private boolean setSizeW;
    private int frameDuration = 100;
    private String hint;
    private int textDefaultColor = 0xFFFFFFFF;
    private List<String> musicList = new ArrayList<>();

    /**
     * @param online        a style of the server lists (false for a file of the local folder)
     * @param bUseCustomApi whether it came from the custom material api
     */
    public StyleInfo(boolean online, boolean bUseCustomApi) {
        this.online = online;
        this.bUseCustomApi = bUseCustomApi;
    }

    public boolean isOnline() {
        return online;
    }

    public boolean isbUseCustomApi() {
        return bUseCustomApi;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    /** Whether its unpacked folder is still there. */
    public boolean checkExists() {
        return isdownloaded && mlocalpath != null && new File(mlocalpath).exists();
    }

    /** Whether the sticker is sized by its width (else by its height). */
    public boolean isSetSizeW() {
        return setSizeW;
    }

    public void setSetSizeW(boolean setSizeW) {
        this.setSizeW = setSizeW;
    }

    /** Ms between two frames. */
    public int getFrameDuration() {
        return frameDuration;
    }

    public void setFrameDuration(int frameDuration) {
        this.frameDuration = frameDuration;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public int getTextDefaultColor() {
        return textDefaultColor;
    }

    public void setTextDefaultColor(int textDefaultColor) {
        this.textDefaultColor = textDefaultColor;
    }

    public List<String> getMusicList() {
        return musicList;
    }

    public void setMusicList(List<String> musicList) {
        this.musicList = musicList == null ? new ArrayList<>() : musicList;
    }

    public boolean hasAudio() {
        return !musicList.isEmpty();
    }

    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
        in.defaultReadObject();
        frameArray = new SparseArray<>();
    }

    @Override
    public String toString() {
        return "StyleInfo{pid=" + pid + ", code=" + code + ", category=" + category + ", resourceId=" + resourceId
                + ", downloaded=" + isdownloaded + '}';
    }
}
