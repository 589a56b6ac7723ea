/*
 * Image layer for an animation canvas that shows a still image, an SVG, or a dynamic picture (GIF,
 * WebP or APNG) that has been split into PNG frame files. The static create methods copy the
 * source into the app's external files dir, size the layer 300 px wide around a center point, and,
 * for dynamic pictures, run processApng to get frame timing. Each draw checks the layer's time
 * window, picks a frame by looping over the picture's total time, and loads it through a shared
 * bitmap cache. It then draws with rotation, mirroring, crop and alpha, letting the appear,
 * disappear and loop effects take over in that order. Key frames are stored by time and matched
 * when within 300 ms of the current time.
 */
package com.valnero.animation.widget.material.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.lansosdk.videoeditor.MediaInfo;
import com.valnero.animation.utils.BitmapUtils;
import com.valnero.animation.widget.chat.ChatBitmapCacheLoader;
import com.valnero.animation.widget.material.DrawUnit;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.apache.commons.io.FileUtils;

import apng.ApngConverter;
import apng.ApngInfo;

@Keep
public class ImgDrawUnit extends DrawUnit {
    private String name; //图片层显示在列表里的名称
    private String path; //图片地址
    private boolean mirrorX = false; //水平翻转
    private boolean mirrorY = false; //垂直翻转
    /**
     * This is created lazily by getImgAnimateConfig; while it is null, drawAnimate skips all
     * effects and draws the bitmap plainly.
     */
    private ImgAnimateConfig mImgAnimateConfig; //动画配置数据

    //裁剪区域在原图中的位置百分比 [left, top, right, bottom]
    private float[] cropPercent;
    //绘制区域矩形
    private float left, top, right, bottom;

    //当前时间戳
    private long currentTimeUs;

    //是否为动态图片
    private boolean isDynamicPic = false;

    //存储的是 1 - 透明度
    private float alpha = 0.0F;

    //apng带的一些信息
    private ApngInfo mApngParseResult;

    //关键帧
    private HashMap<Long, ImgDrawUnitKeyFrame> keyFrames;

    /**
     * The rect from calculateArea is copied into the four edge fields that draw and getArea read.
     */
    public ImgDrawUnit(String name, float left, float top, float width, float height, int index) {
        super(index);
        RectF rectF = calculateArea(left, top, width, height);
        this.left = rectF.left;
        this.top = rectF.top;
        this.right = rectF.right;
        this.bottom = rectF.bottom;
        this.name = name;
    }

    /**
     *
     * @param context context
     * @param apngPath apng path will copy
     * @return new apng path in project working dir
     */
    public static String copyApngFile2WorkingDir(Context context, String apngPath) {
        // The copy is keyed by a hash of the source path plus the file name, so sources with the
        // same name in different folders get separate copies.
        String outPutApngDir = context.getExternalFilesDir(null).getPath() + "/apng/";
        File dirFile = new File(apngPath);
        File outPutApngFile = new File(outPutApngDir,
                Integer.toHexString(dirFile.getAbsolutePath().hashCode()) + "_" + dirFile.getName());
        // An existing copy is reused without comparing contents, so a source that changes at the
        // same path keeps its old copy.
        if (!outPutApngFile.exists()) {
            try {
                // A failed copy is logged, and the source path is returned instead.
                FileUtils.copyFile(new File(apngPath), outPutApngFile);
            } catch (IOException e) {
                e.printStackTrace();
                // The partial copy is deleted so that the exists check above does not later treat
                // it as complete.
                FileUtils.deleteQuietly(outPutApngFile);
                return apngPath;
            }
        }
        return outPutApngFile.getPath();
    }

    /**
     * The unit starts with a zero area. processApng must run after setPath because it reads path,
     * and the frame-0 PNG it returns is what MediaInfo measures for the aspect ratio.
     */
    private static ImgDrawUnit createApngDrawUnit(Context context, String apngPath, float cx, float cy) {
        ImgDrawUnit imgDrawUnit = new ImgDrawUnit("", 0, 0, 0, 0, 0);
        imgDrawUnit.setPath(apngPath);
        imgDrawUnit.setIsDynamic(true);
        apngPath = imgDrawUnit.processApng(context);
        MediaInfo mediaInfo = new MediaInfo(apngPath);
        mediaInfo.prepare();
        float width = 300f;
        // For example, a 400x200 first frame gives a height of 300 * 200 / 400 = 150, so the area
        // spans cx ± 150 and cy ± 75.
        float height = width * mediaInfo.getHeight() / mediaInfo.getWidth();
        float left = cx - width / 2;
        float top = cy - height / 2;
        RectF rectF = new RectF(left, top, left + width, top + height);
        imgDrawUnit.setArea(rectF);
        return imgDrawUnit;
    }

