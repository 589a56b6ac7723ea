/*
 * Draws one scene as a horizontal timeline strip: a row of frame thumbnails (or one repeated
 * picture for image media), keyframe markers when selected, and labels for duration, speed, mute,
 * anti-shake and morph. setScene sets the media, builds the list of one-second cache timestamps
 * and sizes the view. startLoadPicture then queues frame loads through loadThumbnail to
 * CacheHolder, and downloadThumb renders each frame with VideoSnapshotManager and stores it in
 * CacheManager2 under an MD5 of the media path plus timestamp. Each stored frame posts message 6
 * to the main-thread handler, which invalidates, so onDraw redraws from the cache. The static
 * NAIL_NUM and KEYFRAME_RANGE are rewritten by every instance's init, and backgroundRect is
 * scratch space that successive label drawers read from and overwrite in order.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.model.CurveInfo;
import com.pelvovik.model.KeyframeInfo;
import com.pelvovik.model.RunnablePriority;
import com.pelvovik.model.VideoOb;
import com.pelvovik.utils.cache.CacheManager2;
import com.vecore.base.http.MD5;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.models.AnimationGroup;
import com.vecore.models.AnimationObject;
import com.vecore.models.MediaObject;
import com.vecore.models.MediaType;
import com.vecore.models.Scene;
import com.dalrivio.api.manager.ChangeLanguageHelper;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import app.media.CacheHolder;
import app.media.TimeFormatter;
import app.media.TimeUtils;
import app.media.TimelineConstants;
import app.media.VideoSnapshotManager;

/**
 * 分镜剪辑的时间轴缩略图
 */

public class ThumbNailLineItem extends View {
    //两头距离父布局的内边距(px)
    public static final int PADDING_LR = 6;
    //上下距离父布局的内边距(px)
    public static final int PADDING_TB = 10;
    // 文字到右边和边框的距离(px)
    public static final int TEXT_LR_DISTANCE = 20;
    //文字到顶部的距离
    public static final int TOP_DISTANCE = 15;
    /**
     * Corner radius in px for the label backgrounds drawn by the icon and tag helpers.
     */
    public static final int RADIUS = 5;
    //圆角矩形到文字的上下距离
    public static final int UP_AND_DOWN = 18;
    //关键帧索引范围
    public static int KEYFRAME_RANGE;
    //加载缩略图的数量
    public static int NAIL_NUM = 6;
    /**
     * Not read by any method here; the thumbnail clipping uses leftPadding and rightPadding
     * instead.
     */
    public static final int SHRINK_WIDTH = 6;
    /**
     * Padding that setNum gives to a strip edge that is not the first or last item's outer edge.
     */
    private final int defaultPadding = 6;
    private Context context;
    //绘制静音
    private Bitmap muteIconBitmap;
    //防抖动图标
    private Bitmap antiShakeBitmap;
    //变形图标
    private Bitmap morphBitmap;
    private RectF muteIconRect;
    private Bitmap placeholderBitmap;
    private Bitmap assetPlaceholderBitmap;
    //绘制速度
    private Bitmap speedIconBitmap;
    private boolean muted = false;
    private Paint layerPaint;
    //时间文字
    private Paint timePaint;
    //防抖动和变形
    private RectF antiShakeRect = new RectF();
    private RectF morphRect = new RectF();
    private Paint endingPaint;
    private NailLineItemListener keyframeListener;
    private Bitmap keyframeSelectedBitmap;
    private Bitmap keyframeBitmap;
    private int stepDuration;
    private int thumbWidth;
    private int thumbHeight;
    private int thumbStep;
    private int itemHeight;
    private int keyframeHalfWidth;
    private int keyframeHalfHeight;
    // 缓存的缩略图
    private Bitmap cachedThumbBitmap;
    /**
     * Width and height this view reports from onMeasure; setScene and changeScene fill them from
     * the scene duration and itemHeight.
     */
    private final int[] measuredSize = new int[2];
    private final RectF destRect = new RectF();
    private final Rect srcRect = new Rect();
    /**
     * Main-thread handler whose message 6 triggers invalidate; recycler sets it to null so later
     * frame loads stop asking for redraws.
     */
    private Handler handler;
    private boolean selected = false;
    private boolean highlighted = false;
    private boolean hideKeyframe = false;
    private final DecimalFormat speedFormat = new DecimalFormat("0.0");
    private MediaObject mediaObject;
    private final Rect textBounds = new Rect();
    private Paint backgroundPaint;
    private final RectF backgroundRect = new RectF();
    private boolean ending = false;
    /**
     * Horizontal shift in px, kept in the range of one thumbWidth, that the image branch of
     * drawThumbnails subtracts from every tile.
     */
    private float imageTrimOffset = 0;
    private final RectF keyframeRect = new RectF();
    private final RectF selectedKeyframeRect = new RectF();
    /**
     * Hit areas of the keyframes drawn in the last onDraw, indexed like the animation objects;
     * onDraw clears it when keyframes are not drawn.
     */
    private final ArrayList<KeyframeInfo> keyframeList = new ArrayList<>();
    private final RectF speedIconRect = new RectF();
    private float textHeight = 0;
    /**
     * Used as the visible width when sizing the draw window in drawThumbnails and setPosition and
     * when centring the selected label.
     */
    private int screenWidth;
    /**
     * Playhead time relative to this item's start, set by setPosition.
     */
    private int position = 0;
    private Scene scene;
    private boolean muteLock = false;
    private boolean selectLock = false;
    private boolean hideTime = false;
    private int sceneType = 0;
    private int leftPadding = PADDING_LR;
    private int rightPadding = PADDING_LR;
    private boolean exMode = false;
    /**
     * Cache keys for this media: 100, 1100, 2100 and so on, plus one for a trailing partial
     * second, or just 100 for an image.
     */
    private final ArrayList<Integer> thumbTimestamps = new ArrayList<>();
    /**
     * Offset added to each queued frame time; downloadThumb subtracts it again to recover the
     * cache key.
     */
    private int loadStartTime = 0;

