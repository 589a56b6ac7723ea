/*
 * Plays an animated or still image as a timed sticker on a canvas. The source file is copied into
 * a working directory and parsed by a GIF, WebP or APNG parser into an ApngInfo, and each frame is
 * decoded on demand through a shared bitmap cache. Position, timing, key frame and selection state
 * all live in the StickerRangeInfo passed in, and several public methods simply forward to it. A
 * draw(Canvas, long) call that finds no parse result or no draw area runs prepare and initDrawArea
 * and draws nothing; later calls pick a frame from the timestamp and fit it inside the draw area.
 */
package com.valnero.animation.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;

import com.veuisdk.utils.apng.assist.AssistUtil;
import com.valnero.animation.utils.BitmapUtils;
import com.valnero.animation.widget.chat.ChatBitmapCacheLoader;
import com.valnero.animation.widget.handdraw.StickerRangeInfo;
import com.valnero.animation.widget.material.img.GifParser;
import com.valnero.animation.widget.material.img.WebpParser;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

import app.log.Logger;

import apng.ApngConverter;
import apng.ApngInfo;

public class ApngObject {
    /**
     * Default bound for both sides when getBitmap(int) decodes a frame; it is also part of the
     * cache key.
     */
    public static final int STANDARD_SIZE = 600; // 标准图片长宽
    private final Uri sourceUri;
    /**
     * Null until prepare has run; both draw overloads check it before drawing anything.
     */
    private ApngInfo mDynamicPicParseResult;
    /**
     * Set only around the prepare and initDrawArea step in draw; any draw call that sees it set
     * returns without drawing.
     */
    private boolean mIsPreparing = false;
    private StickerRangeInfo mApngPos; // 位置信息
    private String workingPath;
    private Paint paint;
    /**
     * Path of the working copy, set by prepare; getBitmap returns null while it is empty or the
     * file is gone.
     */
    private String path;
    private Context mContext;

    public ApngObject(Context context, StickerRangeInfo stickerRangeInfo) {
        mContext = context;
        paint = new Paint();
        paint.setAntiAlias(true);
        workingPath = AssistUtil.getWorkingDir(mContext).getPath();
        // The sticker's path is read once here, so later changes to it in the StickerRangeInfo do
        // not change the source.
        sourceUri = Uri.fromFile(new File(stickerRangeInfo.getPath()));
        mApngPos = stickerRangeInfo;
    }

    private boolean drawAnimateBitmap(Canvas canvas, int frameIndex) {
        return drawAnimateBitmap(canvas, frameIndex, null);
    }

    private Bitmap getBitmap(int frameIndex) {
        return getBitmap(frameIndex, STANDARD_SIZE, STANDARD_SIZE);
    }

    /**
     * Returns a copy of the source inside the working directory, named after the source's last
     * path segment. A file already there under that name is reused without copying; any failure is
     * logged and yields null.
     */
    private String getImagePathFromUri() {
        if (sourceUri == null) {
            return null;
        }
        String result = null;
        try {
            String fileName = sourceUri.getLastPathSegment();
            File file = new File(workingPath, fileName);
            if (!file.exists()) {
                FileUtils.copyFile(new File(sourceUri.getPath()), file);
            }
            result = file.getPath();
        } catch (Exception e) {
            Logger.errorTag("Error: %s", e.toString());
        }
        return result;
    }

    /**
     * Sets only top and bottom, placed around centerY, from frame 0's aspect ratio at the stored
     * width; left and right stay as they are. With no draw area yet, centerY becomes canvas height
     * × 300 / canvas width, e.g. 1920 × 300 / 1080 ≈ 533.3. Nothing changes if frame 0 cannot be
     * decoded.
     */
    private void initDrawArea(Canvas canvas) {
        float centerY = mApngPos.getCenterY();
        float width = mApngPos.getWidth();
        if (getDrawArea() == null) {
            centerY = canvas.getHeight() * 300.0f / canvas.getWidth();
        }
        Bitmap bitmap = getBitmap(0);
        if (bitmap == null || bitmap.getHeight() == 0 || bitmap.getWidth() == 0) {
            return;
        }
        // Half of the height that keeps the frame's aspect ratio: stored width 400 and a 300×150
        // frame give 150 × 400 / 300 / 2 = 100, so top and bottom become centerY − 100 and centerY
        // + 100.
        width = bitmap.getHeight() * width / bitmap.getWidth() / 2;
        mApngPos.setTop(centerY - width);
        mApngPos.setBottom(centerY + width);
    }

    public void addKeyFrame(KeyFrame keyFrame) {
        mApngPos.addKeyFrame(keyFrame);
    }

