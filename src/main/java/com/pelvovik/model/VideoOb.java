package com.pelvovik.model;

import com.dalrivio.camera.utils.IMediaParamImp;
import com.vecore.models.MediaObject;

/**
 * The tag a media object carries in the editor: its trim ranges (n: now, r: real / reversed
 * source, T: template), whether it is an extended picture and that picture's info, its crop mode,
 * and the edits the engine object does not keep itself (adjust params, speed curve, animations,
 * reverse pack, segmentation, face adjust, beauty, volume, alpha).
 */
public class VideoOb {

    public float nStart;
    public float nEnd;
    public float rStart;
    public float rEnd;
    public float TStart;
    public float TEnd;
    /**
     * 1 for an extended picture, made from extpic.
     */
    public int isExtPic;
    private ExtPicInfo extpic;
    private int cropMode;

    private IMediaParamImp mediaParamImp;
    private CurveInfo curveInfo;
    private boolean importMorph;
    private AnimInfo inAnimInfo;
    private AnimInfo outAnimInfo;
    private AnimInfo groupAnimInfo;
    private AnimInfo animInfo;
    private MediaAnimParam animParam;
    private VideoObjectPack videoObjectPack;
    /**
     * 0 none, other values the kind of segmentation (2 reversed).
     */
    private int segment;
    private String segmentReversePath;
    private float bigEyes;
    private float faceLift;
    private BeautyFaceInfo beautyFaceInfo;
    private SrcMedia srcMedia;
    private int mixFactor = 100;
    private float alpha = 1f;
    private boolean visible = true;
    private boolean audioSeparate;
    private int themeId;

    public VideoOb(float nStart, float nEnd, float rStart, float rEnd, float tStart, float tEnd,
                   int isExtPic, ExtPicInfo extpic, int cropMode) {
        this.nStart = nStart;
        this.nEnd = nEnd;
        this.rStart = rStart;
        this.rEnd = rEnd;
        this.TStart = tStart;
        this.TEnd = tEnd;
        this.isExtPic = isExtPic;
        this.extpic = extpic;
        this.cropMode = cropMode;
    }

    /**
     * All ranges from the media's trim, a plain (not extended) media in crop mode 1.
     */
    public VideoOb(MediaObject mediaObject) {
        this(mediaObject.getTrimStart(), mediaObject.getTrimEnd(), mediaObject.getTrimStart(),
                mediaObject.getTrimEnd(), mediaObject.getTrimStart(), mediaObject.getTrimEnd(), 0, null, 1);
    }

    /**
     * A tag for the media at path; a path the engine cannot open gives empty ranges.
     */
    public static VideoOb createVideoOb(String path) {
        try {
            return new VideoOb(new MediaObject(path));
        } catch (Exception e) {
            return new VideoOb(0, 0, 0, 0, 0, 0, 0, null, 1);
        }
    }

    /**
     * Every range back to the media's trim, as for a media just made from its source.
     */
    public void resetTrim(MediaObject mediaObject) {
        nStart = rStart = TStart = mediaObject.getTrimStart();
        nEnd = rEnd = TEnd = mediaObject.getTrimEnd();
    }

    /**
     * The ranges the source kept when it was set (SrcMedia.setTrimInfo).
     */
    public void resetTrim(SrcMedia srcMedia) {
        nStart = srcMedia.mRanges[0];
        nEnd = srcMedia.mRanges[1];
        rStart = srcMedia.mRanges[2];
        rEnd = srcMedia.mRanges[3];
        TStart = srcMedia.mRanges[4];
        TEnd = srcMedia.mRanges[5];
    }

    public ExtPicInfo getExtpic() {
        return extpic;
    }

    public int getCropMode() {
        return cropMode;
    }

    public void setCropMode(int cropMode) {
        this.cropMode = cropMode;
    }

    public IMediaParamImp getMediaParamImp() {
        return mediaParamImp;
    }

    public void setMediaParamImp(IMediaParamImp mediaParamImp) {
        this.mediaParamImp = mediaParamImp;
    }

    public CurveInfo getCurveInfo() {
        return curveInfo;
    }

    public void setCurveInfo(CurveInfo curveInfo) {
        this.curveInfo = curveInfo;
    }

    public boolean isImportMorph() {
        return importMorph;
    }

    public void setImportMorph(boolean importMorph) {
        this.importMorph = importMorph;
    }

    public AnimInfo getInAnimInfo() {
        return inAnimInfo;
    }

    public void setInAnimInfo(AnimInfo inAnimInfo) {
        this.inAnimInfo = inAnimInfo;
    }

    public AnimInfo getOutAnimInfo() {
        return outAnimInfo;
    }

    public void setOutAnimInfo(AnimInfo outAnimInfo) {
        this.outAnimInfo = outAnimInfo;
    }

    public AnimInfo getGroupAnimInfo() {
        return groupAnimInfo;
    }

    public void setGroupAnimInfo(AnimInfo groupAnimInfo) {
        this.groupAnimInfo = groupAnimInfo;
    }

    /**
     * An imported (keyframe) animation and its params; none is set in the editor.
     */
    public AnimInfo getAnimInfo() {
        return animInfo;
    }

    public MediaAnimParam getAnimParam() {
        return animParam;
    }

    public VideoObjectPack getVideoObjectPack() {
        return videoObjectPack;
    }

    public void setVideoObjectPack(VideoObjectPack videoObjectPack) {
        this.videoObjectPack = videoObjectPack;
    }

    public int getSegment() {
        return segment;
    }

    public void setSegment(int segment) {
        this.segment = segment;
    }

    public String getSegmentReversePath() {
        return segmentReversePath;
    }

    public void setSegmentReversePath(String segmentReversePath) {
        this.segmentReversePath = segmentReversePath;
    }

    public void setFaceAdjust(float bigEyes, float faceLift) {
        this.bigEyes = bigEyes;
        this.faceLift = faceLift;
    }

    public float getBigEyes() {
        return bigEyes;
    }

    public float getFaceLift() {
        return faceLift;
    }

    public boolean isFaceAdjust() {
        return bigEyes != 0 || faceLift != 0;
    }

    public BeautyFaceInfo getBeautyFaceInfo() {
        return beautyFaceInfo;
    }

    public void setBeautyFaceInfo(BeautyFaceInfo beautyFaceInfo) {
        this.beautyFaceInfo = beautyFaceInfo;
    }

    public SrcMedia getSrcMedia() {
        return srcMedia;
    }

    public void setSrcMedia(SrcMedia srcMedia) {
        this.srcMedia = srcMedia;
    }

    public int getMixFactor() {
        return mixFactor;
    }

    public void setMixFactor(int mixFactor) {
        this.mixFactor = mixFactor;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isAudioSeparate() {
        return audioSeparate;
    }

    public void setAudioSeparate(boolean audioSeparate) {
        this.audioSeparate = audioSeparate;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    public boolean isTheme() {
        return themeId != 0;
    }
}
