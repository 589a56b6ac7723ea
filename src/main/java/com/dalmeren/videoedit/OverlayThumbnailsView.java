/*
 * Draws a stack of timeline tracks for video, audio and APNG layers and lets the user select, move
 * and trim them by touch. setLayers builds the LayerItem list (video, then audio, then APNG, which
 * fixes row order), sizes the view and starts thumbnail loading. onDraw paints each row offset
 * from the screen's horizontal center at 1 px per 10,000 us and records the selected row's handle
 * rectangles. onTouchEvent hit-tests those rectangles and the rows, previews handle drags through
 * pixel offsets, and commits trims on ACTION_UP by layer type before reloading thumbnails.
 * updateActiveKeyFrames flags key frames near the playhead so the next draw shows them as active.
 */
package com.dalmeren.videoedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.util.ScreenUtils;

import com.dalmeren.ui.R;
import com.lansosdk.box.LSOAudioLayer;
import com.lansosdk.box.LSOLayer;
import com.valnero.animation.data.ApngObject;
import com.valnero.animation.data.KeyFrame;
import com.valnero.animation.widget.handdraw.StickerRangeInfo;

import layers.ApngLayerItem;
import layers.AudioLayerConfig;
import layers.AudioLayerItem;
import layers.KeyFrameStore;
import layer.LayerItem;
import layer.LayerItem2;
import layer.LayerSelectListener;
import layers.LsoLayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Row i spans y from 110*i to 110*i+100, and x is measured from half the screen width, so time
 * zero lines up with the screen center.
 */
public class OverlayThumbnailsView extends View {

    /**
     * Tracks in row order; a position in this list is both the row number and the value held by
     * selectedIndex.
     */
    private ArrayList<LayerItem> items = new ArrayList<>();
    /**
     * -1 means no selection; the draw, touch and getter paths check it before indexing items.
     */
    private int selectedIndex = -1;

    /**
     * Cut range of the selected item, captured when a handle is pressed; ACTION_UP computes the
     * trim from these snapshots rather than from values changed mid-drag.
     */
    private long rangeStart;
    private long rangeEnd;
    /**
     * ACTION_DOWN sets at most one of trimmingLeft, trimmingRight and moving, and ACTION_UP clears
     * all three.
     */
    private boolean trimmingLeft;
    private boolean trimmingRight;
    private boolean moving;
    /**
     * View-local x at ACTION_DOWN; move and up events compute the total delta from it, not an
     * incremental one.
     */
    private float touchDownX;
    /**
     * Pixel shifts applied to the selection frame and handles while dragging, so a trim is only
     * previewed until ACTION_UP commits it.
     */
    private float leftHandleOffset = 0;
    private float rightHandleOffset = 0;
    private Paint selectionPaint;
    private Paint trackPaint;
    private Paint textPaint;
    private Paint dimPaint;
    private Paint labelPaint;
    /**
     * Set by onDraw and read by the hit tests, so handle hits follow the most recent draw; null
     * when nothing is selected.
     */
    private RectF leftHandleRect;
    private RectF rightHandleRect;
    /**
     * Layer start time in microseconds when a move began.
     */
    private long dragOriginalOffset;
    private Bitmap leftHandleBitmap;
    private Bitmap rightHandleBitmap;
    /**
     * Layer duration in microseconds when a handle drag began.
     */
    private long dragOriginalDuration;
    /**
     * APNG preview bitmaps keyed by sticker id, filled lazily in onDraw so getBitmap runs at most
     * once per successful id.
     */
    private HashMap<String, Bitmap> bitmapCache;
    private LayerSelectListener layerSelectListener;
    /**
     * Row touched on ACTION_DOWN, applied on ACTION_UP; index -1 clears the selection.
     */
    private PendingSelection pendingSelection;

    /**
     * Key frame marker icons: the in icon marks active frames, the out icon the rest.
     */
    private Bitmap keyFrameInBitmap;
    private Bitmap keyFrameOutBitmap;

    public OverlayThumbnailsView(Context context) {
        super(context);
        initResources();
    }