    public void setHideKeyframe(boolean hide) {
        this.hideKeyframe = hide;
    }

    public ArrayList<KeyframeInfo> getKeyframeList() {
        return keyframeList;
    }

    public void setExMode(boolean exMode) {
        this.exMode = exMode;
    }

    public void setImageTrimDistance(float imageTrimOffset) {
        // Accumulates modulo one tile width, so with thumbWidth 100, a stored 80 plus 50 gives 30;
        // the sign of a negative sum is kept by Java's % on floats.
        this.imageTrimOffset = (this.imageTrimOffset + imageTrimOffset) % thumbWidth;
    }

    public interface NailLineItemListener {
        void drawAdd(boolean visibility);
    }

    public ThumbNailLineItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Message 6 comes from downloadThumb once a frame is cached; invalidate here runs on the
        // main thread as View requires.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 6) {
                    invalidate();
                }
            }
        };
        init(context);
    }

    public ThumbNailLineItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 6) {
                    invalidate();
                }
            }
        };
        init(context);
    }

    /**
     * Store a frame under the same MD5 key that getCachedBitmap reads.
     */
    private void cacheBitmap(Integer index, Bitmap bitmap) {
        CacheManager2.getInstance()
                .put(cacheKey(index), bitmap);
    }

    /**
     * Maps milliseconds to px on the timeline; with a 1000 ms step and a step width of 100 px,
     * 2500 ms gives 2.5 steps, so 250 px.
     */
    private int timeToPixel(int time) {
        float timeFraction = 1f * time / TimeUtils.toMillis(TimelineConstants.stepDuration);
        return (int) (timeFraction * TimelineConstants.stepWidth);
    }

    /**
     * Queues one frame render for the timestamp index unless a live bitmap is already cached under
     * it; priority orders the job in CacheHolder.
     */
    private void loadThumbnail(int index, int priority) {
        Bitmap bitmap = getCachedBitmap(index);
        if (bitmap == null || bitmap.isRecycled()) {
            // Clamp the requested time to the source length so no load asks for a frame past the
            // end.
            final int minIndex;
            if (mediaObject.isMotionImage()) {
                // 动图不循环播放
                minIndex = Math.min(index, TimeUtils.toMillis(mediaObject.getMotionIntrinsicDuration()));
            } else {
                int intrinsicDuration = TimeUtils.toMillis(mediaObject.getIntrinsicDuration());
                if (TimeUtils.isImage(mediaObject)) {
                    // Still images are sampled at no later than half their intrinsic duration.
                    minIndex = Math.min(index, intrinsicDuration / 2);
                } else {
                    minIndex = Math.min(index, intrinsicDuration);
                }
            }
            // The cache key is rebuilt in downloadThumb from the delivered time and the
            // loadStartTime in effect when the load was queued. Loads queued for another media
            // are skipped.
            final int final_startLine = minIndex + loadStartTime;
            // Captured so a job that runs after setScene has switched media is dropped.
            final MediaObject queuedMedia = mediaObject;
            // The callback's time is the time the job was queued with, final_startLine, as
            // delivered by RunnablePriority.
            CacheHolder.getInstance().execute(new RunnablePriority(priority, final_startLine, time -> {
                if (queuedMedia == mediaObject) {
                    downloadThumb(final_startLine, index, minIndex, time);
                }
            }));
        }
    }

    /**
     * Returns true only when nothing can be drawn (no media or no timestamps), which makes onDraw
     * skip keyframes and labels; every other path returns false.
     */
    private boolean drawThumbnails(Canvas canvas) {
        if (null == mediaObject) {
            return true;
        }
        // All tiles go into an offscreen layer drawn with layerPaint and restored at the end;
        // every return path restores it first.
        int checkPoint = canvas.saveLayer(0, 0, getWidth(), getHeight(), layerPaint, Canvas.ALL_SAVE_FLAG);
        Bitmap cache;
        // A fallback bitmap is picked once and copied into cachedThumbBitmap so later draws reuse
        // it; setScene clears it when the media changes.
        if (cachedThumbBitmap == null || cachedThumbBitmap.isRecycled()) {
            if (thumbTimestamps.size() == 0) {
                canvas.restoreToCount(checkPoint);
                return true;
            }
            // Try the last timestamp first, then scan backwards through the one-second keys for
            // any frame already cached.
            cache = getCachedBitmap(thumbTimestamps.get(thumbTimestamps.size() - 1));
            if (cache == null) {
                for (int i = thumbTimestamps.size() - 1; i >= 0; i--) {
                    // Rebuilds the key of second i: with stepDuration 1000, i = 3 gives 3000 /
                    // 1000 * 1000 + 100 = 3100.
                    Bitmap bitmap = getCachedBitmap(i * stepDuration / 1000 * 1000 + 100);
                    if (bitmap != null) {
                        cache = Bitmap.createBitmap(bitmap);
                        cachedThumbBitmap = cache;
                        break;
                    }
                }
            } else {
                cache = Bitmap.createBitmap(cache);
                cachedThumbBitmap = cache;
            }
        } else {
            cache = cachedThumbBitmap;
        }
        // With no cached frame at all, tiles show the scaled placeholder.
        if (cache == null || cache.isRecycled()) {
            cache = placeholderBitmap;
        }

        // Only tiles within one screen width of time on each side of the playhead are drawn; with
        // 1080 px and 100 px tiles that is 10 steps either way.
        int thumbCount = screenWidth / thumbWidth;
        int sw = thumbCount * stepDuration;
        int startTime = Math.max(position - sw, 0);
        // The window is clipped to the media duration; an empty window draws nothing but still
        // counts as drawn.
        int endTime = Math.min(position + sw, TimeUtils.toMillis(mediaObject.getDuration()));
        if (endTime <= startTime) {
            canvas.restoreToCount(checkPoint);
            return false;
        }
        // Video and motion images get one frame per tile; still images repeat one bitmap in the
        // else branch.
        if (!TimeUtils.isImage(mediaObject)) {
            int startOffset = TimeUtils.toMillis(mediaObject.getTrimStart());
            int intrinsicDuration;
            if (mediaObject.isMotionImage()) {
                intrinsicDuration = TimeUtils.toMillis(mediaObject.getMotionIntrinsicDuration());
            } else {
                intrinsicDuration = TimeUtils.toMillis(mediaObject.getIntrinsicDuration());
            }
            // Shift that aligns tile 0 with the trimmed-away start: trim start 1500 ms, step 1000
            // ms, speed 1 and 100 px tiles give -150 px.
            int xOffset = (int) (-startOffset / (stepDuration + 0.0f) / mediaObject.getSpeed() * thumbStep);
            // First tile index covering startTime in source time; with startTime 0 and trim start
            // 1500 ms, 1500 / 1000 / 1 gives 1.
            int index = (int) (((startTime * mediaObject.getSpeed()) + startOffset) / stepDuration / mediaObject.getSpeed());
            // The loop ends by break when tiles pass the window, or by setting index to -1 once
            // the tile touching the right edge is drawn.
            while (index >= 0) {
                // Source time of the tile, wrapped at the intrinsic length and rounded down to a
                // whole-second key; step 1000, speed 1, intrinsic 3400 and index 2 give 2100.
                int timestamp = (int) (index * stepDuration * mediaObject.getSpeed() % intrinsicDuration) / 1000 * 1000 + 100;
                if (timestamp > (endTime * mediaObject.getSpeed() + startOffset + 2000)) {
                    break;
                }
                // Within the last second the one-second key does not exist, so the trailing key
                // from setScene is used; index 3 above gives 3100, which is 300 short of 3400, so
                // 3200 is used.
                if (intrinsicDuration - timestamp < 1000) {
                    timestamp = thumbTimestamps.get(thumbTimestamps.size() - 1);
                }
                Bitmap thumb = getCachedBitmap(timestamp);
                if (thumb == null) {
                    thumb = cache;
                }
                // Source rectangle starts as the full tile and is trimmed below where the tile
                // crosses a padded edge.
                srcRect.set(0, 0, thumbWidth, thumbHeight);
                if (thumb != null) {
                    int drawLeft = index * thumbStep + xOffset;
                    index++;
                    int drawRight = index * thumbStep + xOffset;
                    // Index is already advanced, so skipping a tile left of the padding moves on
                    // to the next one.
                    if (drawRight < leftPadding) {
                        continue;
                    }

                    // Keep only the part right of leftPadding: tile width 100, drawRight 50 and
                    // padding 6 give srcRect.left 56, mapping 44 source px onto 6..50.
                    if (drawLeft <= leftPadding) {
                        srcRect.left = (thumbWidth - drawRight + leftPadding);
                        drawLeft = leftPadding;
                    }
                    // Clip the tile at the right padding and stop: view width 400, padding 6 and
                    // drawRight 450 give srcRect.right 100 - 450 + 394 = 44.
                    if (drawLeft <= getWidth() && drawRight >= getWidth() - rightPadding) {
                        srcRect.right = (thumbWidth - drawRight + getWidth() - rightPadding);
                        drawRight = getWidth() - rightPadding;
                        index = -1;
                    }
                    destRect.left = drawLeft;
                    destRect.right = drawRight;
                    // If the media file is not found at its path, the asset placeholder is drawn
                    // in its place.
                    if (FileUtils.isExist(context, mediaObject.getMediaPath())) {
                        if (thumb.isRecycled())
                            canvas.drawBitmap(placeholderBitmap, srcRect, destRect, layerPaint);
                        else
                            canvas.drawBitmap(thumb, srcRect, destRect, layerPaint);
                    } else {
                        canvas.drawBitmap(assetPlaceholderBitmap, srcRect, destRect, layerPaint);
                    }
                } else {
                    index++;
                }
            }

        } else {
            // Walks image tiles from index -1 to the right; it ends when the right-edge tile sets
            // i to -100, which fails the condition after i++.
            for (int i = -1; i >= -1; i++) {
                srcRect.set(0, 0, thumbWidth, thumbHeight);
                // Image tiles start one tile to the left and shift by imageTrimOffset, so a partly
                // trimmed image still fills from the left padding.
                float drawLeft = i * thumbStep - imageTrimOffset;
                float drawRight = (i + 1) * thumbStep - imageTrimOffset;
                if (drawRight <= leftPadding) {
                    continue;
                }
                if (drawLeft <= leftPadding) {
                    srcRect.left = (int) (thumbWidth - drawRight + leftPadding);
                    drawLeft = leftPadding;
                }
                // Also stops when a single tile is at least as wide as the view, so narrow items
                // draw once.
                if (drawLeft < getWidth() && drawRight >= getWidth() - rightPadding || drawRight - drawLeft >= getWidth()) {
                    srcRect.set(0, 0, (int) (thumbWidth - drawRight + getWidth() - rightPadding), thumbHeight);
                    drawRight = getWidth() - rightPadding;
                    i = -100;
                }
                destRect.left = drawLeft;
                destRect.right = drawRight;
                if (FileUtils.isExist(context, mediaObject.getMediaPath())) {
                    if (cache.isRecycled())
                        canvas.drawBitmap(placeholderBitmap, srcRect, destRect, layerPaint);
                    else
                        canvas.drawBitmap(cache, srcRect, destRect, layerPaint);
                } else {
                    canvas.drawBitmap(assetPlaceholderBitmap, srcRect, destRect, layerPaint);
                }
            }
        }
        // Composite the layer back before returning so later labels draw over the thumbnails.
        canvas.restoreToCount(checkPoint);
        return false;
    }

    /**
     * Draws one keyframe marker centred at its time and records its rect in keyframeList under
     * keyOfIndex for later hit tests.
     */
    private void drawKeyframe(Canvas canvas, int realKeyFrameTime, int keyOfIndex) {
        float keyFrameX = timeToPixel(realKeyFrameTime);
        keyframeRect.left = (keyFrameX - keyframeHalfWidth);
        keyframeRect.right = (keyFrameX + keyframeHalfWidth);
        // Markers fully outside the view are neither drawn nor recorded.
        if (keyframeRect.right <= 0 || keyframeRect.left >= getWidth()) {
            return;
        }

        // An index past the end appends a new entry; otherwise the existing entry is updated in
        // place with the new time and rect.
        if (keyOfIndex >= keyframeList.size())
            keyframeList.add(new KeyframeInfo(realKeyFrameTime, keyframeRect));
        else
            keyframeList.get(keyOfIndex).upData(realKeyFrameTime, keyframeRect);

        // A keyframe within KEYFRAME_RANGE of the playhead is drawn as selected and tells the
        // listener not to offer adding one, overriding the drawAdd(true) that onDraw sent just
        // before.
        if (position >= 0 && Math.abs(position - realKeyFrameTime) < KEYFRAME_RANGE) {
            selectedKeyframeRect.set(keyframeRect);
            canvas.drawBitmap(keyframeSelectedBitmap, null, keyframeRect, null);
            if (null != keyframeListener)
                keyframeListener.drawAdd(false);
        } else
            canvas.drawBitmap(keyframeBitmap, null, keyframeRect, null);
    }

    /**
     * Draws the morph icon at the given point when the media tag is a VideoOb imported as morph;
     * it is sized by the mute icon's dimensions.
     */
    private void drawMorphIcon(Canvas canvas, float left, float top) {
        if (mediaObject != null) {
            VideoOb videoOb = (VideoOb) mediaObject.getTag();
            if (videoOb == null || !videoOb.isImportMorph()) return;
            // Only left and right of backgroundRect are set; top and bottom keep the values left
            // by the label drawn before.
            morphRect.set(left, top, (left + muteIconBitmap.getWidth()), (top + muteIconBitmap.getHeight()));
            backgroundRect.left = morphRect.left - PADDING_LR;
            backgroundRect.right = morphRect.right + PADDING_LR;
            canvas.drawRoundRect(backgroundRect, RADIUS, RADIUS, backgroundPaint);
            canvas.drawBitmap(morphBitmap, null, morphRect, null);
        }
    }

    /**
     * Draws the mute icon unless muteLock is set and returns whether it drew, so drawLabels knows
     * to advance past it.
     */
    private boolean drawMuteIcon(Canvas canvas, float left, float top) {
        boolean off = false;
        if (!muteLock && muted) {
            off = true;
            muteIconRect.set(left, top, (left + muteIconBitmap.getWidth()), (top + muteIconBitmap.getHeight()));
            backgroundRect.left = muteIconRect.left - PADDING_LR;
            backgroundRect.right = muteIconRect.right + PADDING_LR;
            canvas.drawRoundRect(backgroundRect, RADIUS, RADIUS, backgroundPaint);
            canvas.drawBitmap(muteIconBitmap, null, muteIconRect, null);
        }
        return off;
    }

    /**
     * 绘制分镜中右上角的时间长度标签
     *
     * @param canvas
     */
    private void drawLabels(Canvas canvas) {
        // Labels describe the scene's first media, which setScene also uses as mediaObject.
        MediaObject mediaObject = scene.getAllMedia().get(0);

        float left = 0;//当前绘制位置
        //选中要居中
        if (selected) {
            // While selected, labels follow the centre of the screen: position 8000 ms at 100 px
            // per second is 800 px, minus 540 for a 1080 px screen, so left becomes 260 + 20.
            float scroll = 0;
            //判断是否大部分的时间显示隐藏了
            if (position > 0) {
                //防止时间显示过长拖拽超出了显示范围
                scroll = timeToPixel(position) - screenWidth / 2f;
                if (scroll >= 0) {
                    left += scroll;
                }
            }
            left += TEXT_LR_DISTANCE;
        } else {
            left += TEXT_LR_DISTANCE;
        }

        // The ending tag replaces the duration tag unless the item is highlighted.
        if (ending && !highlighted) {//绘制结尾标签
            drawTextTag(canvas, left, TOP_DISTANCE, context.getString(R.string.edit_menu_ending), endingPaint);
        } else if (selected && !hideTime) {//选择，不是结尾则绘制时间
            String text = getTime((int) (scene.getDuration() * 1000));
            // Unless selectLock is set, the duration tag goes on a second row below the speed
            // label: one text height plus UP_AND_DOWN lower.
            drawTextTag(canvas, left, selectLock ? TOP_DISTANCE : textHeight + UP_AND_DOWN + TOP_DISTANCE, text, timePaint);
        }

        // Each drawer below reads the right edge of the previous label from backgroundRect to
        // place the next, so their order sets the layout.
        if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE && !ending) {
            if (!selectLock) {//未锁定则需要考虑绘制速度
                left = drawSpeedLabel(canvas, left, mediaObject);
            } else if (!hideTime) {
                // With the speed label off, the next icon starts after the duration tag drawn
                // above, whose bounds are still in backgroundRect.
                left = backgroundRect.right + TEXT_LR_DISTANCE;
            }
            if (drawMuteIcon(canvas, left, TOP_DISTANCE)) {
                left = backgroundRect.right + TEXT_LR_DISTANCE;
            }

            if (drawAntiShakeIcon(canvas, left, TOP_DISTANCE)) {
                left = backgroundRect.right + TEXT_LR_DISTANCE;
            }
            drawMorphIcon(canvas, left, TOP_DISTANCE);
        }
    }

    /**
     * Draws the anti-shake icon when the media has a shake config and returns true, so drawLabels
     * moves left past it.
     */
    private boolean drawAntiShakeIcon(Canvas canvas, float left, float top) {
        if (mediaObject != null && mediaObject.getShakeConfig() != null) {
            antiShakeRect.set(left, top, (left + muteIconBitmap.getWidth()), (top + muteIconBitmap.getHeight()));
            backgroundRect.left = antiShakeRect.left - PADDING_LR;
            backgroundRect.right = antiShakeRect.right + PADDING_LR;
            canvas.drawRoundRect(backgroundRect, RADIUS, RADIUS, backgroundPaint);
            canvas.drawBitmap(antiShakeBitmap, null, antiShakeRect, null);
            return true;
        }
        return false;
    }

    /**
     * Draws the speed icon followed by the speed text on one rounded background and returns the x
     * where the next label should start.
     */
    private float drawSpeedLabel(Canvas canvas, float left, MediaObject mediaObject) {
        CurveInfo curveInfo = null;
        Object tag = mediaObject.getTag();
        if (tag instanceof VideoOb)
            curveInfo = ((VideoOb) tag).getCurveInfo();
        speedIconRect.set(left, 15, left + speedIconBitmap.getWidth(), 15 + speedIconBitmap.getHeight());
        // Text starts after the icon plus the current leftPadding, which is 0 for the first item.
        float l = left + (speedIconBitmap.getWidth() + leftPadding);
        String speed;
        // A curve with a non-zero id shows its name; otherwise the constant speed is shown, as in
        // "1.5x".
        if (curveInfo != null && curveInfo.getId() != 0) {
            speed = curveInfo.getName();
        } else {
            speed = speedFormat.format(mediaObject.getSpeed()) + "x";
        }
        Paint.FontMetrics fontMetrics = timePaint.getFontMetrics();
        timePaint.getTextBounds(speed, 0, speed.length(), textBounds);
        // Offset from the vertical centre to the baseline, so text drawn at y is centred on the
        // icon's centre line.
        float dy = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
        float y = speedIconRect.centerY() + dy;
        float x = l + textBounds.width() / 2f;
        float cy = y - dy;
        float dx = textBounds.width() / 2f + PADDING_LR;
        float dy2 = textBounds.height() / 2f + PADDING_TB;
        backgroundRect.set(speedIconRect.left - PADDING_LR, cy - dy2, x + dx, cy + dy2);
        canvas.drawRoundRect(backgroundRect, RADIUS, RADIUS, backgroundPaint);
        canvas.drawText(speed, x, y, timePaint);
        canvas.drawBitmap(speedIconBitmap, null, speedIconRect, null);
        return backgroundRect.right + TEXT_LR_DISTANCE;
    }

    /**
     * Draws text centred in a rounded background whose left edge is at left and whose centre is
     * half a mute icon height below top.
     */
    private void drawTextTag(Canvas canvas, float left, float top, String text, Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Bounds come from timePaint even when another paint draws the text; endingPaint is set up
        // with the same text size.
        timePaint.getTextBounds(text, 0, text.length(), textBounds);
        float dy = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
        // Centre line is half the mute icon height below top, so tags line up with the icons drawn
        // at the same top.
        float y = top + muteIconBitmap.getHeight() / 2f + dy;
        float x = left + textBounds.width() / 2f;
        float cy = y - dy;
        float dx = textBounds.width() / 2f + PADDING_LR;
        float dy2 = textBounds.height() / 2f + PADDING_TB;
        backgroundRect.set(x - dx, cy - dy2, x + dx, cy + dy2);
        canvas.drawRoundRect(backgroundRect, RADIUS, RADIUS, backgroundPaint);
        canvas.drawText(text, x, y, paint);
    }

    /**
     * 获取缓存Bitmap
     *
     * @return 如果有缓存的bitmap则返回 否则返回null
     */
    private Bitmap getCachedBitmap(Integer index) {
        return CacheManager2.getInstance()
                .get(cacheKey(index));
    }

    private String cacheKey(int index) {
        // Key is the MD5 of the media path followed by the decimal index, so items sharing a media
        // path share cached frames.
        return MD5.getMD5(mediaObject.getMediaPath() + index);
    }

    /**
     * Reads timeline constants, sizes the thumbnails, builds scaled placeholders and paints, and
     * sets the shared statics; the constructors call it once.
     */
    private void init(Context context) {
        this.context = context;

        //初始化每秒间隔
        stepDuration = TimeUtils.toMillis(TimelineConstants.stepDuration);
        thumbStep = TimelineConstants.stepWidth;
        itemHeight = TimelineConstants.itemHeight;

        //通过DisplayMetrics获取设备原始尺寸
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        //适配平板
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            // On a tablet the longer side of the display, less padOffset, is used as the screen
            // width in either orientation.
            if (metrics.widthPixels < metrics.heightPixels) { //竖屏模式
                screenWidth = metrics.heightPixels - TimelineConstants.padOffset;
            } else {//平板横屏
                screenWidth = metrics.widthPixels - TimelineConstants.padOffset;
            }
            //条目高度
            itemHeight = CoreUtils.dip2px(context, 40);
        } else {
            screenWidth = metrics.widthPixels;//文档显示监控的宽度，单位为像素。
        }

        thumbWidth = thumbStep;
        thumbHeight = itemHeight;
        // Only the height matters here; drawThumbnails sets left and right for each tile.
        destRect.set(0, 0, 0, thumbHeight);
        // 缩略图数量为屏幕的一半
        NAIL_NUM = (screenWidth / thumbWidth) / 2 + 2;
        // 默认缩略图(无缓存时)
        Bitmap placeholderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder);
        // Bitmap的缩放比例
        float scale = (thumbStep * 1.0f / placeholderBitmap.getWidth());
        // Scale both axes by the same factor so the placeholder is thumbStep wide and keeps its
        // aspect ratio.
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);// 为matrix设置缩放
        this.placeholderBitmap = Bitmap.createBitmap(placeholderBitmap, 0, 0, placeholderBitmap.getWidth(),
                placeholderBitmap.getHeight(), matrix, false);
        // The decoded source is no longer needed once the scaled copy exists.
        if (!placeholderBitmap.isRecycled())
            placeholderBitmap.recycle();
        try {
            // The asset placeholder depends on language; a read failure leaves
            // assetPlaceholderBitmap null and is only logged.
            InputStream is = this.context.getAssets().open(ChangeLanguageHelper.isZh(context) ? "placeholder.png" : "placeholder_en.png");
            Bitmap assetPlaceholderBitmap = BitmapFactory.decodeStream(is);
            float scale1 = (thumbStep * 1.0f / assetPlaceholderBitmap.getWidth());
            Matrix matrix1 = new Matrix();
            matrix1.postScale(scale1, scale1);// 为matrix设置缩放
            this.assetPlaceholderBitmap = Bitmap.createBitmap(assetPlaceholderBitmap, 0, 0, assetPlaceholderBitmap.getWidth(),
                    assetPlaceholderBitmap.getHeight(), matrix1, false);
            if (!assetPlaceholderBitmap.isRecycled()) {
                assetPlaceholderBitmap.recycle();
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        layerPaint = new Paint();
        layerPaint.setAntiAlias(true);
        layerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        layerPaint.setColor(getResources().getColor(R.color.black));

        timePaint = new Paint();
        timePaint.setAntiAlias(true);
        timePaint.setStyle(Paint.Style.FILL);
        //设置字体大小
        timePaint.setTextSize(CoreUtils.dip2px(this.context, 8));
        //设置文字对齐方式，取值：align.CENTER、align.LEFT或align.RIGHT
        timePaint.setTextAlign(Paint.Align.CENTER);
        //设置文字颜色
        timePaint.setColor(Color.WHITE);
        // Height of one text line, used by drawLabels to put the duration tag on a second row.
        Paint.FontMetrics fontMetrics = timePaint.getFontMetrics();
        textHeight = fontMetrics.bottom - fontMetrics.top;

        endingPaint = new Paint();
        endingPaint.setAntiAlias(true);
        endingPaint.setTextSize(CoreUtils.dip2px(this.context, 8));
        endingPaint.setTextAlign(Paint.Align.CENTER);
        endingPaint.setColor(Color.WHITE);

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(ContextCompat.getColor(this.context, R.color.black));

        muteIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_mute_n);
        muteIconRect = new RectF();

        speedIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_nail_line_speed);

        antiShakeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_anti_shake);

        morphBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_morph_nail);

        keyframeSelectedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_keyframe_p);
        keyframeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_keyframe_n);
        // Half sizes of the marker centre it on its time and on the view's vertical middle.
        keyframeHalfWidth = keyframeSelectedBitmap.getWidth() / 2;
        keyframeHalfHeight = keyframeSelectedBitmap.getHeight() / 2;

        // Static value, rewritten by every instance; drawKeyframe compares it with the distance
        // between playhead and keyframe.
        KEYFRAME_RANGE = 50;
    }

    /**
     * Renders the frame at ptsMS into a new bitmap, caches it under its timestamp key and asks the
     * handler to redraw.
     */
    private void downloadThumb(int final_startLine, final int offset, int startOffset, int ptsMS) {
        MediaObject media = mediaObject;
        // Recovers the cache key: ptsMS minus loadStartTime; queued at 2100 + 5000 = 7100 and
        // delivered as 7100, it gives 2100.
        int index = ptsMS - (final_startLine - startOffset);
        Bitmap bitmap = getCachedBitmap(index);
        // Another job may already have filled this key, in which case nothing is rendered.
        if (bitmap == null || bitmap.isRecycled()) {
            Bitmap mFrameBitmap = Bitmap.createBitmap(thumbWidth, thumbHeight, Bitmap.Config.ARGB_8888);
            if (VideoSnapshotManager.getInstance().getSnapshot(context, ptsMS, mFrameBitmap, exMode)) {
                // The frame is cached only if this view still shows the media it was rendered for.
                if (media == mediaObject) {
                    cacheBitmap(index, mFrameBitmap);
                }
                // Read once into a local so the null check and the send use the same reference
                // even if recycler clears the field.
                Handler h = handler;
                if (h != null) {
                    h.sendEmptyMessage(6);
                }
            } else {
                // On failure nothing is cached, and a later draw falls back to another cached
                // frame or the placeholder.
                Log.e("ThumbNailLineItem", "downloadImage:failed, " + this + " >" + ptsMS + " st:" + final_startLine + " " + loadStartTime + " />" + offset + " min:" + startOffset + " mMediaObject:" + mediaObject.getMediaPath() + " time:" + thumbTimestamps);
            }
        }
    }

    /**
     * Only scene type 0 clears muteLock; the muted argument is not read.
     */
    private void resetMuteLock(boolean muted) {
        if (sceneType == 0)
            muteLock = false;
    }

    /**
     * Only scene type 0 clears selectLock.
     */
    private void resetSelectLock() {
        if (sceneType == 0)
            selectLock = false;
    }

    /**
     * 改变Item
     */
    public void changeScene(Scene item) {
        // Unlike setScene, the timestamp list and cached fallback are kept, and the width is
        // rounded up: 2555 ms at 1000 ms and 100 px gives 256 px.
        if (item == null) return;
        this.scene = item;
        mediaObject = item.getAllMedia().get(0);
        measuredSize[0] = 0;
        measuredSize[1] = itemHeight;
        int duration = TimeUtils.toMillis(item.getDuration());
        measuredSize[0] = (int) Math.ceil(duration / (stepDuration + 0.0f) * thumbStep);
        setLayoutParams(new FrameLayout.LayoutParams(measuredSize[0], measuredSize[1]));
        invalidate();
    }

    /**
     * 缩放时间间隔发生改变
     */
    public void changeZoom() {
        // Re-read the zoomed step before recomputing the width from it.
        stepDuration = TimeUtils.toMillis(TimelineConstants.stepDuration);
        changeScene(scene);
    }

    public Scene getScene() {
        return scene;
    }

    /**
     * 获取一张已缓存的缩略图，没有则返回占位图
     */
    public Bitmap getThumb() {
        // Same search as the fallback in drawThumbnails, but it scans forward from the first
        // second and returns the cached bitmap without copying.
        if (thumbTimestamps.size() <= 0) {
            return placeholderBitmap;
        }
        Bitmap bitmap = getCachedBitmap(thumbTimestamps.get(thumbTimestamps.size() - 1));
        if (bitmap != null) {
            return bitmap;
        }
        for (int i = 0; i < thumbTimestamps.size(); i++) {
            int timestamp = (i * stepDuration / 1000) * 1000 + 100;
            bitmap = getCachedBitmap(timestamp);
            if(bitmap!=null){
               break;
            }
        }
        if (bitmap == null) {
            bitmap = placeholderBitmap;
        }
        return bitmap;
    }

    public String getTime(int time) {
        return TimeFormatter.format(time, true, true);
    }

    /**
     * Draws background, thumbnails, keyframes and labels in that order so each layer sits on the
     * one before.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The dark background spans the width inside the padding; the thumbnails cover it where
        // frames exist.
        backgroundRect.set(leftPadding, 0, getWidth() - rightPadding, getHeight());
        canvas.drawRoundRect(backgroundRect, 0, 0, backgroundPaint);
        // Re-read each draw so a zoom change shows without waiting for changeZoom.
        stepDuration = TimeUtils.toMillis(TimelineConstants.stepDuration);
        // Nothing else is drawn when drawThumbnails finds no media or no timestamps.
        boolean recycle = drawThumbnails(canvas);
        if (recycle) return;
        // Offer adding a keyframe first; drawKeyframe withdraws it when an existing keyframe is
        // near the playhead.
        if (null != keyframeListener && selected) {
            keyframeListener.drawAdd(true);
        }
        boolean isRecycle = true;//关键帧是否回收
        if (!hideKeyframe && selected && mediaObject != null) {
            //绘制关键帧
            VideoOb videoOb = (VideoOb) this.mediaObject.getTag();
            // Keyframes are shown only for a VideoOb that is not a morph import and has no
            // animation info.
            if (videoOb != null && !videoOb.isImportMorph() && videoOb.getAnimInfo() == null) {
                keyframeRect.set(0, getHeight() / 2f - keyframeHalfHeight, 0, getHeight() / 2f + keyframeHalfHeight);
                List<AnimationGroup> animationGroups = mediaObject.getAnimGroupList();
                if (animationGroups != null && animationGroups.size() > 0) {
                    AnimationGroup animationGroup = animationGroups.get(0);
                    List<AnimationObject> animationObjects = animationGroup.getAnimationObjectList();
                    if (animationObjects != null) {
                        isRecycle = false;
                        // Reset entries before redrawing; the loop starts at 1 and stops before
                        // the last object, because the first sits at time 0 and the last is the
                        // end time.
                        for (KeyframeInfo keyframeInfo : keyframeList) {
                            keyframeInfo.reset();
                        }
                        //第一个关键帧是0不参加排布，倒数第一个也是结束时间不算
                        for (int keyframeIndex = 1; keyframeIndex < animationObjects.size() - 1; keyframeIndex++) {
                            int realKeyFrameTime = TimeUtils.toMillis(animationObjects.get(keyframeIndex).getAtTime());
                            drawKeyframe(canvas, realKeyFrameTime, keyframeIndex);
                        }
                    }
                }
            }
        }
        // When keyframes are not drawn, stale hit areas are dropped.
        if (isRecycle)
            keyframeList.clear();
        // Labels go last so they sit over thumbnails and keyframe markers.
        drawLabels(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Reported size always comes from measuredSize, whatever the parent's measure specs.
        setMeasuredDimension(measuredSize[0], measuredSize[1]);
    }

    public void recycler() {
        // Drops queued redraw messages and nulls the handler so frames finishing later do not
        // invalidate this view.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * 设置回调
     */
    public void setBtnKeyframe(
            NailLineItemListener keyframeListener
    ) {
        this.keyframeListener = keyframeListener;
    }

    public void setEnding(boolean ending) {
        this.ending = ending;
        invalidate();
    }

    /**
     * 是否静音
     *
     * @param muted 画中画主轴轨道是否静音:true 静音，false ，不静音
     */
    public void setMute(boolean muted) {
        // The caller's not-muted still shows as muted when the media's mix factor is 0.
        resetMuteLock(muted);

        if (!muted) {
            muted = (mediaObject.getMixFactor() == 0);
        }

        // Redraw only on a real change.
        if (muted != this.muted) {
            this.muted = muted;
            invalidate();
        }

    }

    public void setNum(int index, int total) {
        // Outer edges of the strip get no padding: first item no left padding, last item no right
        // padding, and a single item neither.
        if (index == 0) {
            leftPadding = 0;
        } else {
            leftPadding = defaultPadding;
        }
        if (index == total - 1) {
            rightPadding = 0;
        } else {
            rightPadding = defaultPadding;
        }
    }

    /**
     * 设置当前位置
     *
     * @return 媒体时长
     */
    public int setPosition(int position, int start) {
        // Stored relative to this item's start, so positions before it are negative.
        this.position = position - start;
        int thumbCount = screenWidth / thumbWidth;
        int sw = thumbCount * stepDuration;
        int startTime = Math.max(this.position - sw, 0);
        int endTime = Math.min(this.position + sw, TimeUtils.toMillis(mediaObject.getDuration()));
        // Redraw only when the same window that drawThumbnails uses overlaps this item.
        if (endTime > startTime) invalidate();
        // Returns the media duration in ms whether or not a redraw was requested.
        return TimeUtils.toMillis(mediaObject.getDuration());
    }

    /**
     * 设置item
     *
     * @param type 场景类型，为0时重置锁定状态
     */
    public void setScene(Scene item, int type) {
        // Stored for resetMuteLock and resetSelectLock; a null scene still resets the measured
        // width to 0.
        sceneType = type;
        measuredSize[0] = 0;
        measuredSize[1] = itemHeight;

        if (item == null)
            return;

        this.scene = item;
        this.mediaObject = item.getAllMedia().get(0);
        // A mix factor of 0 counts as muted.
        muted = (mediaObject.getMixFactor() == 0);

        // New media invalidates the old keys and the fallback bitmap.
        thumbTimestamps.clear();
        cachedThumbBitmap = null;

        // A still image has one key, 100.
        if (TimeUtils.isImage(mediaObject)) {
            thumbTimestamps.add(100);
        } else {
            int intrinsicDuration;
            if (mediaObject.isMotionImage()) {
                // 动态图
                intrinsicDuration = TimeUtils.toMillis(scene.getAllMedia().get(0).getMotionIntrinsicDuration());
            } else {
                // 场景固有时长
                intrinsicDuration = TimeUtils.toMillis(scene.getAllMedia().get(0).getIntrinsicDuration());
            }
            // One key per whole second at +100 ms, plus a key at the middle of a trailing partial
            // second: 3400 ms gives 100, 1100, 2100 and 3400 - 200 = 3200.
            int count = intrinsicDuration / 1000;
            for (int i = 0; i < count; i++) {
                thumbTimestamps.add(i * 1000 + 100);
            }
            int extra = intrinsicDuration % 1000;
            if (extra > 0) {
                thumbTimestamps.add((int) (intrinsicDuration - extra * 0.5));
            }
        }

        int duration = TimeUtils.toMillis(item.getDuration());
        // Width truncates here, unlike the rounded-up value in changeScene.
        measuredSize[0] = (int) (duration / (stepDuration + 0.0f) * thumbStep);
        setLayoutParams(new FrameLayout.LayoutParams(measuredSize[0], measuredSize[1]));
    }

    /**
     * 设置是否选择
     */
    public void setSelect(boolean selected, boolean highlighted) {
        this.selected = selected;
        this.highlighted = highlighted;
        // Select lock is cleared only for scene type 0, before the redraw.
        resetSelectLock();
        invalidate();
    }

    /**
     * 开始加载缩略图
     */
    public void startLoadPicture(int position, int loadStartTime, int itemIndex) {
        // Kept even when nothing is loaded, so downloadThumb recovers keys from the same value the
        // jobs were queued with.
        this.loadStartTime = loadStartTime;
        if (thumbTimestamps.size() <= 0) return;
        // Images need only their single key.
        if (TimeUtils.isImage(this.mediaObject)) {
            int timestamp = thumbTimestamps.get(0);
            loadThumbnail(timestamp, itemIndex);
        } else {
            MediaObject mediaObject = scene.getAllMedia().get(0);
            // Trim points as one-second key indices; 1500 ms gives (1500 - 100) / 1000 = 1, and 0
            // gives 0 because int division truncates toward zero.
            int mTrimIn = (TimeUtils.toMillis(mediaObject.getTrimStart()) - 100) / 1000;
            int mTrimOut = (TimeUtils.toMillis(mediaObject.getTrimEnd()) - 100) / 1000;
            // With no trim end, the last index comes from the duration scaled by speed.
            if (mTrimOut == 0) {
                mTrimOut = ((int) (TimeUtils.toMillis(mediaObject.getDuration()) * mediaObject.getSpeed()) - 100) / 1000;
            }
            // Before the item starts, only the frame at the trim end, or the last key, is loaded.
            if (position < 0 && mTrimOut >= 0) {
                if (mTrimOut < thumbTimestamps.size()) {
                    int timestamp = thumbTimestamps.get(mTrimOut);
                    loadThumbnail(timestamp, itemIndex);
                } else {
                    int timestamp = thumbTimestamps.get(thumbTimestamps.size() - 1);
                    loadThumbnail(timestamp, itemIndex);
                }
            } else {
                // Key index under the playhead: trim-in index plus elapsed seconds times speed;
                // position 10000 at speed 1 from trim-in 0 gives 10.
                int currentIndex = mTrimIn + (int) (position * this.mediaObject.getSpeed() / 1000f);
                // The cast applies to the max, so speed 2.5 gives 2 * NAIL_NUM; slow speeds keep
                // NAIL_NUM.
                int halfNailNum = (int) Math.max(1f, this.mediaObject.getSpeed()) * NAIL_NUM;
                // Window start is half a window before the playhead or two before trim-in,
                // whichever is later, never below 0; 10 - 6 with NAIL_NUM 6 gives 4.
                int start_num = Math.max(Math.max(mTrimIn - 2, currentIndex - halfNailNum), 0);
                // Window end is two past trim-out or one full window past the playhead, whichever
                // is earlier, never below 0.
                int end_num = Math.max(Math.min(mTrimOut + 2, 2 * halfNailNum + currentIndex), 0);
                // Faster media steps over keys by the whole-number speed, so speed 2 loads every
                // other second.
                for (int i = start_num; i < thumbTimestamps.size() && i < end_num; i += (int) Math.max(1f, this.mediaObject.getSpeed())) {
                    int timestamp = thumbTimestamps.get(i);
                    loadThumbnail(timestamp, itemIndex);
                }
            }
        }
    }

}
