package app.effect;

import android.graphics.PointF;

import com.pelvovik.model.BeautyFaceInfo;
import com.pelvovik.model.FilterInfo;
import com.vecore.models.VisualFilterConfig;
import com.vecore.recorder.api.RecorderCore;

import java.util.ArrayList;
import java.util.List;

import app.editor.MediaUtils;

/**
 * The camera's effects while recording: the picked filter with its toning, the skin beauty, big
 * eyes and face lift, and the face shape. getToneList gives them as the recorder's filter list; the
 * face filters join it once the face analyzer has found the face's points.
 */
public class EffectStore {

    private FilterInfo filterInfo;
    private VisualFilterConfig.SkinBeauty skinBeauty;
    private float bigEye;
    private float faceLift;
    private BeautyFaceInfo faceInfo = new BeautyFaceInfo();
    private PointF[] facePoints;
    private PointF[] faceShapePoints;
    private float faceRatio = 1f;

    public FilterInfo getFilterInfo() {
        return filterInfo;
    }

    public void setFilterInfo(FilterInfo filterInfo) {
        this.filterInfo = filterInfo;
    }

    public float getBeauty() {
        return bigEye;
    }

    public float getFaceShape() {
        return faceLift;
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

    /** Big eyes and face lift (0 to 1), and the face shape's own values. */
    public void setFaceBeauty(float bigEye, float faceLift, BeautyFaceInfo faceInfo) {
        this.bigEye = bigEye;
        this.faceLift = faceLift;
        if (faceInfo != null) {
            this.faceInfo = faceInfo;
        }
    }

    /** The camera frames go through face detection only while a face effect is set. */
    public boolean isFaceDetectEnabled() {
        return bigEye > 0 || faceLift > 0 || faceInfo.isAdjust();
    }

    /**
     * The face analyzer's result for the last frame (null points when no face was found): the
     * recorder gets the filter list again, with the face filters at these points.
     */
    public void setFacePoints(PointF[] points, PointF[] shapePoints, float ratio) {
        facePoints = points;
        faceShapePoints = shapePoints;
        faceRatio = ratio;
        RecorderCore.setToneList(getToneList());
    }

    public List<VisualFilterConfig> getToneList() {
        List<VisualFilterConfig> list = new ArrayList<>();
        if (filterInfo != null) {
            if (filterInfo.getLookupConfig() != null) {
                list.add(filterInfo.getLookupConfig());
            }
            for (VisualFilterConfig config : MediaUtils.buildToneList(filterInfo.getMediaParamImp())) {
                if (!list.contains(config)) {
                    list.add(config);
                }
            }
        }
        if (skinBeauty != null) {
            list.add(skinBeauty);
        }
        if (facePoints != null && (bigEye > 0 || faceLift > 0)) {
            VisualFilterConfig.FaceAdjustment face = new VisualFilterConfig.FaceAdjustment();
            face.setBigEyes(bigEye);
            face.setFaceLift(faceLift);
            list.add(face);
        }
        if (faceShapePoints != null && faceInfo.isAdjust()) {
            list.add(faceInfo.getFiveSensesConfig(faceRatio, faceShapePoints));
        }
        return list;
    }
}
