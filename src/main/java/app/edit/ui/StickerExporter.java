/*
 * Rebuilds the video caption objects of one sticker or of a list of stickers from their style,
 * then pushes them into a VirtualVideo. exportTo looks up each sticker's style and lets applyStyle
 * create new caption objects. applyStyle gives them a rectangle in canvas fractions, a timeline
 * range, an optional mask filter, a frame sequence and audio. Animation lists from the replaced
 * objects are carried over when the object counts match. The canvas size is recorded on each
 * sticker, so the next export can rescale against it.
 */
package app.edit.ui;

import android.content.Context;
import android.graphics.Point;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import com.pelvovik.model.FrameInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.ui.SinglePointRotate;
import com.vecore.BaseVirtual;
import com.vecore.Music;
import com.vecore.VirtualVideo;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.VisualFilterConfig;
import com.vecore.models.caption.CaptionLiteObject;
import com.vecore.models.caption.TimeArray;
import com.vecore.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

import app.media.TimeUtils;

import style.ShelterMediaManager;

public class StickerExporter {
    private final Context context;
    private final float canvasWidth;
    private final float canvasHeight;
    /**
     * Only one of singleSticker and stickers is set, depending on the constructor. exportTo checks
     * the list first.
     */
    private StickerInfo singleSticker;

    private List<StickerInfo> stickers;

    public StickerExporter(Context context, StickerInfo singleSticker, int canvasWidth, int canvasHeight) {
        this.context = context;
        this.singleSticker = singleSticker;
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
    }

    public StickerExporter(Context context, List<StickerInfo> stickers, int canvasWidth, int canvasHeight) {
        this.context = context;
        this.stickers = stickers;
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
    }

