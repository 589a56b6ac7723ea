/*
 * Rewrites a media object's filter list so it carries the given face and skin beauty settings.
 * Existing filters are sorted into face adjustments, extra face adjustments and the rest. Any skin
 * beauty filter is dropped, and a fresh one from createSkinBeauty is appended last. The face
 * settings are also stored on the media's VideoOb tag, which is created if absent. When a needed
 * face filter is missing, AnalyzerManager.adjustFace is called instead of updating filters.
 * Otherwise the existing face filters are updated in place and kept.
 */
package app.effects;

import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.model.BeautyFaceInfo;
import com.pelvovik.model.VideoOb;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.MediaObject;
import com.vecore.models.VisualFilterConfig;

import java.util.ArrayList;
import java.util.List;

public class BeautyFilterUtils {
    /**
     * 应用到指定对象
     */
    public static void applyBeauty(MediaObject media, float eyeValue, float faceValue, BeautyFaceInfo faceInfoData,
                                   float skinValue, float whitening, float ruddy, float beautyDetail) {
        if (media == null) {
            return;
        }
        try {
            List<VisualFilterConfig> oldList = new ArrayList<>();
            List<VisualFilterConfig.FaceAdjustment> faceAdjustmentList = new ArrayList<>();
            List<VisualFilterConfig.FaceAdjustmentExtra> faceAdjustmentExtraList = new ArrayList<>();
            List<VisualFilterConfig> filterList = media.getFilterList();
            if (filterList != null) {
                for (VisualFilterConfig vfc : filterList) {
                    if (vfc instanceof VisualFilterConfig.FaceAdjustment) {
                        faceAdjustmentList.add((VisualFilterConfig.FaceAdjustment) vfc);
                    } else if (vfc instanceof VisualFilterConfig.FaceAdjustmentExtra) {
                        faceAdjustmentExtraList.add((VisualFilterConfig.FaceAdjustmentExtra) vfc);
                    } else if (!(vfc instanceof VisualFilterConfig.SkinBeauty)) {
                        // Filters of any other kind keep their order at the front of the new list,
                        // ahead of the face filters and the skin beauty filter.
                        oldList.add(vfc);
                    }
                }
            }
            // 没有VideoOb时为该媒体创建一个
            VideoOb videoOb = (VideoOb) media.getTag();
            if (videoOb == null) {
                videoOb = new VideoOb(media.getTrimStart(), media.getTrimEnd(), media.getTrimStart(), media.getTrimEnd(), media.getTrimStart(), media.getTrimEnd(), 0, null, 1);
                media.setTag(videoOb);
            }
            videoOb.setFaceAdjust(eyeValue, faceValue);
            videoOb.setBeautyFaceInfo(faceInfoData);
            // && binds tighter than ||. Analysis runs when there is no FaceAdjustment but the eye
            // or face value is above 0, or when there is no FaceAdjustmentExtra but faceInfoData
            // asks for adjustment. On that branch neither face list is re-added, so existing face
            // filters leave the media and the settings stay only on the VideoOb.
            if (faceAdjustmentList.size() <= 0 && (eyeValue > 0 || faceValue > 0) ||
                    faceAdjustmentExtraList.size() <= 0 && faceInfoData != null && faceInfoData.isAdjust()) {
                // 需要分析
                AnalyzerManager.getInstance().adjustFace();
            } else {
                // 设置
                for (VisualFilterConfig.FaceAdjustment faceAdjustment : faceAdjustmentList) {
                    faceAdjustment.setBigEyes(eyeValue);
                    faceAdjustment.setFaceLift(faceValue);
                    oldList.add(faceAdjustment);
                }
                // With null faceInfoData the extra filters are not re-added, so they drop out of
                // the new filter list.
                if (faceInfoData != null) {
                    for (VisualFilterConfig.FaceAdjustmentExtra faceAdjustmentExtra : faceAdjustmentExtraList) {
                        // Some setters read differently named getters: face width comes from
                        // getFaceLift, eye slant from getEyeTilt, and the lower and upper lip from
                        // the mouth getters.
                        faceAdjustmentExtra.setFaceWidth(faceInfoData.getFaceLift());
                        faceAdjustmentExtra.setChinWidth(faceInfoData.getChinWidth());
                        faceAdjustmentExtra.setChinHeight(faceInfoData.getChinHeight());
                        faceAdjustmentExtra.setEyeDistance(faceInfoData.getEyeDistance());
                        faceAdjustmentExtra.setEyeSlant(faceInfoData.getEyeTilt());
                        faceAdjustmentExtra.setEyeWidth(faceInfoData.getEyeWidth());
                        faceAdjustmentExtra.setEyeHeight(faceInfoData.getEyeHeight());
                        faceAdjustmentExtra.setNoseWidth(faceInfoData.getNoseWidth());
                        faceAdjustmentExtra.setNoseHeight(faceInfoData.getNoseHeight());
                        faceAdjustmentExtra.setMouthWidth(faceInfoData.getMouthWidth());
                        faceAdjustmentExtra.setLipLower(faceInfoData.getMouthLower());
                        faceAdjustmentExtra.setLipUpper(faceInfoData.getMouthUpper());
                        faceAdjustmentExtra.setSmile(faceInfoData.getSmile());
                        oldList.add(faceAdjustmentExtra);
                    }
                }
            }
            oldList.add(createSkinBeauty(skinValue, whitening, ruddy, beautyDetail));
            // The whole filter list is replaced. An InvalidArgumentException from here or earlier
            // is only printed, and the VideoOb updates made above stay.
            media.changeFilterList(oldList);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建美肤对象
     */
    private static VisualFilterConfig.SkinBeauty createSkinBeauty(float value, float whitening, float ruddy, float beautyDetail) {
        // 创建
        VisualFilterConfig.SkinBeauty skinBeauty = new VisualFilterConfig.SkinBeauty(value);
        // value goes to the constructor; whitening, ruddy and detail are then set on the same
        // object.
        skinBeauty.setWhitening(whitening);
        skinBeauty.setRuddy(ruddy);
        skinBeauty.setBeautyDetail(beautyDetail);
        return skinBeauty;
    }
}
