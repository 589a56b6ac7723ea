/*
 * Draws one editing-timeline strip of thumbnails for the first media object of a scene, plus
 * optional duration, speed, ending and mute labels. setScene builds the list of per-second cache
 * keys and sizes the view from the scene duration. updateVisibleThumbs then walks a window of
 * those keys around the playback progress and queues a ThumbTask for each key that has no live
 * bitmap and is not marked pending. Each task decodes into a new bitmap, stores it in the shared
 * TaskManager cache and posts a message to a main-looper handler that invalidates the view. onDraw
 * draws whatever is cached for each key, falling back to a remembered frame or the placeholder, so
 * setScene must run before the other calls.
 */
package com.dalrivio.publik.ui.edit;

import android.content.Context;
import android.content.res.Resources;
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
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.vecore.base.http.MD5;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.LogUtil;
import com.vecore.models.MediaObject;
import com.vecore.models.MediaType;
import com.vecore.models.Scene;
import com.dalrivio.publik.R;
import com.dalrivio.publik.model.CacheEntry;
import com.dalrivio.publik.utils.EditorConfig;
import com.dalrivio.publik.utils.UiDimens;
import com.dalrivio.publik.utils.TimeUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

import listeners.PositionProvider;

import thumbnail.ThumbLoader;
import thumbnail.ThumbTask;

import cache.TaskManager;

/**
 * 预览区域内的流水线的单个item
 */

public class ThumbNailLineItem extends View {

    /**
     * 自动加载图片的张数个数
     */
    public static int visibleCount = 6;

    private String tag = ThumbNailLineItem.class.getSimpleName();
    /**
     * 是否静音
     */
    private boolean muted = false;
    /**
     * Measured width and height, filled by setScene and applyScene and returned from onMeasure, so
     * the view measures 0 wide until a scene is set.
     */
    private int[] size = new int[2];
    /**
     * Destination rectangle reused for every tile; top and bottom stay at 0 and thumbHeight, and
     * after drawImage its right edge marks where the last tile ended.
     */
    private RectF clipRect = new RectF();
    /**
     * 是否显示时长
     */
    private boolean showDuration = false;
    private boolean showSpeed = false;
    /**
     * One decimal place for the duration and speed labels, e.g. 2.5s and 1.5x.
     */
    private DecimalFormat formatter = new DecimalFormat("0.0");
    private Scene scene;
    private Rect textBounds = new Rect();
    private RectF bgRect = new RectF();
    /**
     * When set, the ending label replaces the duration label unless showSpeed is also set, and the
     * speed and mute marks are not drawn.
     */
    private boolean ending = false;
    /**
     * 左边缩进偏移量
     */
    private float trimOffset = 0;
    /**
     * First media object of the scene; drawing and every thumbnail request read trim, speed,
     * duration and path from it.
     */
    private MediaObject mediaObject;
    /**
     * 单个缩略图时间
     */
    private int thumbDuration;
    /**
     * 图片真实宽
     */
    private int thumbWidth;
    /**
     * 图片真实高
     */
    private int thumbHeight;
    /**
     * 缺省图
     */
    private Bitmap placeholder;
    private Context context;
    /**
     * Fallback frame that drawImage picks from the cache whenever it is unset or recycled; keys
     * whose bitmap is not cached yet show it instead.
     */
    private Bitmap cachedBitmap;
    private Paint bitmapPaint;
    private Paint timePaint;
    private Paint smallTextPaint;
    private Paint bgPaint;
    /**
     * Counts delayed redraws made while no frame at all is available; setScene and applyScene
     * reset it, and the redraws stop once it reaches maxRetries.
     */
    private int retryCount = 0;
    private final int maxRetries = 10;
    /**
     * Passed through to ThumbLoader.loadThumb on every decode.
     */
    private boolean exMode = false;

    private Bitmap muteIcon;
    private RectF muteRect;
    /**
     * Display width in pixels, used only to size visibleCount and thumbsPerScreen; drawImage
     * shadows the name with the view's own width.
     */
    private final int screenWidth;
    private final ThumbLoader thumbLoader;
    /**
     * May be null; then requests carry a zero limit, the handler redraws at position 0 and
     * drawImage walks every tile.
     */
    private final PositionProvider positionProvider;