    public static ImgDrawUnit createImgDrawUnit(Context context, String imgPath, float cx, float cy) {
        // Every source goes through the working-dir copy, so the unit's path points at the copy
        // unless the copy failed.
        imgPath = copyApngFile2WorkingDir(context, imgPath);
        if (isDynamicPicFile(imgPath)) {
            return createApngDrawUnit(context, imgPath, cx, cy);
        } else {
            return createNotApngDrawUnit(imgPath, cx, cy);
        }
    }

    private static ImgDrawUnit createNotApngDrawUnit(String imgPath, float cx, float cy) {
        float width = 300f;
        MediaInfo mediaInfo = new MediaInfo(imgPath);
        mediaInfo.prepare();
        float height;
        // An SVG's size comes from its view box rather than from MediaInfo. This suffix test is
        // case-sensitive.
        if (imgPath.endsWith("svg")) {
            RectF svgBounds = BitmapUtils.getSvgBox(imgPath);
            height = width * svgBounds.height() / svgBounds.width();
        } else {
            height = width * mediaInfo.getHeight() / mediaInfo.getWidth();
        }
        float left = cx - width / 2;
        float top = cy - height / 2;
        ImgDrawUnit imgDrawUnit = new ImgDrawUnit("", left, top, width, height, 0);
        imgDrawUnit.setPath(imgPath);
        return imgDrawUnit;
    }

    /**
     * 绘制图片
     * @param canvas canvas
     * @param bitmap bitmap
     * @param src src
     * @param dest dest
     * @param paint paint
     * @param currentTimeUs currentTimeUs
     */
    private void drawAnimate (Canvas canvas, Bitmap bitmap, Rect src, RectF dest,
                              Paint paint, long currentTimeUs) {
        // Effects are timed relative to the layer, so the timeline time is shifted by the layer's
        // begin time before any effect sees it.
        currentTimeUs -= getBeginTimeUs();

        //入场动画
        ImgAppearAnimate imgAppearAnimate = getAppearAnimate();
        // Only one effect draws: the first whose window contains the time. Appear is checked
        // before disappear, and disappear before loop.
        if (imgAppearAnimate != null) {
            boolean hasDraw = imgAppearAnimate.draw(canvas, bitmap, src, dest, paint, currentTimeUs);
            if (hasDraw) {
                return;
            }
        }

        //退场动画
        ImgDisappearAnimate imgDisappearAnimate = getDisappearAnimate();
        if (imgDisappearAnimate != null) {
            boolean hasDraw = imgDisappearAnimate.draw(canvas, bitmap, src, dest, paint, currentTimeUs);
            if (hasDraw) {
                return;
            }
        }

        //循环动画
        ImgCircleAnimate imgCircleAnimate = getImgCircleAnimate();
        if (imgCircleAnimate != null) {
            boolean hasDraw = imgCircleAnimate.draw(canvas, bitmap, src, dest, paint, currentTimeUs);
            if (hasDraw) {
                return;
            }
        }

        //普普通通画图片就行了
        canvas.drawBitmap(bitmap, src, dest, paint);
    }

    private ImgAppearAnimate getAppearAnimate() {
        if (mImgAnimateConfig == null) {
            return null;
        }
        return mImgAnimateConfig.getAppearAnimate();
    }

    /**
     * 获取裁剪区域   左 top  右 bottom
     */
    private RectF getCropPercent() {
        // A null crop means the whole bitmap is used.
        if (cropPercent == null) {
            return new RectF(0, 0, 1f, 1f);
        } else {
            return new RectF(cropPercent[0], cropPercent[1], cropPercent[2], cropPercent[3]);
        }
    }