    /**
     * Draws only while the sticker is inside its time range. timeStamp is in units 1000 times
     * finer than the begin and end times and the parse result's total and interval times, and the
     * frame index follows the absolute timestamp, not the time since begin.
     */
    public void draw(Canvas canvas, long timeStamp) {
        float drawProgress = getDrawProgress(timeStamp);
        if (drawProgress == 0) {
            return;
        }
        if (canvas.getWidth() == 0 || canvas.getHeight() == 0) {
            return;
        }
        if (mIsPreparing) {
            return;
        }
        // Preparation and drawing never happen in the same call; this step repeats on each call
        // until both a parse result and a non-empty area exist.
        if (mDynamicPicParseResult == null || getDrawArea() == null) {
            // 图片未准备好
            mIsPreparing = true;
            prepare();
            initDrawArea(canvas);
            mIsPreparing = false;
            return;
        }
        // A single frame (or none parsed), or a TYPE_PNG result, always shows frame 0.
        if (mDynamicPicParseResult.getTotalFrameCount() <= 1 || mDynamicPicParseResult.getType() == ApngInfo.TYPE_PNG) {
            drawAnimateBitmap(canvas, 0);
        } else {
            int totalFrameCount = mDynamicPicParseResult.getTotalFrameCount();
            // Example: total time 1000, interval 100, 10 frames and timeStamp 2,350,000 give
            // 2,350,000 % 1,000,000 = 350,000, then / 100,000 = step 3. Indices past the last
            // frame are clamped to it, and a negative index, which a timestamp far enough below
            // zero yields, draws nothing.
            int stepIndex = (int) (timeStamp % (mDynamicPicParseResult.getTotalTimeMs() * 1000L)
                    / (mDynamicPicParseResult.getIntervalMs() * 1000L));
            if (stepIndex >= totalFrameCount) {
                stepIndex = totalFrameCount - 1;
            }
            if (stepIndex < totalFrameCount && stepIndex >= 0) {
                drawAnimateBitmap(canvas, stepIndex);
            }
        }
    }

    public StickerRangeInfo getApngPos() {
        return mApngPos;
    }

    /**
     * Builds a fresh rect from the stored edges; a zero width or height gives null, which callers
     * take to mean not placed yet.
     */
    public RectF getDrawArea() {
        if (mApngPos.getLeft() == mApngPos.getRight()
                || mApngPos.getTop() == mApngPos.getBottom()) {
            return null;
        }
        return new RectF(mApngPos.getLeft(), mApngPos.getTop(), mApngPos.getRight(), mApngPos.getBottom());
    }

    /**
     * Returns the fraction of the time range elapsed. The begin time, the end time and anything
     * outside them give 0, which draw treats as hidden: begin 2 and end 4 become 2000 and 4000, so
     * 3000 yields 0.5 and 4000 yields 0.
     */
    public float getDrawProgress(long timeStamp) {
        long beginTime = mApngPos.getBeginTime() * 1000L;
        long endTime = mApngPos.getEndTime() * 1000L;
        if (timeStamp <= beginTime) {
            return 0;
        } else if (timeStamp < endTime) {
            return (1.0f * (timeStamp - beginTime) / (endTime - beginTime));
        }
        return 0;
    }

    public KeyFrame getFrameAtTime(long time) {
        return mApngPos.getFrameAtTime(time);
    }

    public String getId() {
        return mApngPos.getId();
    }

    public ArrayList<KeyFrame> getKeyFrames() {
        return mApngPos.getKeyFrames();
    }

    public boolean isSelected() {
        return mApngPos.isSelected();
    }

    public void onRemoveKeyFrame(KeyFrame keyFrame) {
        mApngPos.onRemoveKeyFrame(keyFrame);
    }

    /**
     * The parser is chosen by file extension only, in any case; any name not ending in gif or webp goes to
     * ApngConverter. TYPE_PNG uses the file itself as its frame path, other types use extracted
     * frame 0.
     */
    public void prepare() {
        path = getImagePathFromUri();
        // With no working copy the previous parse result stays, null on first use, so draw will
        // call prepare again.
        if (path == null) {
            return;
        }
        String lowerPath = path.toLowerCase();
        if (lowerPath.endsWith("gif")) {
            GifParser gifParser = new GifParser(path);
            mDynamicPicParseResult = gifParser.processGif(mContext);
        } else if (lowerPath.endsWith("webp")) {
            WebpParser webpParser = new WebpParser(path);
            mDynamicPicParseResult = webpParser.process(mContext);
        } else {
            ApngConverter apngConverter = new ApngConverter(path);
            mDynamicPicParseResult = apngConverter.processApng(mContext);
        }
        if (mDynamicPicParseResult.getType() == ApngInfo.TYPE_PNG) {
            mApngPos.setFramePath(path);
        } else {
            mApngPos.setFramePath(ApngConverter.getFramePath(mContext, path, 0));
        }
    }