    private void applyStyle(StickerInfo info, StyleInfo styleInfo) {
        float videoWidth = canvasWidth;
        float videoHeight = canvasHeight;
        float ratio = videoWidth / videoHeight;
        // Two aspect ratios count as the same within 0.05. For example, a 1080x1920 canvas
        // (0.5625) and a preview aspect of 0.56 differ by 0.0025, so the stored rectangle is
        // reused.
        boolean sameAspectRatio = info.getPreviewAsp() == ratio || Math.abs(info.getPreviewAsp() - ratio) < 0.05f;
        // centerxy holds fractions of the canvas. A value of 0.5 on a width of 1080 gives 540 px.
        int centerX = (int) (info.getCenterxy()[0] * videoWidth);
        int centerY = (int) (info.getCenterxy()[1] * videoHeight);

        RectF sRect;
        //orientation change,need reMeasure
        if (sameAspectRatio && info.getRectOriginal().width() != 0) {
            // Reuses the stored pixel rectangle, turned into fractions, instead of measuring the
            // sticker again.
            sRect = normalizeRect(info);
        } else {
            RectF rect = new RectF();
            if (videoWidth != info.getParentWidth() && 0 != info.getParentWidth()) {
                // Scales disf by the ratio of the new canvas width to the old parent width. For
                // example, disf 1.0 with parent 540 and canvas 1080 becomes 2.0. A parent width of
                // 0 leaves disf unchanged.
                float disf = videoWidth / info.getParentWidth() * info.getDisf();
                info.setDisf(disf);
            }
            // Measures against the first frame's picture. The pixel rectangle is stored on the
            // sticker and the fractional one lands in rect.
            measureStickerRect(info, styleInfo, styleInfo.frameArray.valueAt(0).pic, centerX, centerY, rect);

            sRect = new RectF(rect);

        }

        int duration = styleInfo.getFrameDuration();
        VisualFilterConfig filterConfig = null;
        CaptionLiteObject mLiteObject = null;

        if (styleInfo.frameArray.size() == 1) {
            // Only the pixelate and blur filters, and only for single-frame styles, draw the
            // style's filterPng with a visual filter instead of the frame picture.
            if (!TextUtils.isEmpty(styleInfo.filter) && (styleInfo.filter.equals("pixelate") || styleInfo.filter.equals("blur"))) {
                String png = styleInfo.filterPng;
                if (styleInfo.filter.equals("pixelate")) {
                    filterConfig = new VisualFilterConfig(65554);
                } else if (styleInfo.filter.equals("blur")) {
                    filterConfig = new VisualFilterConfig(65548);
                }
                mLiteObject = createCaptionObject(info, png, sRect);
            } else {
                mLiteObject = createLiteObject(info, styleInfo.frameArray.valueAt(0), sRect);
            }
            mLiteObject.setTimelineRange(TimeUtils.toTimeline(info.getStart()),
                    TimeUtils.toTimeline(info.getEnd()));
            if (filterConfig != null) {
                try {
                    // If changeFilter throws, the object is still added, without the filter and
                    // without mask mode.
                    mLiteObject.changeFilter(filterConfig);
                    mLiteObject.setAppliedByMask(true);
                } catch (InvalidArgumentException e) {
                }
            }
            info.addSubObject(mLiteObject);
        } else {
            // The loop uses the frame index even when a frame is null and skipped. This keeps
            // every later frame at its own slot: with a duration of 100, frame 3 starts at 300.
            for (int i = 0, size = styleInfo.frameArray.size(); i < size; i++) {
                FrameInfo frameInfo = styleInfo.frameArray.valueAt(i);
                if (frameInfo == null) {
                    continue;
                }
                // All frames go into one object, created from the first non-null frame. If every
                // frame is null, nothing is added.
                if (mLiteObject == null) {
                    mLiteObject = createLiteObject(info, frameInfo, sRect);
                }
                mLiteObject.addMediaFilePath(TimeUtils.toTimeline(i * duration), frameInfo.pic);
            }


            if (mLiteObject != null) {
                // A single time entry is not passed on. Only styles with two or more time ranges
                // get a time list.
                if (styleInfo.timeArrays.size() > 1) {

                    List<TimeArray> timeArrays = new ArrayList<>();
                    for (int i = 0; i < styleInfo.timeArrays.size(); i++) {
                        com.pelvovik.model.TimeArray timeArray = styleInfo.timeArrays.get(i);
                        timeArrays.add(new TimeArray(timeArray.getBegin(), timeArray.getEnd()));
                    }

                    mLiteObject.setTimeList(timeArrays);
                }
                mLiteObject.setTimelineRange(TimeUtils.toTimeline(info.getStart()),
                        TimeUtils.toTimeline(info.getEnd()));
                info.addSubObject(mLiteObject);
            }
        }

        List<String> musicList = styleInfo.getMusicList();
        if (musicList != null && musicList.size() > 0) {
            ArrayList<CaptionLiteObject> list = info.getList();

            // Audio is attached only to the sticker's first caption object, so stickers without
            // objects get no music.
            if (list.size() > 0) {

                CaptionLiteObject liteObject = list.get(0);
                List<Music> audioList = new ArrayList<>();
                for (String path : musicList) {

                    try {
                        Music audio = BaseVirtual.createMusic(path);
                        if (audio != null) {
                            // Each track takes the sticker's volume and its start and end
                            // converted from milliseconds to seconds. A path that fails with a
                            // RuntimeException is logged and skipped, and the other tracks are
                            // kept.
                            audio.setMixFactor(info.getVolume());
                            audio.setTimelineRange(MiscUtils.ms2s(info.getStart())
                                    , MiscUtils.ms2s(info.getEnd()));
                            List<Music.MixFactorPoint> points = info.getPoints();
                            if (points != null) {
                                audio.setMixFactorPoints(points);
                            }
                            audioList.add(audio);
                        }
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
                liteObject.setAudioList(audioList);
            }
        }

        // Records the current canvas size. The next applyStyle compares against it to rescale
        // disf.
        info.setParent(canvasWidth, canvasHeight);

    }


    /**
     * Converts the stored pixel rectangle into fractions of the canvas. A left of 270 on a width
     * of 1080 becomes 0.25.
     */
    private RectF normalizeRect(StickerInfo stickerInfo) {
        RectF rectOriginal = stickerInfo.getRectOriginal();
        float leftPercent = (rectOriginal.left / canvasWidth);
        float topPercent = (rectOriginal.top / canvasHeight);
        float rightPercent = (rectOriginal.right / canvasWidth);
        float bottomPercent = (rectOriginal.bottom / canvasHeight);
        return new RectF(leftPercent, topPercent, rightPercent, bottomPercent);
    }

    private CaptionLiteObject createLiteObject(StickerInfo mStickerInfo
            , FrameInfo frameInfo, RectF showRectF) {
        return createCaptionObject(mStickerInfo, frameInfo.pic, showRectF);
    }

    private CaptionLiteObject createCaptionObject(StickerInfo mStickerInfo
            , String path, RectF showRectF) {
        CaptionLiteObject captionLiteObject = new CaptionLiteObject(context, path);
        // The rectangle is copied, so the objects built from one shared rectangle do not share the
        // instance.
        captionLiteObject.setShowRectF(new RectF(showRectF));
        // The angle is negated when passed to the caption object.
        captionLiteObject.setAngle(-mStickerInfo.getRotateAngle());
        return captionLiteObject;
    }

    private void measureStickerRect(StickerInfo stickerInfo, StyleInfo styleInfo, String previewResource
            , int centerX, int centerY, RectF dstRect) {
        // An empty sticker text falls back to the style hint, and a text color of -1 falls back to
        // the style default color.
        SinglePointRotate spr = new SinglePointRotate(context, stickerInfo.getRotateAngle(),
                TextUtils.isEmpty(stickerInfo.getText()) ? styleInfo.getHint() : stickerInfo.getText(),
                stickerInfo.getTextColor() == -1 ? styleInfo.getTextDefaultColor() : stickerInfo.getTextColor(),
                stickerInfo.getTtfLocalPath(), stickerInfo.getDisf(), new Point((int) canvasWidth, (int) canvasHeight)
                , new Point(centerX, centerY), stickerInfo.getTextSize(), stickerInfo.getShadowColor(), styleInfo, previewResource);
        RectF rectF = spr.getOriginalRect();
        stickerInfo.setRectOriginal(rectF);
        float leftPercent = rectF.left / canvasWidth;
        float topPercent = rectF.top / canvasHeight;
        float rightPercent = rectF.right / canvasWidth;
        float bottomPercent = rectF.bottom / canvasHeight;
        dstRect.set(leftPercent, topPercent, rightPercent, bottomPercent);
        // The rectangle is read before recycle, so recycling the measuring object does not affect
        // the result.
        spr.recycle();
    }

    public void exportTo(VirtualVideo mVirtualVideo) {
        if (stickers != null) {
            for (StickerInfo sticker : stickers) {

                // The current objects are copied before recycle, so their animation lists can
                // still be read after applyStyle builds new ones.
                ArrayList<CaptionLiteObject> oldList = new ArrayList<>(sticker.getList());
                sticker.recycle();
                StyleInfo styleInfo = ShelterMediaManager.getInstance().findStyle(sticker.getStyleId(), sticker.getResourceId());
                if (styleInfo != null) {
                    applyStyle(sticker, styleInfo);
                    ArrayList<CaptionLiteObject> list = sticker.getList();
                    // Animations are copied index by index, and only when the old and new object
                    // counts are equal.
                    if (list != null && oldList.size() == list.size()) {
                        for (int i = 0; i < list.size(); i++) {
                            list.get(i).setAnimationList_2((oldList.get(i)).getAnimationList());
                        }
                    }

                    // Only stickers whose style was found are pushed to the video. A missing style
                    // is logged and the sticker is skipped.
                    if (mVirtualVideo != null) {
                        ArrayList<CaptionLiteObject> allObject = sticker.getList();
                        if (allObject != null) {
                            for (int i = 0, size = allObject.size(); i < size; i++) {
                                mVirtualVideo.updateSubtitleObject(allObject.get(i));
                            }
                        }

                    }
                } else {
                    Log.e("StickerExportHandler", "export: style is null ,stickerInfo:" + sticker);
                }
            }
        } else if (singleSticker!=null){

            if (mVirtualVideo!=null){
                // In single mode, the sticker's old objects are removed from the video before they
                // are rebuilt.
                singleSticker.removeListLiteObject(mVirtualVideo);
            }

            ArrayList<CaptionLiteObject> oldList = new ArrayList<>(singleSticker.getList());
            singleSticker.recycle();
            StyleInfo styleInfo = ShelterMediaManager.getInstance().findStyle(singleSticker.getStyleId(), singleSticker.getResourceId());
            if (styleInfo != null) {
                applyStyle(singleSticker, styleInfo);
            } else {
                Log.e("StickerExportHandler", "export:  style is null ,mStickerInfo:" + singleSticker);
            }
            // These steps run even when the style lookup failed, so whatever list the sticker
            // holds after recycle is still pushed to the video.
            ArrayList<CaptionLiteObject> list = singleSticker.getList();
            if (list != null && oldList.size() == list.size()) {
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setAnimationList_2((oldList.get(i)).getAnimationList());
                }
            }


            if (mVirtualVideo != null) {
                ArrayList<CaptionLiteObject> allObject = singleSticker.getList();
                if (allObject != null) {
                    for (int i = 0, size = allObject.size(); i < size; i++) {
                        mVirtualVideo.updateSubtitleObject(allObject.get(i));
                    }
                }

            }

        }
    }
}