    /**
     * The layer length from getDuration is multiplied by 1000 into microseconds, so the disappear
     * effect can be placed against the layer's end.
     */
    private ImgDisappearAnimate getDisappearAnimate() {
        if (mImgAnimateConfig == null) {
            return null;
        }
        //获取图片层的时长
        long drawableDurationUs = getDuration() * 1000L;
        //获取退场动画
        return mImgAnimateConfig.getDisappearAnimate(drawableDurationUs);
    }

    private ImgCircleAnimate getImgCircleAnimate() {
        if (mImgAnimateConfig == null) {
            return null;
        }
        return mImgAnimateConfig.getImgCircleAnimate(getDuration() * 1000L);
    }

    /**
     * This returns the key time nearest currentTimeUs among those strictly within 300,000 us, or
     * -1 if there is none. For example, keys at 1.0 s and 1.2 s with the playhead at 1.15 s select
     * 1.2 s.
     */
    private long getSelectedKeyFrameTime() {
        long selectedTime = -1;
        if (keyFrames == null || keyFrames.isEmpty()) {
            return selectedTime;
        }
        Set<Long> keys = keyFrames.keySet();
        for (long timeUs : keys) {
            if (Math.abs(currentTimeUs - timeUs) < 300000) {
                if (selectedTime == -1 || Math.abs(currentTimeUs - timeUs) < Math.abs(currentTimeUs - selectedTime)) {
                    selectedTime = timeUs;
                }
            }
        }
        return selectedTime;
    }

    /**
     * 是不是动态图片
     * @param path
     * @return
     */
    private static boolean isDynamicPicFile(String path) {
        // Only the text after the last dot is compared, lower-cased. GIF and WebP count as dynamic
        // by suffix alone and SVG never does. Any other file is dynamic only if ApngConverter
        // reports it as APNG, and any exception counts as static.
        String endName = path.substring(path.lastIndexOf(".") +1).toLowerCase();
        if (TextUtils.equals(endName, "svg")) {
            return false;
        } else if (TextUtils.equals(endName, "gif")) {
            return true;
        } else if (TextUtils.equals(endName, "webp")) {
            return true;
        } else {
            try {
                return ApngConverter.isApng(path);
            } catch (Exception e) {
                return false;
            }
        }
    }

    @Override
    public void addKeyFrame(long time) {
        if (keyFrames == null) {
            keyFrames = new HashMap<>();
        }
        // A negative time means the key frame goes at the last time passed to draw.
        if (time < 0) {
            time = currentTimeUs;
        }

        Set<Long> keyTimeAll = keyFrames.keySet();
        ArrayList<Long> needRemovedTimeCollect = new ArrayList<>();
        // Any existing key within 300 ms of the new time is replaced. Adding at 2.0 s drops a key
        // at 1.8 s but keeps one at 1.7 s. Removals are collected first because removing while
        // iterating the key set would throw ConcurrentModificationException.
        for (long keyTime : keyTimeAll) {
            //300毫秒内的不算新关键帧
            if (Math.abs(keyTime - time) < 300000) {
                needRemovedTimeCollect.add(keyTime);
            }
        }
        if (!needRemovedTimeCollect.isEmpty()) {
            for (Long removedTime : needRemovedTimeCollect) {
                keyFrames.remove(removedTime);
            }
        }
        ImgDrawUnitKeyFrame keyFrame = new ImgDrawUnitKeyFrame(this);
        keyFrames.put(time, keyFrame);
    }

    /**
     * 需要在Canvas上绘制
     * @param canvas canvas
     * @param currentTimeUs 当前帧的时间点(微秒)
     */
    public void draw(Context context, Canvas canvas, long currentTimeUs) {
        // When the file is missing or a dynamic picture has not been processed yet, nothing is
        // drawn and the in-range flag keeps its previous value.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return;
        }

        if (isDynamicPic && mApngParseResult == null) {
            return;
        }

        // This is stored before the range check, so key frame lookups use the latest playhead even
        // while the layer is hidden.
        this.currentTimeUs = currentTimeUs;

        long startTimeUs = getBeginTimeUs();
        long endTimeUs = getEndTimeUs();

        if ( !(currentTimeUs >= startTimeUs && currentTimeUs <= endTimeUs) ) {
            setInTimeRange(false);
            return;
        }

