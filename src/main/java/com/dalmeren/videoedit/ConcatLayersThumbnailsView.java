/*
 * Draws a timeline of layers at 10000 µs per pixel, with time zero half a screen width from the
 * left edge. Each layer is a row of square thumbnails clipped to a rounded rectangle. A tap picks
 * the layer under the finger and reports it to the listener; the selected layer gets a border, two
 * handle bitmaps and its key frame icons. onDraw records the handle rectangles that touch handling
 * tests against. Dragging a handle only moves the drawn border; on release the distance becomes a
 * trim or duration change, thumbnails reload and the view width is reset from the total duration.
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
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.util.ScreenUtils;

import com.dalmeren.ui.R;
import com.lansosdk.box.LSOLayer;
import com.valnero.animation.data.KeyFrame;

import layers.ApngLayerItem;
import layers.KeyFrameStore;
import layer.LayerItem;
import layer.LayerItem2;
import layer.LayerSelectListener;
import layers.LsoLayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConcatLayersThumbnailsView extends View{

    /**
     * Side length in pixels of each square thumbnail, and the step between consecutive thumbnails
     * of a layer.
     */
    private final int thumbnailWidth = 120;

    private Bitmap leftHandle;
    private Bitmap rightHandle;

    private Bitmap inKeyFrameIcon;
    private Bitmap outKeyFrameIcon;

    private Paint selectPaint;
    private Paint maskPaint;

    /**
     * Handle areas as last drawn, in view-local coordinates. Both are null while nothing is
     * selected, so handle hit tests fail until a draw with a selection.
     */
    private RectF leftHandleRect;
    private RectF rightHandleRect;

    private ArrayList<LayerItem> layers = new ArrayList();
    /**
     * Index into layers of the selected item, or -1 for none.
     */
    private int selectedIndex = -1;

    /**
     * Set by a press on the left or right handle and cleared on release; these pick which edge the
     * move and release steps adjust.
     */
    private boolean draggingLeft, draggingRight;
    private float touchDownX;
    /**
     * Trim range and duration of the selected layer, captured at the handle press. The release
     * step computes new values from these, not from the layer's current state.
     */
    private long trimStartUs, trimEndUs, originalDurationUs;

    // 操作左右手柄时，滑动距离（主要用于绘制选区矩形和左右手柄，在触摸up时调用reloadThumbnails来整体确定缩略图和背景选区矩形手柄等显示）
    private  float leftOffset = 0;
    private float rightOffset = 0;


    private LayerSelectListener listener;




    public ConcatLayersThumbnailsView(Context context) {
        super(context);
        initResources();
    }

    public ConcatLayersThumbnailsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initResources();
    }

    public ConcatLayersThumbnailsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initResources();
    }

    private void initResources(){
        leftHandle = BitmapFactory.decodeResource(getContext().getResources(),R.drawable.hand_draw_choose_left_ico);
        rightHandle = BitmapFactory.decodeResource(getContext().getResources(),R.drawable.hand_draw_choose_right_ico);


        selectPaint = new Paint();
        selectPaint.setColor(Color.parseColor("#FD4274"));
        selectPaint.setStyle(Paint.Style.STROKE);
        selectPaint.setStrokeWidth(4);

        maskPaint = new Paint();
        maskPaint.setColor(Color.parseColor("#2F000000"));

        inKeyFrameIcon = BitmapFactory.decodeResource(getContext().getResources(),R.drawable.icon_in_key_frame);
        outKeyFrameIcon = BitmapFactory.decodeResource(getContext().getResources(),R.drawable.icon_out_key_frame);
    }

    // 1 pixel = 10000 us
    private long pixelsToUs(int pixels) {
        // For example, 120 pixels give 1,200,000 µs.
        return pixels * 10000;
    }

    private int usToPixels(long us) {
        // Truncates toward zero, so 1,234,567 µs maps to 123 pixels.
        return (int) (us / 10000L);
    }

    private int findLayerIndexAt(float x, float y) {
        // Sorting reorders layers in place, so the returned index refers to the sorted order that
        // onDraw also iterates.
        Collections.sort(layers);
        // Removes the half-screen lead-in that onDraw adds, putting x in the same space as the
        // items' start and end X values.
        x = x - ScreenUtils.getScreenWidth(getContext()) / 2;
        for (int i = 0; i < layers.size(); i++) {
            LayerItem item = layers.get(i);

            if (x >= item.getStartX() && x <= item.getEndX() && y >= 0 && y <= getHeight()) {
                return i;
            }
        }
        return -1;
    }

    private boolean isInLeftHandle(float x, float y) {
        if (leftHandleRect == null) return false;
        return x >= leftHandleRect.left && x <= leftHandleRect.right && y >= leftHandleRect.top && y <= leftHandleRect.bottom;
    }

    private boolean isInRightHandle(float x, float y) {
        if (rightHandleRect == null) return false;
        return x >= rightHandleRect.left && x <= rightHandleRect.right && y >= rightHandleRect.top && y <= rightHandleRect.bottom;
    }


    // 所有图层的时长
    private long getAllDurationUs(){
        if (layers != null && !layers.isEmpty()){
            // The total is the end time of the last item in the list. For example, a last layer
            // starting at 3,000,000 µs and lasting 2,000,000 µs gives 5,000,000.
            LayerItem2 lastLayerItem = layers.get(layers.size() -1).getLayer();
            return lastLayerItem.getStartTimeUs() + lastLayerItem.getDurationUs();
        }
        return 0;
    }

    /**
     * 所选中layer的类型。  当无选中时返回-1
     */
    private int getSelectedLayerType(){

        if (layers == null || layers.isEmpty()){
            return -1;
        }

        if (selectedIndex <0 || selectedIndex > layers.size() -1){
            return -1;
        }

        LayerItem layerItem = layers.get(selectedIndex);
        if (layerItem == null){
            return -1;
        }

        LayerItem2 layerItem1 = layerItem.getLayer();
        if (layerItem1 == null){
            return -1;
        }

        return layerItem1.getType();
    }

    /**
     * 清除选中
     */
    public void clearSelection(){
        selectedIndex = -1;
        postInvalidate();
    }

    /**
     * Expects coordinates relative to this view; the container calls it to decide whether to take
     * over a gesture.
     */
    public boolean isTouchOnHandle(float x,float y){
        return isInLeftHandle(x,y) || isInRightHandle(x,y);
    }

    public void reloadThumbnails(){
        // Starts one loader per layer, and each loader redraws the view when it completes.
        for (int i =0;i< layers.size();i++){

            LayerItem layerItem = layers.get(i);
            new ThumbnailLoader(layerItem,new ThumbnailLoader.OnCompleteListener(){

                @Override
                public void onComplete() {
                    postInvalidate();
                }
            }).load();
        }
    }

    public LayerItem2 getSelectedLayer(){
        if (layers != null && !layers.isEmpty() && selectedIndex>=0&& selectedIndex <layers.size()){
            return layers.get(selectedIndex).getLayer();
        }
        return null;
    }

    public void setLayers(List<LSOLayer> layers) {
        this.layers.clear();

        selectedIndex = -1;  //  新加数据时，取消选中状态


        for (int i= 0;i<layers.size();i++){

            // Each LSOLayer is wrapped in LsoLayer and then LayerItem. The view is redrawn only
            // from the loader callbacks, not here.
            LayerItem layerItem = new LayerItem(new LsoLayer(layers.get(i)));
            this.layers.add(layerItem);

            new ThumbnailLoader(layerItem,new ThumbnailLoader.OnCompleteListener(){

                @Override
                public void onComplete() {
                    postInvalidate();
                }
            }).load();
        }
    }

    public void refresh(){
        postInvalidate();
    }

    /**
     *
     * @param currentTimeUs 当前时间
     */
    public void updateKeyFrames(long currentTimeUs) {
        // Only a selected LsoLayer with stored key frames is processed; other layer kinds and an
        // empty selection leave everything unchanged.
        if (selectedIndex >=0 && selectedIndex <layers.size()){

            LayerItem2 layerItem2 = layers.get(selectedIndex).getLayer();
            if (layerItem2 instanceof LsoLayer){

                LSOLayer layer = ((LsoLayer) layerItem2).getLsoLayer();


                ArrayList<KeyFrame> keyFrames = KeyFrameStore.getKeyFrames(layer);
                if (keyFrames != null && !keyFrames.isEmpty()){

                    long startTimeUs = layer.getStartTimeOfComp();

                    // Converts composition time to time since the layer starts, which is what key
                    // frame times are compared against.
                    long localLayerTimeUs = currentTimeUs - startTimeUs;


                    for (int i =0; i<keyFrames.size();i++){
                        // A key frame is active while the playhead is strictly within 250 ms of
                        // it. Example: a layer starting at 2,000,000 µs with the playhead at
                        // 2,400,000 gives a local time of 400,000; a key frame at 300,000 spans
                        // 50,000 to 550,000 and is marked active.
                        long startUs = keyFrames.get(i).getTUs() - 250*1000;
                        long endUs = keyFrames.get(i).getTUs() + 250*1000;

                        if (localLayerTimeUs > startUs && localLayerTimeUs < endUs){
                            keyFrames.get(i).setActive(true);

                        }else {
                            keyFrames.get(i).setActive(false);
                        }
                    }

                    // The updated flags are written back so that onDraw, which reads from
                    // KeyFrameStore, shows the in or out icon.
                    KeyFrameStore.saveKeyFrames(layer,keyFrames);
                    postInvalidate();
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (layers == null || layers.isEmpty()){
            return;
        }

        int screenWidth = ScreenUtils.getScreenWidth(getContext());
        // Integer division; all layer drawing is shifted right by this so time zero starts at the
        // screen centre.
        float startX = screenWidth/2;          //   居中
        float endX = getWidth();

        canvas.save();
        canvas.translate(startX,0);


        for (int i =0 ;i<layers.size();i++){

            canvas.save();

            float startPosition = usToPixels(layers.get(i).getStartTimeUs());
            // This is the layer's width in pixels, taken from its duration, since the canvas is
            // moved to the layer's start below.
            float endPosition = usToPixels(layers.get(i).getDurationUs());

            canvas.translate(startPosition,0);

            //   为每个缩略图View指定一个圆角的conner
            Path path = new Path();
            RectF rect = new RectF(0, 0,endPosition,getHeight());   //    当前layer的矩形
            float radius = 10f;
            path.addRoundRect(rect, radius, radius, Path.Direction.CW);
            // Clipping to the rounded rectangle rounds the corners and cuts off the last thumbnail
            // where it runs past the layer's width.
            canvas.clipPath(path);


            ArrayList<Bitmap> thumbnails = layers.get(i).getThumbnails();
            for (int j = 0; j < thumbnails.size(); j++) {

                Bitmap thumbnail = thumbnails.get(j);
                canvas.save();
                canvas.translate(j * thumbnailWidth, 0);

                // Centre-crops the largest square. A 160x90 bitmap gives cropSize 90, offsetX 35
                // and offsetY 0, so the source rect is (35,0,125,90), scaled into a 120x120 cell.
                int cropSize = thumbnail.getWidth() < thumbnail.getHeight() ? thumbnail.getWidth() : thumbnail.getHeight();
                int offsetX = (thumbnail.getWidth() - cropSize) / 2;
                int offsetY = (thumbnail.getHeight() - cropSize) / 2;

                Rect src = new Rect(offsetX, offsetY, offsetX + cropSize, offsetY + cropSize);
                RectF dst = new RectF(0, 0, thumbnailWidth, thumbnailWidth);       //  缩略图是个正方形的形状

                canvas.drawBitmap(thumbnail, src, dst,null);

                canvas.restore();
            }



            // 未选中图层绘制mask
            if (i != selectedIndex) {
                canvas.drawRoundRect(new RectF(0, 0, endPosition,getHeight()),10,10,maskPaint);
            }

            // 选中图层绘制关键帧图标。
            if (i == selectedIndex){
                // 关键帧标记
                ArrayList<KeyFrame> keyFrames = null;
                LayerItem2 layerItem2 = layers.get(i).getLayer();
                if (layerItem2 instanceof LsoLayer){
                    keyFrames = KeyFrameStore.getKeyFrames(((LsoLayer) layerItem2).getLsoLayer());

                } else if (layerItem2 instanceof ApngLayerItem) {

                    keyFrames = ((ApngLayerItem) layerItem2).getApngLayer().getKeyFrames();
                }

                if (keyFrames != null && !keyFrames.isEmpty()){

                    for (int k = 0;k< keyFrames.size();k++){

                        Bitmap bitmap;
                        if (keyFrames.get(k).isActive()){
                            bitmap = inKeyFrameIcon;
                        }else {
                            bitmap = outKeyFrameIcon;
                        }
                        // Key frame times are placed relative to the layer's start, because the
                        // canvas is still translated to that start here.
                        float centerX = usToPixels(keyFrames.get(k).getTUs());
                        float keyframeViewHeight = 80f;
                        // Icons are scaled to 80 pixels high, keeping their aspect ratio, and
                        // centred vertically in the view.
                        float keyframeViewWidth = bitmap.getWidth() * keyframeViewHeight / bitmap.getHeight();
                        float offsetY = getHeight() / 2 - keyframeViewHeight / 2;

                        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        RectF dst = new RectF(centerX - keyframeViewWidth/2, offsetY, centerX + keyframeViewWidth/2, offsetY + keyframeViewHeight);
                        canvas.drawBitmap(bitmap,src,dst,null);

                    }


                }
            }
            // 选中图层绘制关键帧结束


            canvas.restore();
        }


        canvas.restore();     // 对整体VIEW的layers矩形事务

        // This is drawn after the outer restore, so coordinates are view-local and the half-screen
        // offset is added explicitly. leftOffset and rightOffset move the border edges while a
        // handle is dragged.
        if (selectedIndex >= 0 ) {


            float layerStartX = layers.get(selectedIndex).getStartX();
            float layerEndX = layers.get(selectedIndex).getEndX();

            float x = startX + layerStartX;

            canvas.drawRect(x + leftOffset, 0, startX + layerEndX + rightOffset, getHeight(),selectPaint);

            Rect src = new Rect(0, 0, leftHandle.getWidth(), leftHandle.getHeight());
            // Handle width keeps the left bitmap's aspect ratio at full view height; both handles
            // use this width and the left bitmap's source rect.
            int handleIconWidth = getHeight() * leftHandle.getWidth() / leftHandle.getHeight();
            // The left handle sits just outside the border's left edge and the right handle just
            // outside its right edge, so they do not cover the layer.
            RectF leftDstRectf = new RectF(x + leftOffset - handleIconWidth, 0, x + leftOffset, getHeight());


            canvas.drawBitmap(leftHandle, src, leftDstRectf,null);              //  画手柄

            leftHandleRect = leftDstRectf;

            RectF rightDstRect = new RectF(startX + layerEndX + rightOffset, 0, startX  + layerEndX + rightOffset + handleIconWidth, getHeight());
            canvas.drawBitmap(rightHandle, src, rightDstRect,null);             //  画手柄
            rightHandleRect = rightDstRect;
        }else {
            leftHandleRect = null;
            rightHandleRect = null;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action =event.getAction();
        int[] location = new int[2];
        getLocationOnScreen(location);
        // Raw coordinates minus the view's screen position put x and y in the same space as the
        // stored handle rectangles.
        float x = event.getRawX() - location[0];
        float y = event.getRawY() - location[1];


        switch (action) {
            case MotionEvent.ACTION_DOWN:

                touchDownX = x;
                // 恢复left和right offset
                leftOffset = 0;
                rightOffset = 0;


                // Handle rectangles are set only by a draw with a selection, so these branches
                // rely on selectedIndex still naming the layer that was drawn. Returning true here
                // skips the super call.
                if (isInLeftHandle(x, y)) {
                    draggingLeft = true;
                    trimStartUs = layers.get(selectedIndex).getTrimStartUs();
                    trimEndUs = layers.get(selectedIndex).getTrimEndUs();
                    originalDurationUs = layers.get(selectedIndex).getLayer().getDurationUs();
                    return true;
                } else if (isInRightHandle(x, y)) {
                    draggingRight = true;
                    trimStartUs = layers.get(selectedIndex).getTrimStartUs();
                    trimEndUs = layers.get(selectedIndex).getTrimEndUs();
                    originalDurationUs = layers.get(selectedIndex).getLayer().getDurationUs();
                    return true;
                } else {
                    // Any other press reselects, possibly to -1 when it misses every layer, and
                    // the listener receives the new index and its type.
                    selectedIndex = findLayerIndexAt(x, y);

                    if (listener != null) {

                        listener.onSelectionChanged(selectedIndex,getSelectedLayerType());

                    }

                    postInvalidate();
                }

                break;
            case MotionEvent.ACTION_MOVE:
                // The offset is the total distance from the press, not the step since the last
                // move, and it changes only the drawing.
                float deltaX = x - touchDownX;
                if (draggingLeft) {

                    leftOffset = deltaX;
                } else if (draggingRight) {

                    rightOffset = deltaX;
                }
                postInvalidate();
                break;
            case MotionEvent.ACTION_UP:
                // The drag distance is truncated to whole pixels and then converted; for example,
                // 50 pixels become 500,000 µs. A plain tap also reaches this path and runs the
                // reload and resize below.
                long duration = pixelsToUs((int) (x - touchDownX));

                if (draggingLeft) {

                    if (layers.get(selectedIndex).getLayer().isTrimmable()) {
                        // Moves the in point, clamped to [0, trimEnd]. Example: trimStart
                        // 1,000,000, trimEnd 4,000,000, duration 3,000,000 and a 50-pixel drag to
                        // the right give newIn 1,500,000 and a duration of 2,500,000.
                        long newIn = trimStartUs + duration;
                        newIn = newIn < 0 ? 0 : newIn;
                        newIn = newIn > trimEndUs ? trimEndUs : newIn;
                        layers.get(selectedIndex).getLayer().setTrimRange(newIn,trimEndUs);
                        layers.get(selectedIndex).getLayer().setDurationUs(originalDurationUs - (newIn - trimStartUs));
                    } else if (layers.get(selectedIndex).getLayer().isDurationAdjustable()){
                        // Layers without a trim range lose duration as the left edge moves right,
                        // with a floor of 100,000 µs.
                        if (originalDurationUs - duration <100*1000){  // 持续时间 小于0.1时，为0.1
                            layers.get(selectedIndex).getLayer().setDurationUs(100*1000);
                        }else{
                            layers.get(selectedIndex).getLayer().setDurationUs(originalDurationUs - duration);
                        }
                    }




                } else if (draggingRight) {

                    if (layers.get(selectedIndex).getLayer().isTrimmable()) {
                        // The out point is clamped to [trimStart, source duration]. The duration
                        // changes by how far the out point actually moved, so dragging past the
                        // source end adds nothing further.
                        long newOut = trimEndUs + duration;
                        newOut = newOut > layers.get(selectedIndex).getLayer().getSourceDurationUs() ? layers.get(selectedIndex).getLayer().getSourceDurationUs() : newOut;
                        newOut = newOut < trimStartUs ? trimStartUs : newOut;
                        layers.get(selectedIndex).getLayer().setTrimRange(trimStartUs,newOut);
                        layers.get(selectedIndex).getLayer().setDurationUs(originalDurationUs + (newOut - trimEndUs));
                    } else if (layers.get(selectedIndex).getLayer().isDurationAdjustable()) {
                        if (originalDurationUs + duration <100*1000){  // 持续时间 小于0.1时，为0.1
                            layers.get(selectedIndex).getLayer().setDurationUs(100*1000);
                        }else{
                            layers.get(selectedIndex).getLayer().setDurationUs(originalDurationUs + duration);
                        }
                    }


                }

                reloadThumbnails();

                int screenW = ScreenUtils.getScreenWidth(getContext());
                // The width covers the whole timeline plus one screen width; for example,
                // 5,000,000 µs in total gives 500 pixels plus the screen width. The cast requires
                // the parent to be a LinearLayout.
                float thumbnailsViewWidth = usToPixels(getAllDurationUs()) + screenW;   // 整体  thumbnails view  重新设定width

                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
                lp.width = (int) thumbnailsViewWidth;
                setLayoutParams(lp);

                draggingLeft = false;       // 动作结束时（ 即 手指离开屏幕）  将draging的状态、 拖动offset 设置为false\0
                draggingRight = false;
                leftOffset = 0;
                rightOffset = 0;
                postInvalidate();

                break;
        }

        return super.onTouchEvent(event);
    }

    public void setLayerSelectChangeListener(LayerSelectListener listener){
        this.listener = listener;
    }



}
