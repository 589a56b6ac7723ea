package app.effect;

import android.graphics.PointF;

import com.pelvovik.model.BeautyFaceInfo;
import com.pelvovik.model.FilterInfo;
import com.vecore.models.VisualFilterConfig;

import java.util.ArrayList;
import java.util.List;

import app.media.TimeUtils;

/**
 * The camera's current effects: the filter with its toning, the skin beauty, and the face shaping
 * with the face points that the frame analysis found last. getToneList gives them as the engine
 * filters the recorder applies. The face analysis runs on its own thread, so the points are
 * guarded.
 */
public class EffectStore {

    private FilterInfo filterInfo;
    private float beauty;
    private float faceShape;
    private BeautyFaceInfo faceInfo = new BeautyFaceInfo();
    private VisualFilterConfig.SkinBeauty skinBeauty;
    private PointF[] facePoints;
    private float faceAspect;

    public FilterInfo getFilterInfo() {
        return filterInfo;
    }

    public void setFilterInfo(FilterInfo filterInfo) {
        this.filterInfo = filterInfo;
    }

    public float getBeauty() {
        return beauty;
    }

    public float getFaceShape() {
        return faceShape;
    }

    public BeautyFaceInfo getFaceInfo() {
        return faceInfo;
    }

    public VisualFilterConfig.SkinBeauty getSkinBeauty() {
        return skinBeauty;
    }

    public void setSkinBeauty(VisualFilterConfig.SkinBeauty skinBeauty) {
        this.skinBeauty = skinBeauty;
    }

    /** The face beauty level, the face shaping strength, and the parts shaped. */
    public void setFaceBeauty(float beauty, float faceShape, BeautyFaceInfo faceInfo) {
        this.beauty = beauty;
        this.faceShape = faceShape;
        this.faceInfo = faceInfo == null ? new BeautyFaceInfo() : faceInfo;
    }

    /** The frames need face analysis only while some part of the face is shaped. */
    public boolean isFaceDetectEnabled() {
        return faceInfo != null && faceInfo.isAdjust();
    }

    /** The face points found in the last analysed frame (null: no face), and that frame's aspect. */
    public synchronized void setFacePoints(PointF[] points, PointF[] points1, float aspect) {
        facePoints = points;
        faceAspect = aspect;
    }

    /** The engine filters for the recorder, in the order they apply: filter, toning, skin, face shape. */
    public synchronized List<VisualFilterConfig> getToneList() {
        List<VisualFilterConfig> list = new ArrayList<>();
        if (filterInfo != null) {
            if (filterInfo.getLookupConfig() != null) {
                list.add(filterInfo.getLookupConfig());
            }
            list.addAll(TimeUtils.getFilterConfigs(filterInfo.getMediaParamImp()));
        }
        if (skinBeauty != null) {
            list.add(skinBeauty);
        }
        if (facePoints != null && isFaceDetectEnabled()) {
            list.add(faceInfo.getFiveSensesConfig(faceShape, facePoints));
        }
        return list;
    }
}