        setInTimeRange(true);

        int frameIndex = 0;
        if (isDynamicPic) {
            long durationPerFrameUs = mApngParseResult.getIntervalMs() * 1000;
            long loopDurationUs = mApngParseResult.getTotalTimeMs() * 1000;
            // Frames loop over absolute timeline time, not time since the layer began. With a 100
            // ms interval and a 1000 ms total, 2,350,000 us gives 350,000 / 100,000 = frame 3.
            frameIndex = (int) ((currentTimeUs % loopDurationUs) / durationPerFrameUs);
            // When the interval was rounded down, the tail of the loop can compute one index past
            // the end. For example, 1005 ms over 10 frames gives a 100 ms interval, so 1000 to
            // 1004 ms yields index 10, which becomes 9.
            if (frameIndex >= mApngParseResult.getTotalFrameCount()) {
                frameIndex = mApngParseResult.getTotalFrameCount() - 1;
            }
        }

        Bitmap bitmap = getBitmap(context, frameIndex);
        if (bitmap == null) {
            return;
        }

        float sx = 1.0f, sy = 1.0f;

        // Mirroring is a scale of -1 around the area's center, so the image flips in place. It and
        // the rotation are undone by restore.
        if (mirrorX) {
            sx = - sx;
        }
        if (mirrorY) {
            sy = -sy;
        }

        //自己的cropPercent是[left , top , right , bottom] 百分比
        RectF cropPercent = getCropPercent();
        RectF cropRectF = new RectF(left, top, right, bottom);

        canvas.save();
        canvas.rotate(rotateDegree, cropRectF.centerX(), cropRectF.centerY());
        canvas.scale(sx, sy,
                cropRectF.centerX(), cropRectF.centerY());
        Paint paint = new Paint();
        // A fresh unit has a stored field of 0, which makes getAlpha return 1 and the paint alpha
        // 255, fully opaque.
        paint.setAlpha((int) (getAlpha() * 255));