    public void setDrawArea(RectF windowRect) {
        if (windowRect == null) {
            return;
        }
        mApngPos.setLeft(windowRect.left);
        mApngPos.setTop(windowRect.top);
        mApngPos.setRight(windowRect.right);
        mApngPos.setBottom(windowRect.bottom);
    }

    public void setSelected(boolean selected) {
        mApngPos.setSelected(selected);
    }

    // 根据步进得到当前帧的Bitmap，并存入ChatBitmapCacheLoader缓存
    private Bitmap getBitmap(int stepIndex, int maxWidth, int maxHeight) {
        // Before prepare sets path, every lookup returns null.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        String cacheKey;
        // For TYPE_PNG every stepIndex maps to the same key, so all steps share one bitmap. The
        // cache also keys on maxWidth and maxHeight.
        if (mDynamicPicParseResult.getType() == ApngInfo.TYPE_PNG) {
            cacheKey = path;
        } else {
            cacheKey = ApngConverter.getFramePath(mContext, path, stepIndex);
        }
        // Get from cache.
        Bitmap cacheBitmap = ChatBitmapCacheLoader.getInstance().getCacheBitmap(cacheKey, maxWidth, maxHeight);
        if (cacheBitmap != null) {
            return cacheBitmap;
        }
        // Decode the frame, put it into cache, return bitmap.
        Bitmap newBitmap;
        try {
            if (mDynamicPicParseResult.getType() == ApngInfo.TYPE_PNG) {
                newBitmap = BitmapUtils.decodeBitmap(cacheKey, maxWidth, maxHeight);
            } else {
                // Extracted frames are read at their own size; maxWidth and maxHeight bound only
                // the still PNG decode, though both kinds are cached under them.
                newBitmap = ApngConverter.readAsBitmap(cacheKey);
            }
        } catch (Exception e) {
            return null;
        }
        ChatBitmapCacheLoader.getInstance().putCacheBitmap(newBitmap, cacheKey, maxWidth, maxHeight);
        return newBitmap;
    }

    /**
     * Fits the frame inside windowRect, or inside the stored draw area when windowRect is null,
     * keeping its aspect ratio and centering it. Width is filled first and height shrinks only
     * when too tall: a 200×100 frame in a 400×300 window draws at 400×200, and a 100×200 frame
     * gets height 300 and width 150. Returns false when the frame cannot be obtained.
     */
    public boolean drawAnimateBitmap(Canvas canvas, int frameIndex, RectF windowRect) {
        if (windowRect == null) {
            windowRect = getDrawArea();
        }
        Bitmap bitmap = getBitmap(frameIndex);
        if (bitmap == null) {
            return false;
        }
        float drawWidth = windowRect.width();
        float drawHeight = drawWidth * bitmap.getHeight() / bitmap.getWidth();
        if (drawHeight > windowRect.height()) {
            drawHeight = windowRect.height();
            drawWidth = drawHeight * bitmap.getWidth() / bitmap.getHeight();
        }
        RectF rectF = new RectF(
                windowRect.centerX() - drawWidth / 2,
                windowRect.centerY() - drawHeight / 2,
                windowRect.centerX() + drawWidth / 2,
                windowRect.centerY() + drawHeight / 2);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawBitmap(bitmap, rect, rectF, null);
        return true;
    }

    /**
     * Draws into a caller-given area with no time-range check and no preparation, so it does
     * nothing until prepare has produced a parse result. Unlike draw(Canvas, long), a non-PNG
     * result with one frame still goes through the step formula, where the clamp yields index 0;
     * zero frames clamp any index to −1, which draws nothing.
     */
    public void draw(Canvas canvas, long timeStamp, RectF windowRect) {
        if (canvas.getWidth() == 0 || canvas.getHeight() == 0) {
            return;
        }
        if (mDynamicPicParseResult == null) {
            return;
        }
        if (mDynamicPicParseResult.getType() == ApngInfo.TYPE_PNG) {
            drawAnimateBitmap(canvas, 0, windowRect);
        } else {
            int totalFrameCount = mDynamicPicParseResult.getTotalFrameCount();
            int stepIndex = (int) (timeStamp % (mDynamicPicParseResult.getTotalTimeMs() * 1000L)
                    / (mDynamicPicParseResult.getIntervalMs() * 1000L));
            if (stepIndex >= totalFrameCount) {
                stepIndex = totalFrameCount - 1;
            }
            if (stepIndex < totalFrameCount && stepIndex >= 0) {
                drawAnimateBitmap(canvas, stepIndex, windowRect);
            }
        }
    }
}