    /**
     * 每一个时间戳对应的是一张图
     */
    private ArrayList<Integer> timestamps = new ArrayList<>();
    /**
     * Added to a key to give the time passed to the loader, while the cache key keeps the bare
     * key.
     */
    private int timeOffset = 0;
    /**
     * Subtracted from the provider position to find the first tile to draw, and added to the limit
     * handed to each ThumbTask.
     */
    private int frameOffset;
    /**
     * Whole thumbnails across the display; the division is integer, so a 1080 px display with 100
     * px thumbs gives 10.
     */
    private final int thumbsPerScreen;
    /**
     * Largest change in provider position treated as ordinary scrolling; a bigger jump redraws at
     * once.
     */
    private int scrollThreshold = 20000;
    private int lastPosition = 0;
    /**
     * Added to each whole-second time to form a key, matching the i * 1000 + 100 keys that
     * setScene builds.
     */
    private final int keyBase = 100;
    /**
     * The only message code the handler acts on; senders remove earlier copies first, so a burst
     * of loads collapses into one redraw.
     */
    private final int loadMessage = 100;

    /**
     * Reads thumbnail size and seconds per thumb from UiDimens, so those must be set before
     * construction. visibleCount is static and is overwritten here for every instance: a 1080 px
     * display with 100 px thumbs gives 1080 / 100 / 2 + 2 = 7.
     */
    public ThumbNailLineItem(Context context, @Nullable AttributeSet attrs, ThumbLoader thumbLoader, PositionProvider positionProvider) {
        super(context, attrs);
        this.thumbLoader = thumbLoader;
        this.positionProvider = positionProvider;
        this.screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

        this.context = context;
        thumbDuration = TimeUtils.secondsToMs(UiDimens.scale);

        thumbWidth = UiDimens.itemWidth;
        thumbHeight = UiDimens.itemHeight;

        clipRect.set(0, 0, 0, thumbHeight);
        visibleCount = screenWidth / thumbWidth / 2 + 2;
        thumbsPerScreen = (int) Math.ceil(screenWidth / thumbWidth);

        // The placeholder is scaled uniformly so its width equals thumbWidth, and the decoded
        // source is then recycled.
        Bitmap source = BitmapFactory.decodeResource(getResources(), R.drawable.vepub_placeholder);
        float scale;
        scale = thumbWidth * 1f / source.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        this.placeholder = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, false);
        if (!source.isRecycled()) {
            source.recycle();
        }
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        timePaint = new Paint();
        timePaint.setAntiAlias(true);
        timePaint.setStyle(Paint.Style.FILL);
        timePaint.setTextSize(CoreUtils.dip2px(this.context, 10));
        timePaint.setTextAlign(Paint.Align.CENTER);
        timePaint.setColor(Color.WHITE);

        smallTextPaint = new Paint();
        smallTextPaint.setAntiAlias(true);
        smallTextPaint.setTextSize(CoreUtils.dip2px(this.context, 8));
        smallTextPaint.setTextAlign(Paint.Align.CENTER);
        smallTextPaint.setColor(Color.WHITE);

        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(ContextCompat.getColor(ThumbNailLineItem.this.context, R.color.vepub_bg_audio));


        muteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.vepub_ic_mute_n);
        muteRect = new RectF();
    }

    private void cacheBitmap(Integer key, Bitmap bitmap) {
        TaskManager.getInstance().putBitmap(cacheKey(key), bitmap, true);
    }

    /**
     * Bound to the main looper, so a decode can post here from whatever thread runs it; each load
     * message stores the provider position (0 without a provider) and invalidates.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == loadMessage) {
                int position = 0;
                if (positionProvider != null) position = positionProvider.getPosition();
                updatePosition(position);
            }
        }
    };

    private void updatePosition(int position) {
        lastPosition = position;
        invalidate();
    }

    /**
     * If a live bitmap is already cached, only a redraw is scheduled. Otherwise a pending entry is
     * written before the task is queued, so updateVisibleThumbs does not queue the same key again
     * while it is in flight.
     */
    private void requestThumb(int key) {
        Bitmap fixedOne = getCachedThumb(key);
        if (fixedOne != null && !fixedOne.isRecycled()) {
            scheduleUpdate();
            return;
        }
        // 标记为加载中
        CacheEntry entry = new CacheEntry(null);
        entry.setPending(true);
        TaskManager.getInstance().putEntry(cacheKey(key), entry);

        int thumbTime = timeOffset + key;
        int realFixedTime = TimeUtils.secondsToMs(Math.abs(mediaObject.getTrimStart()));
        // The limit stays 0 unless no trim is set or the key lies inside the trimmed range.
        // Example: trimStart 2 s, trimEnd 8 s and key 5100 give relyTime 3100, and since 5100 <=
        // 8000 the limit is frameOffset + 3100.
        int visibleTimeLimit = 0;
        if (positionProvider != null) {
            int relyTime = key - realFixedTime;
            int timeEndLimit = TimeUtils.secondsToMs(mediaObject.getTrimEnd());

            if (realFixedTime == 0 && timeEndLimit == 0) {
                visibleTimeLimit = frameOffset + relyTime;
            } else if (relyTime >= -2 && realFixedTime >= 0 && key <= timeEndLimit) {
                visibleTimeLimit = frameOffset + relyTime;
            }
        }
        ThumbTask task = new ThumbTask(thumbTime, key, () -> generateThumb(thumbTime, key), visibleTimeLimit);
        thumbLoader.addTask(task);
    }

    /**
     * Draws the tiles into a saved layer and returns true when there is nothing to draw (no media
     * object or no keys), which makes onDraw skip the labels. Each tile is clipped to the 6 px
     * side inset that the strip background also uses.
     */
    private boolean drawImage(Canvas canvas) {
        if (mediaObject == null) {
            Log.e(tag, "drawImage: mMediaObject is null " + this);
            return true;
        }

        if (positionProvider != null) ThumbTask.setCurrentPosition(positionProvider.getPosition());
        int alpha = canvas.saveLayer(0, 0, getWidth(), getHeight(), bitmapPaint, Canvas.ALL_SAVE_FLAG);

        Bitmap cachedOne = null;
        // Fallback choice: the thumb for the last key if it is cached, otherwise the highest-index
        // cached thumb found by scanning back. Keys are rebuilt as index * thumbDuration floored
        // to a second plus keyBase; with thumbDuration 1000, index 3 maps to 3100.
        if (cachedBitmap == null || cachedBitmap.isRecycled()) {
            if (timestamps == null || timestamps.size() == 0)
                return true;
            Bitmap image = getCachedThumb(timestamps.get(timestamps.size() - 1));
            if (image == null) {
                for (int index = timestamps.size() - 1; index >= 0; index--) {
                    int timestamp = floorToSecond(index * thumbDuration) + keyBase;
                    image = getCachedThumb(timestamp);
                    if (image != null) {
                        cachedOne = Bitmap.createBitmap(image);
                        cachedBitmap = cachedOne;
                        break;
                    }
                }
            } else {
                cachedOne = Bitmap.createBitmap(image);
                cachedBitmap = cachedOne;
            }
        } else {
            cachedOne = cachedBitmap;
        }
        Bitmap toDraw = cachedOne;

        // With no frame at all the placeholder is drawn and another draw is posted 800 ms later;
        // retryCount is pre-incremented against maxRetries of 10, so at most nine such redraws
        // happen per scene.
        if (toDraw == null || toDraw.isRecycled()) {
            LogUtil.w(tag, "drawImage: xxxx " + toDraw + " obj:" + this + " mFixedInfo:" + cachedBitmap + " nCount:" + retryCount);
            toDraw = placeholder == null ? toDraw : placeholder;

            if (++retryCount < maxRetries) {
                postInvalidateDelayed(800);
            }
        }
        Bitmap current = null;
        // Width of this view, not the display width held by the field of the same name.
        int screenWidth = getWidth();
        // A still image repeats one bitmap across the strip, shifted left by trimOffset; tiling
        // starts at index -1 so that a negative offset still covers the left edge. Example with
        // thumbWidth 100 and trimOffset 30: tile -1 spans -130..-30 and is skipped; tile 0 spans
        // -30..70 and is cut to 6..70 using source columns 36..100. The tile crossing the right
        // edge sets the index to -100, which ends the loop.
        if (TimeUtils.isImage(mediaObject)) {
            Bitmap realImage = toDraw;
            int imageTimestamp = -1;
            // 图片素材：同一张图平铺，直到铺满右边界
            while (imageTimestamp >= -1) {
                Rect tempRect = new Rect(0, 0, thumbWidth, thumbHeight);
                float left = imageTimestamp * thumbWidth - trimOffset;
                imageTimestamp++;
                float right = imageTimestamp * thumbWidth - trimOffset;

                if (right <= 6) {
                    continue;
                }
                if (left <= 6) {
                    tempRect.left = (int) (thumbWidth - right + 6);
                    left = 6;
                }
                if (left < screenWidth && right >= screenWidth - 6) {
                    tempRect.set(0, 0, (int) (thumbWidth - right + screenWidth - 6), thumbHeight);
                    imageTimestamp = -100;
                    right = screenWidth - 6;
                }
                clipRect.left = left;
                clipRect.right = right;
                if (realImage.isRecycled()) {
                    if (placeholder != null) {
                        canvas.drawBitmap(placeholder, tempRect, clipRect, bitmapPaint);
                        current = placeholder;
                    }
                } else {
                    canvas.drawBitmap(realImage, tempRect, clipRect, bitmapPaint);
                    current = realImage;
                }
            }
        } else {
            // For video, tile i sits at startX + i * thumbWidth, where startX shifts the strip
            // left by the trimmed start counted in tiles at the current speed. Example: trimStart
            // 2 s, thumbDuration 1000, speed 1 and thumbWidth 100 give startX -200, so tile 2
            // begins at x 0.
            int left = TimeUtils.secondsToMs(Math.abs(mediaObject.getTrimStart()));
            int totalDuration = TimeUtils.secondsToMs(mediaObject.getIntrinsicDuration());
            int leftTime = left;
            int startX = -(int) ((leftTime / (thumbDuration + 0.0f) / mediaObject.getSpeed()) * thumbWidth);
            float thumbDurationInSpeed = thumbDuration * mediaObject.getSpeed();
            // Tile count for the whole source: the key count divided by speed and by
            // EditorConfig.thumbScale.
            int imagesum = (int) (timestamps.size() / mediaObject.getSpeed() / EditorConfig.thumbScale);
            int startIndex = 0;
            int endIndex = imagesum;
            if (positionProvider != null) {
                // With a provider only a window is walked. It starts three screens of tiles before
                // the provider position less frameOffset, moved on by the tiles trimmed off the
                // start, and is seven screens long.
                startIndex = (int) (Math.max(0, (positionProvider.getPosition() - frameOffset) / thumbDuration - thumbsPerScreen * 3) + leftTime / thumbDuration / mediaObject.getSpeed());
                endIndex = startIndex + thumbsPerScreen * 7;
            }
            Bitmap image = null;
            int i = startIndex;
            while (true) {
                if (i < 0 || i >= imagesum || i >= endIndex) {
                    break;
                }
                // Tile i shows source time i * thumbDuration * speed, floored to a second plus
                // keyBase to hit a key; tiles more than five thumbs of source time before the trim
                // start are passed over without drawing.
                int imageTimestamp = (int) (i * thumbDurationInSpeed);
                imageTimestamp = floorToSecond(imageTimestamp) + keyBase;
                if (imageTimestamp < leftTime - 5 * thumbDurationInSpeed) {
                    i++;
                    continue;
                }
                // Within the last second of the source the final key is used, which is the
                // mid-remainder key that setScene adds.
                if (totalDuration - imageTimestamp < 1000) {
                    imageTimestamp = timestamps.get(timestamps.size() - 1);
                }
                image = getCachedThumb(imageTimestamp);
                if (image == null) {
                    // A key with no cached bitmap shows the fallback frame.
                    image = toDraw;
                }
                if (image != null) {
                    int mTargetStartInfoX = startX + i * thumbWidth;
                    int mTargetEndInfoX = mTargetStartInfoX + thumbWidth;
                    i++;
                    Rect tempRect = new Rect(0, 0, thumbWidth, thumbHeight);
                    // Tiles that end at or left of x 6 are skipped. The first visible tile loses
                    // its left part, and the tile that crosses width - 6 is cut on the right and
                    // sets i to -1, which ends the loop.
                    if (mTargetEndInfoX >= 6) {
                        float x = mTargetStartInfoX;
                        float y = mTargetEndInfoX;
                        if (mTargetStartInfoX <= 6) {
                            x = 6;
                            tempRect.left = thumbWidth - mTargetEndInfoX + 6;
                        }
                        if (x <= screenWidth && mTargetEndInfoX >= screenWidth - 6) {
                            y = screenWidth - 6;
                            tempRect.right = thumbWidth - mTargetEndInfoX + screenWidth - 6;
                            i = -1;
                        }
                        clipRect.left = x;
                        clipRect.right = y;
                        if (image.isRecycled()) {
                            if (placeholder != null) {
                                canvas.drawBitmap(placeholder, tempRect, clipRect, bitmapPaint);
                                current = placeholder;
                            }
                        } else {
                            canvas.drawBitmap(image, tempRect, clipRect, bitmapPaint);
                            current = image;
                        }
                    }
                } else {
                    i++;
                }
            }
            // Reaching the end of the window without touching the right edge leaves no bitmap for
            // the fill below.
            if (i >= endIndex) {
                current = null;
            }
        }
        // Fills from the last tile's right edge to the view width with the last drawn bitmap,
        // scaled whole into each slot. A remainder narrower than a thumb gets one narrower slot: a
        // width of 250 with thumbWidth 100 gives three slots, the last 50 px wide.
        if (current != null) {
            // 用最后一张图补满右侧剩余区域
            float x = clipRect.right;
            int width = (int) (screenWidth - x);
            int imagesum = width / thumbWidth;
            if (width % thumbWidth != 0) imagesum++;
            for (int i = 0; i < imagesum; i++) {
                RectF targetRect = new RectF(x, clipRect.top, Math.min(x + thumbWidth, screenWidth), clipRect.bottom);
                canvas.drawBitmap(current, null, targetRect, bitmapPaint);
                x = targetRect.right;
            }
        }
        canvas.restoreToCount(alpha);
        return false;
    }

    /**
     * Draws text centred in a rounded box whose vertical centre matches the mute icon's centre, 10
     * px below the top. Returns where the next label starts: startX plus the text width plus 20.
     * The local named left serves as the 10 px vertical padding and as half of that gap, and the
     * box reaches 6 px past the text on each side.
     */
    private float drawLabel(Canvas canvas, float startX, String text, Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        paint.getTextBounds(text, 0, text.length(), textBounds);
        int left = 10;
        float baseline = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
        float y = muteIcon.getHeight() / 2f + 10 + baseline;
        float x = startX + textBounds.width() / 2f;
        float rectLeft = x - (textBounds.width() / 2f + 6);
        float rectRight = x + textBounds.width() / 2f + 6;
        float rectTop = y - baseline - (textBounds.height() / 2f + left);
        float rectBottom = y - baseline + (textBounds.height() / 2f + left);
        bgRect.set(rectLeft, rectTop, rectRight, rectBottom);
        canvas.drawRoundRect(bgRect, 5, 5, bgPaint);
        canvas.drawText(text, x, y, paint);
        return 2 * left + textBounds.width() + startX;
    }

    /**
     * Truncates to whole seconds, e.g. 3750 becomes 3000; negative values move toward zero.
     */
    private int floorToSecond(int timeMs) {
        return (timeMs) / 1000 * 1000;
    }

    private Bitmap getCachedThumb(Integer timestamp) {
        return TaskManager.getInstance().getBitmap(cacheKey(timestamp));
    }

    /**
     * Key is the MD5 of the media path followed by the time, so strips showing the same file share
     * cached thumbnails; mediaObject must be set first.
     */
    private String cacheKey(int timeMs) {
        return MD5.getMD5(mediaObject.getMediaPath() + timeMs);
    }

    /**
     * Body of each ThumbTask. On success the bitmap is cached and one load message replaces any
     * queued one, so the main thread redraws once. On failure the entry is rewritten as not
     * pending with no bitmap, so a later updateVisibleThumbs pass requests it again, and the
     * unused bitmap is recycled.
     */
    private void generateThumb(int thumbTime, int key) {
        Bitmap bitmap = Bitmap.createBitmap(thumbWidth, thumbHeight, Bitmap.Config.ARGB_8888);

        boolean success = thumbLoader.loadThumb(context, thumbTime, bitmap, exMode);
        if (success) {
            cacheBitmap(key, bitmap);
            // 交给主线程处理
            handler.removeMessages(loadMessage);
            handler.sendEmptyMessage(loadMessage);
        } else {
            CacheEntry entry = new CacheEntry(null);
            entry.setPending(false);
            TaskManager.getInstance().putEntry(cacheKey(key), entry);
            bitmap.recycle();
        }
    }

    /**
     * Each call pushes the single load message 150 ms into the future, so steady calls keep
     * delaying the redraw.
     */
    private void scheduleUpdate() {
        handler.removeMessages(loadMessage);
        handler.sendEmptyMessageDelayed(loadMessage, 150);
    }

    /**
     * 设置素材
     */
    public void applyScene(Scene show) {
        // Resizes for a new duration or zoom without rebuilding the key list. The width is rounded
        // up: 2345 ms at 1000 ms per 100 px thumb gives 234.5, which becomes 235, while setScene
        // truncates the same value to 234.
        if (show == null) return;
        retryCount = 0;

        this.scene = show;
        mediaObject = show.getAllMedia().get(0);

        int newWidth = 0;
        int realDuration = TimeUtils.secondsToMs(show.getDuration());
        newWidth = (int) Math.ceil(realDuration / (thumbDuration + 0.0f) * thumbWidth);
        size[0] = newWidth;
        size[1] = thumbHeight;
        setLayoutParams(new FrameLayout.LayoutParams(size[0], size[1]));


        invalidate();
    }

    /**
     * 刷新，改变缩放倍数的时候调用
     */
    public void refresh() {
        // Rereads seconds per thumb before resizing; does nothing more when no scene is set.
        thumbDuration = TimeUtils.secondsToMs(UiDimens.scale);
        applyScene(scene);
    }

    public Scene getScene() {
        return scene;
    }

    public Bitmap getThumb() {
        // Returns the first cached thumbnail in key order, with keys rebuilt from index and
        // thumbDuration, else the placeholder.
        for (int i = 0; i < timestamps.size(); i++) {
            int timestamp = floorToSecond(i * thumbDuration) + keyBase;
            Bitmap thumb = getCachedThumb(timestamp);
            if (thumb != null) return thumb;
        }
        return placeholder;
    }

    public void release() {
        // Drops queued load messages so no redraw arrives afterwards, then recycles the
        // placeholder.
        handler.removeCallbacksAndMessages(null);
        if (placeholder != null) {
            placeholder.recycle();
            placeholder = null;
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The background is inset 6 px on each side, the same inset that drawImage clips tiles to.
        bgRect.set(6, 0, getWidth() - 6, getHeight());
        canvas.drawRoundRect(bgRect, 0, 0, bgPaint);
        // Reread every frame so a zoom change takes effect on the next draw.
        thumbDuration = TimeUtils.secondsToMs(UiDimens.scale);
        boolean nodraw = drawImage(canvas);
        if (nodraw) return;
        float startX = 20;
        // Labels run left to right from x 20: ending or duration, then for a video not marked
        // ending its speed when it differs from 1, then the mute icon. Each starts at the x
        // returned by the one before.
        if (ending && !showSpeed) {
            startX = drawLabel(canvas, startX, context.getString(R.string.edit_menu_ending), smallTextPaint);
        } else {
            if (showDuration)
                startX = drawLabel(canvas, startX, formatter.format(scene.getDuration()) + "s", timePaint);
        }


        if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE && !ending) {
            if (mediaObject.getSpeed() != 1f) {
                startX = drawLabel(canvas, startX, formatter.format(mediaObject.getSpeed()) + "x", timePaint);
            }

            if (muted) {
                muteRect.set(startX, 10, startX + muteIcon.getWidth(), 10 + muteIcon.getHeight());
                canvas.drawBitmap(muteIcon, null, muteRect, null);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the parent's constraints and reports the size computed from the scene.
        setMeasuredDimension(size[0], size[1]);
    }

    public void setLabelFlags(boolean showDuration, boolean showSpeed) {
        this.showDuration = showDuration;
        this.showSpeed = showSpeed;
        invalidate();
    }

    public void setOffsets(int timeOffset, int frameOffset) {
        this.timeOffset = timeOffset;
        this.frameOffset = frameOffset;
    }

    public void updateVisibleThumbs(int progress, int timeOffset, int frameOffset) {
        // A still image needs only its single key. A negative progress requests the key at the
        // trim end, or the last key when the trim end lies past the list.
        if (positionProvider != null) ThumbTask.setCurrentPosition(positionProvider.getPosition());

        setOffsets(timeOffset, frameOffset);
        boolean fixed = TimeUtils.isImage(mediaObject);
        if (fixed) {
            int start = timestamps.get(0);
            requestThumb(start);
            return;
        }

        int realFixedTime = TimeUtils.secondsToMs(mediaObject.getTrimStart());
        // Key indices of the trim bounds: trimStart 3 s and trimEnd 8 s give (3000 - 100) / 1000 =
        // 2 and 7900 / 1000 = 7.
        int timeStartLimit = (realFixedTime - keyBase) / 1000;
        int timeEndLimit = (TimeUtils.secondsToMs(mediaObject.getTrimEnd()) - keyBase) / 1000;
        if (progress < 0) {
            if (timeEndLimit < timestamps.size())
                requestThumb(timestamps.get(timeEndLimit));
            else
                requestThumb(timestamps.get(timestamps.size() - 1));
            return;
        }

        // Fast playback skips keys: the step is the speed truncated to an integer and at least 1,
        // and the half-width of the window grows by the same factor.
        int speed = (int) Math.max(1, mediaObject.getSpeed());
        int limit = visibleCount * speed;
        timeEndLimit += 2;

        // Example with visibleCount 6, speed 1, the bounds above and progress 2000: the centre is
        // 2 + 2 = 4, startIndex is max(0, -2) = 0 and endIndex is min(9, 10) = 9, so indices 0 to
        // 8 are checked.
        int centerSeconds = timeStartLimit + (int) (progress * mediaObject.getSpeed() / 1000f);
        int startIndex = Math.max(timeStartLimit - 2, centerSeconds - limit);
        int endIndex = Math.min(timeEndLimit, centerSeconds + limit);
        startIndex = Math.max(startIndex, 0);
        endIndex = Math.max(endIndex, 0);

        int timestamp;
        CacheEntry cacheEntry;

        boolean skipUpdate = false;
        // A position jump larger than scrollThreshold since the last update redraws at once, and
        // cached keys then skip scheduling the delayed redraw.
        if (positionProvider != null) {
            int flag = positionProvider.getPosition();
            skipUpdate = Math.abs(lastPosition - flag) > scrollThreshold;
            if (skipUpdate) {
                handler.removeMessages(loadMessage);
                updatePosition(flag);
            }
        }

        for (int index = startIndex; index >= 0 && index < timestamps.size(); index += speed) {
            if (index >= endIndex) return;
            timestamp = timestamps.get(index);

            cacheEntry = TaskManager.getInstance().getEntry(cacheKey(timestamp));
            // A key counts as handled when it has a live bitmap or a pending decode; only the rest
            // are requested.
            boolean hasThumb = cacheEntry != null && ((cacheEntry.getBitmap() != null && !cacheEntry.getBitmap().isRecycled()) || cacheEntry.isPending());
            if (hasThumb) {
                if (!skipUpdate) scheduleUpdate();
            } else {
                requestThumb(timestamp);
            }
        }
    }

    public void setEnding(boolean showEnding) {
        this.ending = showEnding;
        invalidate();
    }

    public void setExMode(boolean exMode) {
        this.exMode = exMode;
    }

    public void setImageTrimDistance(float distance) {
        // Keeps the accumulated trim below one thumb width in size, with the sign of the total: 30
        // + 250 gives 80 for 100 px thumbs.
        trimOffset += distance;
        trimOffset = trimOffset % thumbWidth;
    }

    public void setMute(boolean mute) {
        muted = mute;
        invalidate();
    }

    /**
     * 初始化
     */
    public void setScene(Scene snapshot) {
        // Builds one key per whole second of the source at i * 1000 + 100, plus one for any
        // leftover part placed at its middle; a still image gets the single key 100. Example: 5500
        // ms gives 100 through 4100, then 5500 - 250 = 5250. A null scene leaves only the height
        // set.
        size[0] = size[1] = 0;

        size[1] = thumbHeight;
        if (snapshot == null) return;
        retryCount = 0;

        scene = snapshot;
        mediaObject = snapshot.getAllMedia().get(0);


        timestamps.clear();
        boolean fixed = TimeUtils.isImage(mediaObject);
        if (fixed) {
            timestamps.add(100);
        } else {
            int realImageDuration = TimeUtils.secondsToMs(mediaObject.getIntrinsicDuration());
            int imagesum = realImageDuration / 1000;
            for (int i = 0; i < imagesum; i++) {
                timestamps.add(i * 1000 + 100);
            }
            if (realImageDuration % 1000 > 0) {
                timestamps.add(realImageDuration - (int) ((realImageDuration % 1000) * 0.5));
            }
        }


        int realDuration = TimeUtils.secondsToMs(snapshot.getDuration());

        // Truncated here, unlike applyScene, which rounds up.
        size[0] = (int) (realDuration / (thumbDuration + 0.0f) * thumbWidth);
        setLayoutParams(new FrameLayout.LayoutParams(size[0], size[1]));
    }


}
