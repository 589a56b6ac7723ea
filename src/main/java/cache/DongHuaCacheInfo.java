package cache;

import com.dalmeren.material.DrawUnitSceneInfo;
import com.google.gson.Gson;
import com.valnero.animation.widget.material.MaterialTextLineInfo;
import com.valnero.animation.widget.material.PeiYinDrawUnit;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The saved state of an animation (donghua) video draft: its scenes, the dubbing track, the text
 * lines and whether it is portrait. toString() gives its JSON, which the product export reads back
 * as a copy.
 */
public class DongHuaCacheInfo implements Serializable {
    private ArrayList<DrawUnitSceneInfo> scenes = new ArrayList<>();
    private PeiYinDrawUnit peiYinDrawUnit;
    private ArrayList<MaterialTextLineInfo> continueLineInfos = new ArrayList<>();
    private boolean shuPing;

    public ArrayList<DrawUnitSceneInfo> getScenes() { return scenes; }
    public void setScenes(ArrayList<DrawUnitSceneInfo> scenes) { this.scenes = scenes; }
    public PeiYinDrawUnit getPeiYinDrawUnit() { return peiYinDrawUnit; }
    public void setPeiYinDrawUnit(PeiYinDrawUnit peiYinDrawUnit) { this.peiYinDrawUnit = peiYinDrawUnit; }
    public ArrayList<MaterialTextLineInfo> getContinueLineInfos() { return continueLineInfos; }
    public void setContinueLineInfos(ArrayList<MaterialTextLineInfo> infos) { this.continueLineInfos = infos; }
    public boolean isShuPing() { return shuPing; }
    public void setShuPing(boolean shuPing) { this.shuPing = shuPing; }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
