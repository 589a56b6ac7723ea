/*
 * Image view that draws a crop box supplied by a CommentInfo and turns touch gestures into moves
 * or resizes of that box. Each touch event that arrives while the view is enabled goes first to an
 * optional MosaicView. A down records which part of the box was hit, each move passes an
 * incremental delta to the cropper, and an up reports the end of the gesture to a CropListener.
 * The cropper's per-step move and resize callbacks are relayed to the same listener, and the box
 * can be read in pixels or as fractions of the image rect.
 */
package com.dalmeren.picture.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * 截图控件：截图框由{@link CommentInfo}绘制，
 * 触摸事件同时交给{@link MosaicView}
 */

public class CropImageView extends AppCompatImageView {

    /**
     * Null means no crop box: nothing is drawn and the touch, highlight, handle and limit setters
     * do nothing.
     */
    public CommentInfo cropper;
    private MosaicView mosaicView;

    private boolean maintainAspectRatio;  //是否按照比例截图
    //裁剪比例
    private RectF cropRatioRect;
    //图片区域
    private Rect imageRect;

    // 1：无操作，32：缩放
    private int handleMode;
    private float lastX;
    private float lastY;

    /**
     * Becomes true when a gesture that hit the box ends, and is reset only by clearCropper.
     */
    private boolean cropped = false;
    public Context context;
    /**
     * Transparent zero-width stroke, so the point drawn with it when there is no cropper leaves
     * nothing visible.
     */
    private Paint borderPaint;
    /**
     * Pointer that started the current drag; moves from any other pointer are ignored.
     */
    private int activePointerId;
    private CropListener listener;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.TRANSPARENT);
        borderPaint.setStrokeWidth(0f);
    }

    /**
     * Guards the divisions in getCropRatioRect against a missing or zero-sized image rect.
     */
    private boolean isImageRectEmpty() {
        return imageRect == null || imageRect.width() <= 0 || imageRect.height() <= 0;
    }

    /**
     * 截图框放大
     */
    private void setHighlightMode(boolean enable) {
        // Enabling switches the box to Grow mode and disabling switches it to None; both redraw.
        if (cropper == null) return;
        if (enable) {
            cropper.setMode(CommentInfo.HighlightMode.Grow);
        } else {
            cropper.setMode(CommentInfo.HighlightMode.None);
        }
        invalidate();
    }

    /**
     * cropped is reset even when there is no box, but a redraw is requested only if a box was
     * removed.
     */
    public void clearCropper() {
        cropped = false;
        if (cropper != null) {
            cropper = null;
            invalidate();
        }
    }

    public boolean hasCropper() {
        return cropper != null;
    }

    @Nullable
    public Rect getCropRect() {
        if (cropper == null) return null;
        return cropper.getCropRect();
    }

    @Nullable
    public RectF getCropRatioRect() {
        Rect cropRect = getCropRect();
        if (cropRect == null) return null;
        if (isImageRectEmpty()) return null;

        // Raw crop coordinates are divided by the image size without subtracting the image origin;
        // e.g. crop (100,50,300,250) over a 400x500 image gives (0.25,0.1,0.75,0.5).
        return new RectF(
                cropRect.left * 1.0f / imageRect.width(),
                cropRect.top * 1.0f / imageRect.height(),
                cropRect.right * 1.0f / imageRect.width(),
                cropRect.bottom * 1.0f / imageRect.height());
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        if (cropper != null) {
            cropper.draw(canvas);
        } else {
            canvas.drawPoint(0, 0, borderPaint);
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // While disabled, the default handling runs and the mosaic view never sees the event.
        if (!isEnabled())
            return super.onTouchEvent(event);
        //mosaic在前，截图框在后
        if (mosaicView != null) {
            // The mosaic view receives every event before the crop logic, and its return value is
            // ignored.
            mosaicView.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (cropper != null) {
                    // Per the field comment, mode 1 means no operation, so a touch that misses the
                    // box leaves lastX, lastY and the pointer id unchanged.
                    handleMode = cropper.getHit(event.getX(), event.getY());
                    if (handleMode == 1)
                        break;
                    lastX = event.getX();
                    lastY = event.getY();
                    activePointerId = event.getPointerId(event.getActionIndex());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Deltas are taken from the last handled position, and that position is then
                // updated, so each call gets only the step; e.g. down at (100,100) then a move to
                // (110,95) gives handleMotion(mode, 10, -5).
                if (event.getPointerCount() == 1 && cropper != null) {
                    //拖动多指触摸时，滑动不管用
                    if (event.getPointerId(event.getActionIndex()) != activePointerId)
                        break;
                    if (handleMode != 1) {
                        cropper.handleMotion(handleMode, event.getX() - lastX, event.getY() - lastY);
                        lastX = event.getX();
                        lastY = event.getY();
                    }
                }
                break;
            // Mode 32 ends as a resize and any other hit mode ends as a move; cropped is set even
            // when no listener is registered.
            case MotionEvent.ACTION_UP:
                if (cropper != null) {
                    if (handleMode != 1) {
                        if (listener != null) {
                            if (handleMode == 32) {
                                listener.onResizeEnd();
                            } else {
                                listener.onMoveEnd();
                            }
                        }
                        cropped = true;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger forces mode 1, so later moves and the up are ignored until the
                // next first-finger down.
                handleMode = 1;
                break;
        }
        // Every event is consumed while enabled, so the view keeps receiving the rest of the
        // gesture.
        return true;
    }

    /**
     * The argument is dereferenced, so it must not be null; the relay reads the listener field on
     * each callback, so a listener set later still receives events.
     */
    public void setCropper(CommentInfo mCropper) {
        cropper = mCropper;
        cropper.setOnGestureListener(new CommentInfo.GestureListener() {
            @Override
            public void onMove(float dx, float dy) {
                if (listener != null) {
                    listener.onMove(dx, dy);
                }
            }

            @Override
            public void onResize(float dw, float dh) {
                if (listener != null) {
                    listener.onResize(dw, dh);
                }
            }
        });
        invalidate();
    }

    public boolean isCropped() {
        return cropped;
    }

    public void setCropRatioRect(RectF cropRatioRect) {
        if (cropRatioRect == null) {
            return;
        }
        // Any ratio wider or taller than 1 is replaced by the full unit rect (0,0,1,1); e.g. width
        // 1.5 gives (0,0,1,1).
        if (cropRatioRect.width() > 1 || cropRatioRect.height() > 1) {
            if (this.cropRatioRect == null) {
                this.cropRatioRect = new RectF(0, 0, 1, 1);
            } else {
                this.cropRatioRect.set(new RectF(0, 0, 1, 1));
            }
        } else {
            // Valid ratios are stored by reference, not copied.
            this.cropRatioRect = cropRatioRect;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The box highlight follows the enabled state.
        super.setEnabled(enabled);
        setHighlightMode(enabled);
    }

    /**
     * Like setLimitSize, this has no effect until setCropper has been called.
     */
    public void setHandleLocation(CommentInfo.HandleLocation handleLocation) {
        if (cropper == null) return;
        cropper.setHandleLocation(handleLocation);
    }

    /**
     * Null is ignored, and the rect is kept by reference for the ratio calculation.
     */
    public void setImageRect(Rect imageRect) {
        if (imageRect == null) {
            return;
        }
        this.imageRect = imageRect;
    }

    public void setLimitSize(boolean limitSize){
        if (cropper == null) return;
        cropper.setLimitSize(limitSize);
    }

    public void setMaintainAspectRatio(boolean keepAspect) {
        maintainAspectRatio = keepAspect;
    }



    public void setMosaicView(MosaicView mosaicView) {
        this.mosaicView = mosaicView;
    }

    public void setOnCropImageViewListener(CropListener l) {
        this.listener = l;
    }

    /**
     * Adds end-of-gesture callbacks to the per-step move and resize callbacks of the gesture
     * listener.
     */
    public interface CropListener extends CommentInfo.GestureListener {
        public void onResizeEnd();
        public void onMoveEnd();
    }

}