        // The source rect picks out the cropped part of the bitmap in pixels and stretches it into
        // the layer area. For example, a crop of [0.25, 0, 0.75, 1] on a 600x400 bitmap gives
        // Rect(150, 0, 450, 400).
        drawAnimate(canvas, bitmap, new Rect((int) (bitmap.getWidth() * cropPercent.left),
                (int) (bitmap.getHeight() * cropPercent.top),
                (int) (bitmap.getWidth() * cropPercent.right),
                (int) (bitmap.getHeight() * cropPercent.bottom)),
                cropRectF, paint, currentTimeUs);
        canvas.restore();
    }

    /**
     * This undoes the inversion in setAlpha, so it returns the value last set.
     */
    public float getAlpha() {
        return 1 - alpha;
    }

    @Override
    public RectF getArea() {
        return new RectF(left, top, right, bottom);
    }

    /**
     * All three sources share one cache keyed by file path and requested size: an SVG rendered at
     * the requested width, a dynamic picture's per-frame PNG, or a plainly decoded image. On a
     * miss, the decoded bitmap is put into the cache before it is returned.
     */
    public Bitmap getBitmap(Context context, int frameIndex, int width, int height) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }

        //cache bitmap
        Bitmap bitmap;
        if (path.endsWith("svg")) {
            bitmap = ChatBitmapCacheLoader.getInstance().getCacheBitmap(path, width, height);
            if (bitmap != null) {
                return bitmap;
            }
            // Here height is only part of the cache key; the render uses the width alone.
            bitmap = BitmapUtils.getSvgBitmap(path, width);
            ChatBitmapCacheLoader.getInstance().putCacheBitmap(bitmap, path, width, height);
        } else if (isDynamicPic) {
            String framePath = ApngConverter.getFramePath(context, path, frameIndex);
            bitmap = ChatBitmapCacheLoader.getInstance().getCacheBitmap(framePath, width, height);
            if (bitmap != null) {
                return bitmap;
            }
            try {
                // An unreadable frame returns null, which makes draw skip this frame.
                bitmap = ApngConverter.readAsBitmap(framePath);
            } catch (Exception e) {
                return null;
            }
            ChatBitmapCacheLoader.getInstance().putCacheBitmap(bitmap, framePath, width, height);
        } else {
            bitmap = ChatBitmapCacheLoader.getInstance().getCacheBitmap(path, width, height);
            if (bitmap != null) {
                return bitmap;
            }
            bitmap =BitmapUtils.decodeBitmap(path, width, height);
            ChatBitmapCacheLoader.getInstance().putCacheBitmap(bitmap, path, width, height);
        }
        return bitmap;
    }

    private Bitmap getBitmap(Context context, int frameIndex) {
        // draw always requests 600x600, so drawing uses one cache entry per image or frame.
        int width = 600;
        int height = 600;
        return getBitmap(context, frameIndex, width, height);
    }

    public ImgAnimateConfig getImgAnimateConfig() {
        // Creating the config on first access lets callers always set effects through this getter.
        if (mImgAnimateConfig == null) {
            mImgAnimateConfig = new ImgAnimateConfig();
        }
        return mImgAnimateConfig;
    }

    public HashMap<Long, ImgDrawUnitKeyFrame> getKeyFrames() {
        return keyFrames;
    }

    @Override
    public HashMap<Long, Boolean> getKeyFramesTime() {
        // Every key time maps to false except the one nearest the playhead within 300 ms, which
        // maps to true. This is the same rule getSelectedKeyFrameTime uses.
        HashMap<Long, Boolean> targetKeyFrameHashMap = new HashMap<>();
        if (keyFrames == null || keyFrames.isEmpty()) {
            return targetKeyFrameHashMap;
        }

        Set<Long> keyTimeAll = keyFrames.keySet();
        ArrayList<Long> timeCollect = new ArrayList<>();
        timeCollect.addAll(keyTimeAll);

        long selectedTime = -1;
        for (int i = 0; i < timeCollect.size(); i++) {
            targetKeyFrameHashMap.put(timeCollect.get(i), false);
            if (Math.abs(currentTimeUs - timeCollect.get(i)) < 300000) {
                if (selectedTime == -1 || Math.abs(currentTimeUs - timeCollect.get(i)) < Math.abs(currentTimeUs - selectedTime)) {
                    selectedTime = timeCollect.get(i);
                }
            }
        }

        if (selectedTime != -1) {
            targetKeyFrameHashMap.put(selectedTime, true);
        }

        return targetKeyFrameHashMap;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public boolean isDynamicPic() {
        return isDynamicPic;
    }

    public boolean isMirrorX() {
        return mirrorX;
    }

    public boolean isMirrorY() {
        return mirrorY;
    }

    @Override
    public boolean isNeedAddKeyFrame() {
        // The map is only created by addKeyFrame, so null means no key frame was ever added.
        return keyFrames != null && keyFrames.size() > 0;
    }

    public String processApng(Context context) {
        // The suffix picks the parser and is matched case-insensitively. The returned path is always
        // frame 0.
        String lowerPath = path.toLowerCase();
        if (lowerPath.endsWith("webp")) {
            // Each branch fills mApngParseResult, which draw needs before it renders a dynamic
            // picture.
            mApngParseResult = new WebpParser(path).process(context);
        } else if (lowerPath.endsWith("gif")) {
            mApngParseResult = new GifParser(path).processGif(context);
        } else {
            ApngConverter converter = new ApngConverter(path);
            mApngParseResult = converter.processApng(context);
        }
        return ApngConverter.getFramePath(context, path, 0);
    }

    @Override
    public boolean removeSelectedKeyFrame() {
        // This removes only the key nearest the last drawn time within 300 ms. It returns false
        // and changes nothing when no key is that close.
        long selectedKeyFrameTime = getSelectedKeyFrameTime();
        if (selectedKeyFrameTime != -1) {
            keyFrames.remove(selectedKeyFrameTime);
            return true;
        }
        return false;
    }

    public void replacePath(Context context, String path) {
        // An empty path clears the image but keeps the current area and crop.
        if (TextUtils.isEmpty(path)) {
            setIsDynamic(false);
            setPath(path);
            return;
        }
        setPath(path);
        boolean isDynamicPic = isDynamicPicFile(path);
        MediaInfo mediaInfo;
        if (isDynamicPic) {
            setIsDynamic(true);
            String pngPath = processApng(context);
            mediaInfo = new MediaInfo(pngPath);
        } else {
            setIsDynamic(false);
            mediaInfo = new MediaInfo(path);
        }
        mediaInfo.prepare();

        //这里按照中心对齐，调整到最适合的大小
        setCropPercent(new RectF(0, 0, 1f, 1f));
        float width = 300f;
        float height;
        if (path.endsWith("svg")) {
            RectF svgBounds = BitmapUtils.getSvgBox(path);
            height = width * svgBounds.height() / svgBounds.width();
        } else {
            height = width * mediaInfo.getHeight() / mediaInfo.getWidth();
        }

        RectF target = getArea();

        // The image is matched to the area's height when it is relatively wider, otherwise to its
        // width, keeping its aspect ratio and center. For example, a 300x150 image into a 200x200
        // area gives 2 > 1, so the result is 400x200, wider than the area.
        if (width / height > target.width() * 1.0f / target.height()) {
            //依据高度进行比较
            width = target.height() / height * width;
            height = target.height();
        } else {
            //依据宽度进行比较
            height = height * (target.width() / width);
            width = target.width();
        }

        float left = target.centerX() - width / 2;
        float top = target.centerY() - height / 2;
        float right = target.centerX() + width / 2;
        float bottom = target.centerY() + height / 2;

        setArea(new RectF(left, top, right, bottom));
    }

    @Override
    public void resetStateWithKeyFrame(long timeUs) {
        ImgDrawUnitKeyFrame.resetStateWithKeyFrame(this, timeUs);
    }

    public void setAlpha(float alpha) {
        this.alpha = 1.0f - alpha;
    }

    public void setApngParseResult(ApngInfo mApngParseResult) {
        this.mApngParseResult = mApngParseResult;
    }

    @Override
    public void setArea(RectF rectF) {
        // Besides passing the rect to the base class, this updates the edge fields that draw and
        // getArea read. A null rect sets them all to zero.
        super.setArea(rectF);
        if (rectF == null) {
            this.left = this.top = this.right = this.bottom =  0;
        } else {
            this.left = rectF.left;
            this.top = rectF.top;
            this.right = rectF.right;
            this.bottom = rectF.bottom;
        }
    }

    /**
     * 重新调整大小
     * @param cropPercent 这个值是百分比 左 top,右 bottom
     */
    public void setCropPercent(RectF cropPercent) {
        if (cropPercent == null) {
            return;
        }
        //获取原来的裁剪区域,左 top  右 bottom
        RectF oldCropRectF = getCropPercent();

        //lrtb
        RectF currentCropRectF = getArea();
        // The current area is treated as a crop window onto the full image: dividing by the old
        // crop size gives the full image's size on the canvas. The full image is then centered on
        // the area's center and the new fractions are applied. For example, a 200 px wide area
        // from 100 to 300 with no crop gives 150 to 250 for a crop of [0.25, 0.75].
        float originWidth = currentCropRectF.width() / oldCropRectF.width();
        float originHeight = currentCropRectF.height() / oldCropRectF.height();
        float zeroToCurrentCL = currentCropRectF.centerX() - originWidth / 2,
                zeroToCurrentCT = currentCropRectF.centerY() - originHeight / 2;
        float targetLeft = originWidth * cropPercent.left + zeroToCurrentCL;
        float targetTop = originHeight * cropPercent.top + zeroToCurrentCT;
        float targetRight = originWidth * cropPercent.right + zeroToCurrentCL;
        float targetBottom = originHeight * cropPercent.bottom + zeroToCurrentCT;
        setArea(new RectF(targetLeft, targetTop, targetRight, targetBottom));
        //做同步处理
        this.cropPercent =  new float[]{cropPercent.left, cropPercent.top, cropPercent.right, cropPercent.bottom};
    }

    public void setIsDynamic(boolean isDynamic) {
        this.isDynamicPic = isDynamic;
    }

    public void setMirrorX(boolean mirrorX) {
        this.mirrorX = mirrorX;
    }

    public void setMirrorY(boolean mirrorY) {
        this.mirrorY = mirrorY;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * This stores the path only. Frame data and size are not refreshed; replacePath does that.
     */
    public void setPath(String path) {
        this.path = path;
    }
}