    /**
     * Called by every constructor; decodes the handle and key frame icons once and sets up the
     * paints onDraw uses.
     */
    private void initResources() {
        bitmapCache = new HashMap<>();
        leftHandleBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.hand_draw_choose_left_ico);
        rightHandleBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.hand_draw_choose_right_ico);

        selectionPaint = new Paint();
        selectionPaint.setColor(Color.parseColor("#FD4274"));
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setStrokeWidth(4);

        trackPaint = new Paint();
        trackPaint.setStyle(Paint.Style.FILL);
        trackPaint.setColor(Color.parseColor("#999999"));
        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.parseColor("#FFFFFF"));
        textPaint.setTextSize(30);

        // Low-alpha black drawn over unselected rows.
        dimPaint = new Paint();
        dimPaint.setColor(Color.parseColor("#2F000000"));

        labelPaint = new Paint();
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setColor(Color.parseColor("#A5A552"));

        keyFrameInBitmap = BitmapFactory.decodeResource(getContext().getResources(),
                R.drawable.icon_in_key_frame);

        keyFrameOutBitmap = BitmapFactory.decodeResource(getContext().getResources(),
                R.drawable.icon_out_key_frame);
    }


    /**
     * Returns null for an empty list or an out-of-range index, including the -1 no-selection
     * state.
     */
    public LayerItem2 getSelectedLayer() {
        if (items == null || items.isEmpty() || selectedIndex < 0 || selectedIndex >= items.size())
            return null;
        return items.get(selectedIndex).getLayer();
    }

    /**
     * Holds the row hit on ACTION_DOWN so the selection changes only when the finger lifts; a drag
     * that starts on an unselected row moves nothing.
     */
    public static class PendingSelection {
        private int index;

        public PendingSelection(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }

    /**
     * Returns the first row whose 100 px band contains y and whose horizontal extent contains x,
     * or -1; the 10 px gaps between rows never hit.
     */
    private int indexAt(float x, float y) {


        // Shifts x into the same center-based coordinates onDraw adds back for the selection
        // frame.
        float x2 = x - ScreenUtils.getScreenWidth(getContext()) / 2;

        for (int i = 0; i < items.size(); i++) {
            LayerItem e = items.get(i);
            float startTop = 110 * i;
            if (x2 >= e.getStartX() && x2 <= e.getEndX() && y >= startTop && y <= startTop + 100) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Truncating division: 2,500,000 us gives 250 px, and anything under 10,000 us gives 0 px; one
     * second is one 100 px thumbnail tile.
     */
    private int timeToPixels(long timeUs) {
        // 1 px = 10000 us
        return (int) (timeUs / 10000);
    }

    /**
     * Inverse of timeToPixels: a 50 px drag becomes 500,000 us.
     */
    private long pixelsToTime(int pixels) {
        return pixels * 10_000;
    }

    /**
     * Clears only the index; the handle rectangles are dropped on the next draw.
     */
    public void clearSelection() {
        selectedIndex = -1;
        postInvalidate();
    }

    /**
     * True when the touch is on either handle or on the selected row itself.
     */
    public boolean isTouchingSelection(float x, float y) {
        boolean hitHandle = hitLeftHandle(x, y) || hitRightHandle(x, y);
        if (hitHandle) {
            return true;
        }
        int hitIndex = indexAt(x, y);
        return hitIndex >= 0 && hitIndex == selectedIndex;
    }

    /**
     * 异步加载所有轨道的帧缩略图。
     * 每条轨道独立加载，任意一条加载完成后触发一次重绘。
     */
    public void startThumbnailLoading() {
        // Items flagged to skip thumbnails are left out; a loader for an item that is already
        // loading returns without starting another.
        for (int i = 0; i < items.size(); i++) {
            LayerItem e = items.get(i);
            if (e.getLayer().isThumbnailSkipped()) {
                continue;
            }
            ThumbnailLoader loader = new ThumbnailLoader(e, new ThumbnailLoader.OnCompleteListener() {
                @Override
                public void onComplete() {
                    OverlayThumbnailsView.this.postInvalidate();
                }
            });
            loader.load();
        }
    }


    /**
     * Inclusive bounds test against the rectangle from the last draw; false when no handle is
     * drawn.
     */
    private boolean hitLeftHandle(float x, float y) {
        if (leftHandleRect == null) {
            return false;
        }
        return x >= leftHandleRect.left && x <= leftHandleRect.right &&
                y >= leftHandleRect.top && y <= leftHandleRect.bottom;
    }

    private boolean hitRightHandle(float x, float y) {
        if (rightHandleRect == null) {
            return false;
        }
        return x >= rightHandleRect.left && x <= rightHandleRect.right &&
                y >= rightHandleRect.top && y <= rightHandleRect.bottom;
    }

    /**
     * 计算视图高度
     */
    private float getMaxHeight() {
        // Rows are 100 px with a 10 px gap between neighbours, so three tracks need 3*100 + 2*10 =
        // 320 px.
        return (items.size() * 100) + (items.size() - 1) * 10;
    }


    /**
     * Type code of the selected layer, or -1 when no valid item or layer is selected; passed to
     * the selection listener.
     */
    private int getSelectedLayerType() {
        if (items != null && !items.isEmpty() && selectedIndex >= 0 && selectedIndex <= items.size() - 1) {
            LayerItem e = items.get(selectedIndex);
            if (e == null) {
                return -1;
            }
            LayerItem2 f = e.getLayer();
            if (f == null) {
                return -1;
            }
            return f.getType();
        }
        return -1;
    }


    /**
     * Replaces all tracks and resets the selection before rebuilding.
     */
    public void setLayers(List<LSOLayer> layers, List<LSOAudioLayer> audioLayers, ArrayList<ApngObject> apnLayerObjects) {
        selectedIndex = -1;
        items.clear();
        if (layers != null) {
            for (int i = 0; i < layers.size(); i++) {
                LayerItem e = new LayerItem(new LsoLayer(layers.get(i)));
                items.add(e);
                // Video layers start loading thumbnails as soon as they are wrapped, without the
                // skip check that startThumbnailLoading applies.
                new ThumbnailLoader(e, new ThumbnailLoader.OnCompleteListener() {
                    @Override
                    public void onComplete() {
                        OverlayThumbnailsView.this.postInvalidate();
                    }
                }).load();
            }
        }

        if (audioLayers != null) {
            for (int i = 0; i < audioLayers.size(); i++) {
                LayerItem lItem = new LayerItem(new AudioLayerItem(audioLayers.get(i)));
                items.add(lItem);
            }
        }

        if (apnLayerObjects != null) {
            for (int i = 0; i < apnLayerObjects.size(); i++) {
                LayerItem lItem = new LayerItem(new ApngLayerItem(apnLayerObjects.get(i)));
                items.add(lItem);
                // If several APNG objects are flagged selected, the last one wins.
                if (apnLayerObjects.get(i).isSelected())
                    selectedIndex = items.size() - 1;
            }
        }

        // The cast requires the parent to be a LinearLayout; height becomes the stacked row
        // height, or 0 to collapse when there are no tracks.
        ViewGroup.LayoutParams lp = getLayoutParams();
        LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) lp;
        if (items.size() > 0) {
            ll.height = (int) getMaxHeight();
        } else {
            ll.height = 0;
        }
        setLayoutParams(ll);
        postInvalidate();
    }

    public void refresh() {
        postInvalidate();
    }

    /**
     * usPosition is a composition time; subtracting the layer's start gives the layer-local time
     * that key frames are stored in.
     */
    public void updateActiveKeyFrames(long usPosition) {
        if (selectedIndex >= 0 && selectedIndex < items.size()) {
            ArrayList<KeyFrame> keyFrames = null;

            LayerItem2 lItem = items.get(selectedIndex).getLayer();
            long removeStart = 0;
            if (lItem instanceof LsoLayer) {
                LSOLayer layer = ((LsoLayer) lItem).getLsoLayer();
                keyFrames = KeyFrameStore.getKeyFrames(layer);
                removeStart = layer.getStartTimeOfComp();
            } else if (lItem instanceof ApngLayerItem) {
                ApngObject apngObject = ((ApngLayerItem) lItem).getApngObject();
                keyFrames = apngObject.getKeyFrames();
                // The APNG begin time is multiplied by 1000 to match the microsecond key frame
                // times.
                removeStart = apngObject.getApngPos().getBeginTime() * 1000L;
            }
            usPosition = usPosition - removeStart;
            if (keyFrames != null && !keyFrames.isEmpty()) {
                for (int i = 0; i < keyFrames.size(); i++) {
                    // Active means strictly within 250,000 us: with the layer starting at
                    // 2,000,000 and position 3,100,000, local time 1,100,000 activates a frame at
                    // 1,000,000 but not one at 1,400,000.
                    if (usPosition > keyFrames.get(i).getTUs() - 250000 && usPosition < keyFrames.get(i).getTUs() + 250000) {
                        keyFrames.get(i).setActive(true);
                    } else {
                        keyFrames.get(i).setActive(false);
                    }
                }
                // Video layer key frames are written back through KeyFrameStore; APNG frames have
                // setActive called on the objects in the list the ApngObject returned.
                if (lItem instanceof LsoLayer) {
                    KeyFrameStore.saveKeyFrames(((LsoLayer) lItem).getLsoLayer(), keyFrames);
                }
                // Redraws only when there were key frames to update.
                postInvalidate();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Clearing the handle rectangles keeps touches from hitting handles of tracks that are
        // gone.
        if (items == null || items.isEmpty()) {
            leftHandleRect = null;
            rightHandleRect = null;
            return;
        }

        // Time zero is placed at the center of the screen width, not of the view.
        float startX = ScreenUtils.getScreenWidth(getContext()) / 2;
        int viewWidth = getWidth();

        float startTop = 0;

        canvas.save();
        canvas.translate(startX, 0);

        // 绘制轨道
        for (int i = 0; i < items.size(); i++) {
            // Per-row save and restore keep the row translation and clip from leaking into the
            // next row.
            canvas.save();

            float left = timeToPixels(items.get(i).getStartTime());
            float width = timeToPixels(items.get(i).getDuration());

            // left 是时间偏移，width 是持续时间（像素单位）

            canvas.translate(left, startTop + 110 * i);

            // 设置裁剪区域为圆角矩形（背景、帧缩略图、覆盖层均不超出视图边界）
            Path clipPath = new Path();
            RectF clipRect = new RectF(0, 0, width, 100);
            clipPath.addRoundRect(clipRect, 10, 10, Path.Direction.CW);
            canvas.clipPath(clipPath);

            // From here drawing is row-local, from 0 to width horizontally and 0 to 100
            // vertically.
            if (items.get(i).getLayer() instanceof LsoLayer) {
                // One tile per started 100 px: width 250 gives ceil(2.5) = 3 tiles, the last
                // clipped to 50 px.
                int positionCount = (int) Math.ceil(1f * width / 100);
                ArrayList<Bitmap> temps = items.get(i).getThumbnails();
                for (int j = 0; j < positionCount; j++) {
                    Bitmap temp;
                    // With fewer thumbnails than tiles, the last thumbnail fills the remaining
                    // tiles; with none, the tiles stay empty.
                    if (j < temps.size()) {
                        temp = temps.get(j);
                    } else if (temps.size() > 0) {
                        temp = temps.get(temps.size() - 1);
                    } else {
                        temp = null;
                    }
                    // 绘制帧缩略图
                    if (temp != null) {
                        canvas.save();
                        canvas.translate(j * 100, 0);
                        // Center-crops the largest square: a 160x90 frame gives a 90 px square
                        // starting at x 35, scaled onto the 100x100 tile.
                        int bitmapSize = temp.getWidth() < temp.getHeight() ? temp.getWidth() : temp.getHeight();
                        int srcLeft = (temp.getWidth() - bitmapSize) / 2;
                        int scrTop = (temp.getHeight() - bitmapSize) / 2;
                        Rect scrRect = new Rect(srcLeft, scrTop, srcLeft + bitmapSize, scrTop + bitmapSize);
                        RectF dstRect = new RectF(0, 0, 100, 100);

                        canvas.drawBitmap(temp, scrRect, dstRect, null);
                        canvas.restore();
                    }
                }

                // 如果这是视频特效层，覆盖纯色背景并绘制特效名称
                if (((LsoLayer) items.get(i).getLayer()).getLsoLayer().isVideoEffectLayer()) {
                    RectF labelRect = new RectF(0, 0, width, 100);
                    canvas.drawRect(labelRect, labelPaint);
                    Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
                    // (bottom + top) / 2 is the text's vertical middle relative to its baseline,
                    // so subtracting it from 50 centers the text in the row.
                    int round = (fm.bottom + fm.top) / 2;
                    float baseline = 50 - round;
                    String name = KeyFrameStore.getName(((LsoLayer) items.get(i).getLayer()).getLsoLayer());
                    if (TextUtils.isEmpty(name)) {
                        // Fallback label when the store has no name.
                        name = "特效";
                    }
                    canvas.drawText(name, 10, baseline, textPaint);
                }
            } else if (items.get(i).getLayer() instanceof AudioLayerItem) {
                // Audio rows show a plain gray bar with the audio layer's name.
                canvas.drawRect(new RectF(0, 0, width, 100), trackPaint);
                Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
                int round = (fm.bottom + fm.top) / 2;
                float baseline = 50 - round;
                canvas.drawText(AudioLayerConfig.getAudioLayerName(((AudioLayerItem) items.get(i).getLayer()).getAudioLayer()), 10, baseline, textPaint);
            } else if (items.get(i).getLayer() instanceof ApngLayerItem) {
                canvas.drawRect(new RectF(0, 0, width, 100), trackPaint);

                Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
                int round = (fm.bottom + fm.top) / 2;

                ApngObject apngObject = ((ApngLayerItem) items.get(i).getLayer()).getApngObject();
                StickerRangeInfo stickerRangeInfo = apngObject.getApngPos();
                // A cache hit skips getBitmap(50); a null result is not cached, so it is tried
                // again on the next draw.
                Bitmap temp = bitmapCache.get(stickerRangeInfo.getId());
                if (temp == null) {
                    temp = stickerRangeInfo.getBitmap(50);
                    if (temp != null) {
                        bitmapCache.put(stickerRangeInfo.getId(), temp);
                    }
                }
                if (temp != null) {
                    Rect scrRect = new Rect(0, 0, temp.getWidth(), temp.getHeight());

                    float targetHeight = clipRect.height();
                    float targetWidth = clipRect.width();
                    // Scales the sticker to the full 100 px row height keeping its aspect ratio: a
                    // 200x100 bitmap is drawn 200 px wide, 5 px in from the row's left.
                    targetWidth = (targetHeight * temp.getWidth()) / temp.getHeight();

                    RectF dstRect = new RectF(clipRect.left + 5, clipRect.height() / 2f - targetHeight / 2, clipRect.left + 5 + targetWidth, clipRect.height() / 2f + targetHeight / 2);
                    canvas.drawBitmap(temp, scrRect, dstRect, null);
                }
            }

            // 没选中的轨道半透明覆盖
            if (i != selectedIndex) {
                canvas.drawRoundRect(new RectF(0, 0, width, 100), 10, 10, dimPaint);
            }

            // 绘制关键帧标记（仅选中轨道）
            if (i == selectedIndex) {
                LayerItem2 lItem = items.get(i).getLayer();
                ArrayList<KeyFrame> keyFrames = null;
                if (lItem instanceof LsoLayer) {
                    keyFrames = KeyFrameStore.getKeyFrames(((LsoLayer) lItem).getLsoLayer());
                } else if (lItem instanceof ApngLayerItem) {
                    keyFrames = ((ApngLayerItem) lItem).getApngObject().getKeyFrames();
                }
                if (keyFrames != null && !keyFrames.isEmpty()) {
                    for (int j = 0; j < keyFrames.size(); j++) {
                        Bitmap temp = null;
                        if (keyFrames.get(j).isActive()) {
                            temp = keyFrameInBitmap;
                        } else {
                            temp = keyFrameOutBitmap;
                        }
                        // Key frame times are layer-local, so the marker x is measured from the
                        // row's left edge.
                        float dstCenterX = timeToPixels(keyFrames.get(j).getTUs());
                        Rect scrRect = new Rect(0, 0, temp.getWidth(), temp.getHeight());
                        float verticalCenter = 100f / 2;
                        // Markers are two-thirds of the row height (about 66.7 px), with width
                        // from the icon's aspect ratio, centered on the key frame time.
                        float targetWidth = (temp.getWidth() * 66.666666666f / temp.getHeight());
                        RectF dstRect = new RectF(dstCenterX - targetWidth / 2, verticalCenter - 66.666666666f / 2f, dstCenterX + targetWidth / 2, verticalCenter + 66.666666666f / 2f);
                        canvas.drawBitmap(temp, scrRect, dstRect, null);
                    }
                }
            }

            canvas.restore();
        }

        // Back in view coordinates, so the selection frame adds startX itself.
        canvas.restore();

        // 绘制选中轨道的裁剪框（左右拖拽手柄）
        if (selectedIndex >= 0) {
            float oStart = items.get(selectedIndex).getStartX();
            float oEnd = items.get(selectedIndex).getEndX();
            // Top and bottom are inset by 2 px, half the 4 px stroke, so the outline stays inside
            // the row.
            float vTop = selectedIndex * 110;
            float vBot = vTop + 100;

            // Handle offsets shift the frame edges while dragging, previewing a trim before
            // ACTION_UP applies it.
            float visualLeft = oStart + startX + leftHandleOffset;
            float visualRight = oEnd + startX + rightHandleOffset;

            // 选中框（粉色描边）
            canvas.drawRect(visualLeft, vTop + 2, visualRight, vBot - 2, selectionPaint);

            // 左右拖拽手柄图标
            Rect lSrcRect = new Rect(0, 0, leftHandleBitmap.getWidth(), leftHandleBitmap.getHeight());
            // Icons are scaled to the 100 px row height; the integer division truncates, so a
            // 30x80 icon gives 37 px.
            float handleDstWidth = (leftHandleBitmap.getWidth() * 100) / leftHandleBitmap.getHeight();

            // The left handle sits just outside the frame's left edge and the right handle just
            // outside its right edge; both rectangles are kept for hit testing in onTouchEvent.
            leftHandleRect = new RectF(oStart + startX + leftHandleOffset - handleDstWidth, vTop,
                    oStart + startX + leftHandleOffset, vBot);
            canvas.drawBitmap(leftHandleBitmap, lSrcRect, leftHandleRect, null);

            rightHandleRect = new RectF(oEnd + startX + rightHandleOffset, vTop,
                    oEnd + startX + rightHandleOffset + handleDstWidth, vBot);
            canvas.drawBitmap(rightHandleBitmap, lSrcRect, rightHandleRect, null);
        } else {
            leftHandleRect = null;
            rightHandleRect = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int[] location = new int[2];
        // Raw screen coordinates minus the view's on-screen location give view-local values
        // matching the rectangles onDraw stored.
        getLocationOnScreen(location);
        float x = event.getRawX() - location[0];
        float y = event.getRawY() - location[1];
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts from clean state, discarding the previous gesture's offsets
                // and flags.
                touchDownX = x;
                leftHandleOffset = 0;
                rightHandleOffset = 0;
                trimmingLeft = false;
                trimmingRight = false;
                moving = false;
                pendingSelection = null;
                // Handle rectangles exist only while a row is selected, so selectedIndex is valid
                // in both handle branches; the left handle is tested first and wins where they
                // overlap.
                if ((trimmingLeft = hitLeftHandle(x, y))) {
                    rangeStart = items.get(selectedIndex).getRangeStart();
                    rangeEnd = items.get(selectedIndex).getRangeEnd();
                    dragOriginalDuration = items.get(selectedIndex).getLayer().getDuration();
                    return true;
                }
                if ((trimmingRight = hitRightHandle(x, y))) {
                    rangeStart = items.get(selectedIndex).getRangeStart();
                    rangeEnd = items.get(selectedIndex).getRangeEnd();
                    dragOriginalDuration = items.get(selectedIndex).getLayer().getDuration();
                    return true;
                }

                // Touching the selected row starts a move; anything else, including empty space at
                // index -1, becomes a pending selection. Returning true keeps the gesture's later
                // events coming here.
                int hitIndex = indexAt(x, y);
                if (hitIndex >= 0 && hitIndex == selectedIndex) {
                    moving = true;
                    dragOriginalOffset = items.get(selectedIndex).getLayer().getStartTime();
                    return true;
                } else {
                    pendingSelection = new PendingSelection(hitIndex);
                    return true;
                }

            case MotionEvent.ACTION_MOVE:
                // Measured from the down position, so each move replaces the previous preview
                // instead of adding to it.
                float totalDeltaX = x - touchDownX;
                if (trimmingLeft) {
                    leftHandleOffset = totalDeltaX;
                } else if (trimmingRight) {
                    rightHandleOffset = totalDeltaX;
                } else if (moving) {
                    // Applied live: a 50 px drag right adds 500,000 us to the start captured at
                    // down, and the result is clamped at 0.
                    long deltaMs = pixelsToTime((int) totalDeltaX);
                    long newStartTime = dragOriginalOffset + deltaMs;
                    if (newStartTime < 0) newStartTime = 0;
                    items.get(selectedIndex).getLayer().setStartTime(newStartTime);
                }
                postInvalidate();
                break;

            case MotionEvent.ACTION_UP:
                // Converted the same way as moves: 30 px is 300,000 us.
                float finalDelta = x - touchDownX;
                long deltaMsFinal = pixelsToTime((int) finalDelta);

                // 选择状态变更后通知
                if (pendingSelection != null) {
                    selectedIndex = pendingSelection.getIndex();
                    if (layerSelectListener != null) {
                        layerSelectListener.onLayerSelectChanged(selectedIndex, getSelectedLayerType());
                    }
                    pendingSelection = null;
                }

                if (trimmingLeft) {
                    // Types 0 and 2 move the cut start within [0, rangeEnd] and shorten duration
                    // by the same amount: range 1,000,000 to 5,000,000, duration 4,000,000 and
                    // delta 300,000 give start 1,300,000 and duration 3,700,000.
                    if (items.get(selectedIndex).getLayer().getType() == 0) {
                        long newStart = rangeStart + deltaMsFinal;
                        if (newStart < 0) newStart = 0;

                        if (newStart > rangeEnd) {
                            newStart = rangeEnd;
                        }
                        items.get(selectedIndex).getLayer().setCutRange(newStart, rangeEnd);
                        long newDurationMs = dragOriginalDuration - (newStart - rangeStart);
                        items.get(selectedIndex).getLayer().setDuration(newDurationMs);
                    } else if (items.get(selectedIndex).getLayer().getType() == 1 ||
                            items.get(selectedIndex).getLayer().getType() == 3) {
                        // Types 1 and 3 move the timeline start and change duration so the right
                        // edge stays fixed, with a 100,000 us minimum; below it the start is set
                        // 100,000 us before the original end.
                        long originRangeStatr = items.get(selectedIndex).getLayer().getStartTime();
                        long newDurationMs = dragOriginalDuration - deltaMsFinal;
                        if (newDurationMs < 100_000) {
                            items.get(selectedIndex).getLayer().setDuration(100_000);
                            items.get(selectedIndex).getLayer().setStartTime(originRangeStatr + dragOriginalDuration - 100_000);
                        } else {
                            // Dragging left past time 0 is clamped: start 200,000, duration
                            // 1,000,000 and delta -500,000 become delta -200,000, so start 0 and
                            // duration 1,200,000.
                            if (originRangeStatr + deltaMsFinal < 0) {
                                deltaMsFinal = -originRangeStatr;
                            }
                            newDurationMs = dragOriginalDuration - deltaMsFinal;
                            items.get(selectedIndex).getLayer().setDuration(newDurationMs);
                            items.get(selectedIndex).getLayer().setStartTime(originRangeStatr + deltaMsFinal);
                        }
                    } else if (items.get(selectedIndex).getLayer().getType() == 4) {
                        // Type 4 keeps the end at rangeEnd with the same minimum: duration
                        // 2,000,000 and delta 500,000 give duration 1,500,000 starting at rangeEnd
                        // minus 1,500,000.
                        if (dragOriginalDuration - deltaMsFinal < 100_000) {
                            items.get(selectedIndex).getLayer().setDuration(100_000);
                            items.get(selectedIndex).getLayer().setStartTime(rangeEnd - 100_000);
                        } else {
                            items.get(selectedIndex).getLayer().setDuration(dragOriginalDuration - deltaMsFinal);
                            items.get(selectedIndex).getLayer().setStartTime(rangeEnd - (dragOriginalDuration - deltaMsFinal));
                        }
                    } else if (items.get(selectedIndex).getLayer().getType() == 2) {
                        long newStart = rangeStart + deltaMsFinal;
                        if (newStart < 0) newStart = 0;

                        if (newStart > rangeEnd) {
                            newStart = rangeEnd;
                        }
                        items.get(selectedIndex).getLayer().setCutRange(newStart, rangeEnd);
                        long newDurationMs = dragOriginalDuration - (newStart - rangeStart);
                        items.get(selectedIndex).getLayer().setDuration(newDurationMs);
                    }
                } else if (trimmingRight) {
                    // Types 0 and 2 move the cut end, capped at the layer's original duration and
                    // never before rangeStart, and change duration by the same shift.
                    if (items.get(selectedIndex).getLayer().getType() == 0) {
                        long newEnd = rangeEnd + deltaMsFinal;
                        if (newEnd > items.get(selectedIndex).getLayer().getOriginalDuration()) {
                            newEnd = items.get(selectedIndex).getLayer().getOriginalDuration();
                        }

                        if (newEnd < rangeStart)
                            newEnd = rangeStart;
                        items.get(selectedIndex).getLayer().setCutRange(rangeStart, newEnd);
                        long newDurationMs = dragOriginalDuration + (newEnd - rangeEnd);
                        items.get(selectedIndex).getLayer().setDuration(newDurationMs);
                    } else if (items.get(selectedIndex).getLayer().getType() == 1 ||
                            items.get(selectedIndex).getLayer().getType() == 3) {
                        // Types 1 and 3 change only duration, never below 100,000 us; the start
                        // time is left as it was.
                        long newDurationMs = dragOriginalDuration + deltaMsFinal;
                        if (newDurationMs < 100_000) {
                            items.get(selectedIndex).getLayer().setDuration(100_000);
                        } else {
                            items.get(selectedIndex).getLayer().setDuration(dragOriginalDuration + deltaMsFinal);
                        }
                    } else if (items.get(selectedIndex).getLayer().getType() == 4) {
                        // Type 4 changes duration with the same minimum and sets the start to
                        // rangeStart.
                        if (dragOriginalDuration + deltaMsFinal < 100_000) {
                            items.get(selectedIndex).getLayer().setDuration(100_000);
                            items.get(selectedIndex).getLayer().setStartTime(rangeStart);
                        } else {
                            items.get(selectedIndex).getLayer().setDuration(dragOriginalDuration + deltaMsFinal);
                            items.get(selectedIndex).getLayer().setStartTime(rangeStart);
                        }
                    } else if (items.get(selectedIndex).getLayer().getType() == 2) {
                        long newEnd = rangeEnd + deltaMsFinal;
                        if (newEnd > items.get(selectedIndex).getLayer().getOriginalDuration()) {
                            newEnd = items.get(selectedIndex).getLayer().getOriginalDuration();
                        }

                        if (newEnd < rangeStart)
                            newEnd = rangeStart;
                        items.get(selectedIndex).getLayer().setCutRange(rangeStart, newEnd);
                        long newDurationMs = dragOriginalDuration + (newEnd - rangeEnd);
                        items.get(selectedIndex).getLayer().setDuration(newDurationMs);
                    }
                }
                // Thumbnails are requested again for every non-skipped track after each gesture,
                // so trimmed video rows can pick up new frames.
                startThumbnailLoading();
                // Flags and offsets are cleared only after the trim code has read them.
                trimmingLeft = false;
                trimmingRight = false;
                moving = false;
                leftHandleOffset = 0;
                rightHandleOffset = 0;
                postInvalidate();
                break;
        }
        // ACTION_DOWN always returns true above; other actions end here with the default handling
        // result.
        return super.onTouchEvent(event);
    }


    /**
     * Called on ACTION_UP whenever a pending selection is applied, with the index and
     * getSelectedLayerType.
     */
    public void setLayerSelectChangeListener(LayerSelectListener layerSelectListener) {
        this.layerSelectListener = layerSelectListener;
    }

    /**
     * Inflation constructor; like the other two it runs initResources.
     */
    public OverlayThumbnailsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initResources();
    }

    public OverlayThumbnailsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initResources();
    }

}
