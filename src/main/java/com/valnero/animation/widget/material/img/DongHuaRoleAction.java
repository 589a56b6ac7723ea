/*
 * Draws one animated clip of a role. processApng parses the file at path into an ApngInfo. draw
 * then maps a timeline time to a frame index, gets that frame's bitmap from getBitmap, and passes
 * it to a caller callback under a rotate and mirror transform. Frame bitmaps are looked up in
 * ChatBitmapCacheLoader by frame file path and size, and on a miss they are decoded and stored
 * there. The parse result must be set, by processApng or setApngParseResult, before frames can be
 * fetched.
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

import com.valnero.animation.widget.chat.ChatBitmapCacheLoader;
import com.valnero.animation.widget.material.DrawUnit;

import java.io.File;

import apng.ApngConverter;
import apng.ApngInfo;

@Keep
public class DongHuaRoleAction extends DrawUnit {

    public static final long DEFAULT_DURATION_US = 1000000L;

    private String path;
    private String name;
    private String actionName;
    /**
     * Null until processApng or setApngParseResult runs; while it is null, draw returns early, and
     * getBitmap cannot be called.
     */
    private ApngInfo mApngParseResult;
    private boolean mirrorX;
    private boolean mirrorY;

    public String getPath() {
        return path;
    }

    /**
     * The fixed 600 by 600 size only serves as part of the cache key, so every draw of a given
     * frame uses the same cache entry.
     */
    private Bitmap getBitmap(Context context, int frameIndex) {
        return getBitmap(context, frameIndex, 600, 600);
    }

    public interface AnimateDrawCallback {

        void draw(Canvas canvas, Bitmap bitmap, Rect src, RectF dst, Paint paint, long timeUs);
    }

    public void draw(Context context, Canvas canvas, long currentTimeUs, RectF cropPercent, float rotateDegree, RectF area, float alpha, AnimateDrawCallback drawCallback) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return;
        }
        long beginTimeUs = getBeginTimeUs();
        long endTimeUs = getEndTimeUs();
        if (currentTimeUs < beginTimeUs || currentTimeUs > endTimeUs) {
            // 不在时间范围内，直接忽略不处理
        } else {
            if (mApngParseResult == null) {
                return;
            }
            int frameIndex = 0;
            // With an interval of zero or less the clip stays on frame 0. Otherwise the elapsed
            // time loops over the total clip length: with a 100 ms interval and a 1000 ms total,
            // 2,350,000 µs after begin gives 2,350,000 % 1,000,000 = 350,000, and 350,000 /
            // 100,000 = frame 3.
            if (mApngParseResult.getIntervalMs() > 0) {
                long intervalUs = mApngParseResult.getIntervalMs() * 1000L;
                long currentTotalDurationUs = (currentTimeUs - beginTimeUs) % (mApngParseResult.getTotalTimeMs() * 1000L);
                frameIndex = (int) (currentTotalDurationUs / intervalUs);
                // Clamps to the last frame when the total time is longer than the interval times
                // the frame count.
                if (frameIndex >= mApngParseResult.getTotalFrameCount()) {
                    frameIndex = mApngParseResult.getTotalFrameCount() - 1;
                }
            }
            Bitmap bitmap = getBitmap(context, frameIndex);
            if (bitmap != null) {
                float scaleX = mirrorX ? -1f : 1f;
                float scaleY = mirrorY ? -1f : 1f;
                // The save and restore pair limits the rotation and mirroring to this bitmap, so
                // later drawing on the same canvas is unaffected.
                canvas.save();
                canvas.rotate(rotateDegree, area.centerX(), area.centerY());
                // A scale of -1 about the area centre flips the image in place; it is applied
                // inside the already rotated frame.
                canvas.scale(scaleX, scaleY, area.centerX(), area.centerY());
                // The crop fractions pick the source region: a crop of 0, 0, 0.5, 1 on a 600 by
                // 400 bitmap gives Rect(0, 0, 300, 400).
                Rect src = new Rect((int) (bitmap.getWidth() * cropPercent.left), (int) (bitmap.getHeight() * cropPercent.top),
                        (int) (bitmap.getWidth() * cropPercent.right), (int) (bitmap.getHeight() * cropPercent.bottom));
                Paint paint = new Paint();
                // Alpha from 0 to 1 maps to 0 to 255 by truncation, so 0.5 gives 127.
                paint.setAlpha((int) (alpha * 255));
                drawCallback.draw(canvas, bitmap, src, area, paint, currentTimeUs);
                canvas.restore();
            }
        }
    }

    public boolean isMirrorX() {
        return mirrorX;
    }

    public boolean isMirrorY() {
        return mirrorY;
    }

    public void setMirrorX(boolean mirrorX) {
        this.mirrorX = mirrorX;
    }

    public void setApngParseResult(ApngInfo apngParseResult) {
        mApngParseResult = apngParseResult;
    }

    public String getName() {
        return name;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMirrorY(boolean mirrorY) {
        this.mirrorY = mirrorY;
    }

    /**
     * Returns null when the file at path is missing or the frame can't be read. width and height
     * are not used to resize the image here; with the frame path, they form the cache key.
     */
    public Bitmap getBitmap(Context context, int frameIndex, int width, int height) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        String apngPath = null;
        // For TYPE_PNG, one path serves every frame, so frameIndex is ignored.
        if (mApngParseResult.getType() == ApngInfo.TYPE_PNG) {
            apngPath = mApngParseResult.getApngPath();
        } else {
            apngPath = ApngConverter.getFramePath(context, path, frameIndex);
        }
        Bitmap bitmap = ChatBitmapCacheLoader.getInstance().getCacheBitmap(apngPath, width, height);
        if (bitmap != null) {
            return bitmap;
        }
        try {
            bitmap = ApngConverter.readAsBitmap(apngPath);
        } catch (Exception e) {
            return null;
        }
        // Stores the decoded bitmap so that the next request for the same path and size returns it
        // from the cache.
        ChatBitmapCacheLoader.getInstance().putCacheBitmap(bitmap, apngPath, width, height);
        return bitmap;
    }

    /**
     * The parser is chosen only by the ending of the path, in any case. Anything not ending in
     * "gif" or "webp" goes to ApngConverter. Returns the path of an image from the clip, which
     * createRole uses to measure its size.
     */
    public String processApng(Context context) {
        String lowerPath = path.toLowerCase();
        if (lowerPath.endsWith("gif")) {
            mApngParseResult = new GifParser(path).processGif(context);
            return ApngConverter.getFramePath(context, path, 0);
        } else if (lowerPath.endsWith("webp")) {
            mApngParseResult = new WebpParser(path).process(context);
            return ApngConverter.getFramePath(context, path, 0);
        } else {
            mApngParseResult = new ApngConverter(path).processApng(context);
            if (mApngParseResult.getType() == ApngInfo.TYPE_PNG) {
                return mApngParseResult.getApngPath();
            } else {
                return ApngConverter.getFramePath(context, path, 0);
            }
        }
    }

    /**
     * Only stores the inputs; no parsing happens here, so processApng must run before the action
     * can draw.
     */
    public DongHuaRoleAction(String actionName, long beginTimeUs, long endTimeUs, String path) {
        super(0);
        this.actionName = actionName;
        this.path = path;
        setBeginTimeUs(beginTimeUs);
        setEndTimeUs(endTimeUs);
    }

}
