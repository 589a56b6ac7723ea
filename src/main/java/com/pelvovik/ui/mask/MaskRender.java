/*
 * Holds one mask key frame and converts it between fractions of the media's box and view pixels.
 * init places that box on the view, and getMaskRect turns the key frame's centre and size into
 * pixels. draw strokes the outline, rotated by the media angle plus the key frame's angle, and
 * onTouch writes drags and pinches back into the key frame. Both draw and onTouch do nothing until
 * a key frame is set, and onTouch also needs a non-empty box from init. Between events, onTouch
 * keeps the last finger position and the last pinch span.
 */
package com.pelvovik.ui.mask;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.pelvovik.ui.DragBorderLineView;
import com.vecore.BaseVirtual;
import com.vecore.models.MaskObject;

/**
 * Draws one kind of mask over the preview and moves it: a drag moves its centre, two fingers
 * scale it. The key frame's centre and size are fractions of the media's box on the preview;
 * the guides of the border view show while the centre sits on the box's middle.
 */
public class MaskRender {

    public static final int LINE = 1;
    public static final int MIRROR = 2;
    public static final int CIRCLE = 3;
    public static final int RECTANGLE = 4;
    public static final int QUADRILATERAL = 5;

    /**
     * The distance, as a fraction of the box, within which the centre snaps to exactly 0.5.
     */
    private static final float SNAP = 0.01f;

    private final int kind;
    private final RectF content = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int angle;
    private DragBorderLineView borderView;
    private MaskObject.KeyFrame keyFrame;
    private float lastX, lastY, lastSpan;

    public MaskRender(int kind) {
        this.kind = kind;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.WHITE);
    }

    /** contentRect: the media's box as fractions of the view; viewRect: the view in pixels. */
    public void init(RectF contentRect, RectF viewRect, int angle) {
        // With viewRect 0,0,1000,800 and contentRect 0.1,0.25,0.9,0.75, the box becomes
        // 100,200,900,600 in pixels.
        content.set(viewRect.left + contentRect.left * viewRect.width(), viewRect.top + contentRect.top * viewRect.height(),
                viewRect.left + contentRect.right * viewRect.width(), viewRect.top + contentRect.bottom * viewRect.height());
        this.angle = angle;
    }

    public void setDragBorderLineView(DragBorderLineView borderView) {
        this.borderView = borderView;
    }

    public void setKeyFrame(MaskObject.KeyFrame keyFrame) {
        this.keyFrame = keyFrame;
    }

    public MaskObject.KeyFrame getKeyFrame() {
        return keyFrame;
    }

    /** The mask's box on the view, in pixels. */
    public RectF getMaskRect() {
        // Needs a key frame; draw checks for one before calling. A centre of 0.5,0.5 and a size of
        // 0.5,0.5 in the box 100,200,900,600 give 300,300,700,500.
        PointF c = keyFrame.getCenter();
        BaseVirtual.SizeF s = keyFrame.getSize();
        float cx = content.left + c.x * content.width();
        float cy = content.top + c.y * content.height();
        float hw = s.getWidth() * content.width() / 2;
        float hh = s.getHeight() * content.height() / 2;
        return new RectF(cx - hw, cy - hh, cx + hw, cy + hh);
    }

    public void draw(Canvas canvas) {
        if (keyFrame == null) {
            return;
        }
        RectF r = getMaskRect();
        canvas.save();
        // The canvas turns about the mask's centre so the outline rotates in place, and restore
        // undoes the turn for whatever draws next.
        canvas.rotate(angle + keyFrame.getAngle(), r.centerX(), r.centerY());
        if (kind == LINE) {
            // Line and mirror strokes span the full width of the box before rotation, not just the
            // mask's width.
            canvas.drawLine(content.left, r.centerY(), content.right, r.centerY(), paint);
        } else if (kind == MIRROR) {
            canvas.drawLine(content.left, r.top, content.right, r.top, paint);
            canvas.drawLine(content.left, r.bottom, content.right, r.bottom, paint);
        } else if (kind == CIRCLE) {
            canvas.drawOval(r, paint);
        } else {
            // RECTANGLE, QUADRILATERAL and any other kind are drawn as the mask's rectangle.
            canvas.drawRect(r, paint);
        }
        canvas.restore();
    }

    /** Moves or scales the mask; true when the key frame changed. */
    public boolean onTouch(MotionEvent event) {
        if (keyFrame == null || content.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return false;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastSpan = span(event);
                return false;
            case MotionEvent.ACTION_POINTER_UP:
                // When one finger lifts, the drag continues from a finger that stays down, so the
                // next move doesn't jump: index 1 if the first finger lifted, else 0.
                int keep = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(keep);
                lastY = event.getY(keep);
                return false;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    float now = span(event);
                    // A zero span would divide by zero or collapse the size, so such a move
                    // changes nothing.
                    if (lastSpan <= 0 || now <= 0) {
                        return false;
                    }
                    BaseVirtual.SizeF s = keyFrame.getSize();
                    // Both sides scale by the span ratio: fingers going from 100 to 150 px apart
                    // turn a mask 0.4 wide into one 0.6 wide.
                    keyFrame.setSize(s.getWidth() * now / lastSpan, s.getHeight() * now / lastSpan);
                    lastSpan = now;
                    return true;
                }
                PointF c = keyFrame.getCenter();
                // Pixel moves become fractions of the box: a 40 px drag in an 800 px wide box
                // moves the centre by 0.05.
                float x = c.x + (event.getX() - lastX) / content.width();
                float y = c.y + (event.getY() - lastY) / content.height();
                lastX = event.getX();
                lastY = event.getY();
                // Within SNAP of the middle, the centre is set to exactly 0.5 and that axis's
                // guide shows: x 0.507 snaps, but 0.52 doesn't.
                boolean midX = Math.abs(x - 0.5f) < SNAP;
                boolean midY = Math.abs(y - 0.5f) < SNAP;
                keyFrame.setCenter(midX ? 0.5f : x, midY ? 0.5f : y);
                if (borderView != null) {
                    borderView.drawVerLine(midX);
                    borderView.drawHorLine(midY);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting the last finger or cancelling the gesture hides both guides.
                if (borderView != null) {
                    borderView.drawVerLine(false);
                    borderView.drawHorLine(false);
                }
                return false;
            default:
                return false;
        }
    }

    private static float span(MotionEvent event) {
        // The distance between the first two pointers; callers use it only when at least two
        // pointers are down.
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
