/*
 * An Android view that paints a list of animated bitmap items and lets the user select, drag,
 * rotate and scale one of them by touch. onDraw paints every item, then draws a dashed, rotated
 * frame with edit, rotate and delete icons around the selected item, and finally any guide lines.
 * The handle rectangles recorded while drawing that frame are what the touch hit tests read later,
 * so a handle can only be hit after it has been drawn. onTouchEvent chooses on touch down between
 * a handle action and item selection, and records the starting values. On move it applies the
 * change over the item's base rotation, scale or position, snaps to center or to right angles
 * while showing guides, and reports each change through OperateListener.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.valnero.animation.AnimationDrawConfig;
import com.valnero.animation.AnimationDrawable;
import com.valnero.animation.R;
import com.valnero.animation.utils.PointUtils;

import java.util.ArrayList;

public class PictureVideoBitmapEditView extends View {

    /**
     * Applied to the whole canvas in onDraw so scaled and rotated bitmaps draw with anti-aliasing
     * and filtering; the first argument clears no flags.
     */
    private DrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * When true, touch down is refused and the frame is drawn without handles, whose rects are
     * then null so every handle hit test returns false.
     */
    private boolean handlesHidden = false;
    private OperateListener operateListener;
    /**
     * Painted in list order, so a higher index lies on top; activeIndex and every listener index
     * refer to positions in this list.
     */
    private ArrayList<BitmapAnimationDrawable> items;
    private Bitmap rotateIcon;
    private Bitmap editIcon;
    private Bitmap deleteIcon;
    /**
     * Handle rectangles in the selected item's unrotated frame, rebuilt by drawEditFrame on every
     * draw with a selection; null when no handles were drawn.
     */
    private RectF rotateHandleRect;
    private RectF editHandleRect;
    private RectF deleteHandleRect;
    /**
     * Side in pixels of each drawn handle icon; hit tests accept touches up to half of this beyond
     * the drawn square.
     */
    private int handleSize = 60;
    /**
     * -1 means no item is selected.
     */
    private int activeIndex = -1;
    private boolean showHGuide = false;
    private boolean showVGuide = false;
    /**
     * Pixel shift of the guide lines from the view center, set during moves so a line can pass
     * through the item's center.
     */
    private int guideOffsetX;
    private int guideOffsetY;
    /**
     * Multiplied by 1000 before it is passed to each item's draw call.
     */
    private long currentTime;
    private float downX;
    private float downY;
    private boolean rotating;
    private boolean editTriggered;
    private boolean deleteTriggered;
    /**
     * startDegree and startScale hold the item's current values at touch down, while baseDegree
     * and baseScale hold its base values; a move adds the change since down to the base.
     */
    private int startDegree;
    private int baseDegree;
    private float startScale;
    private float baseScale;
    /**
     * Finger angle around the item center at touch down, in whole degrees.
     */
    private int touchStartAngle;
    /**
     * Current and base offsets of the selected item, captured when it is selected on touch down
     * and used by drag moves.
     */
    private float[] offsetXY;
    private float[] baseOffsetXY;

    /**
     * Callbacks run synchronously inside onTouchEvent.
     */
    public interface OperateListener {
        void onDelete(int index);

        void onEdit(int index);

        void onRotationChanged(int animationDrawableIndex, int rotation);

        void onScaleChanged(int animationDrawableIndex, float scale);

        void onPositionChanged(int animationDrawableIndex, float[] offsetXY);

        void onItemSelected(int index);
    }

    public PictureVideoBitmapEditView(Context context) {
        super(context);
        this.init();
    }

    public PictureVideoBitmapEditView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public PictureVideoBitmapEditView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init();
    }

    /**
     * Spans the full canvas width; onDraw calls it at the vertical center plus guideOffsetY.
     */
    private void drawHorizontalLine(Canvas canvas, int lineY) {
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#FD4274"));
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2.0F);
        canvas.drawLine(0.0F, (float) lineY, (float) canvas.getWidth(), (float) lineY, paint);
    }

    /**
     * The frame lies 20 px outside the dest rect and is drawn with the canvas rotated by the
     * item's degree around its center, so frame and icons turn with the item. The handle rects are
     * stored in unrotated coordinates, which is why the hit tests rotate the touch back. Example:
     * dest (100,100,300,200) gives frame (80,80,320,220), and with handleSize 60 the edit handle
     * is (50,50,110,110).
     */
    private void drawEditFrame(Context context, Canvas canvas, AnimationDrawable item) {
        AnimationDrawConfig rules = item.getDrawConfig();
        // Clearing the rects when there is no config or dest makes every handle hit test return
        // false.
        if (rules == null) {
            this.editHandleRect = null;
            this.rotateHandleRect = null;
            this.deleteHandleRect = null;
        } else {
            RectF dest = rules.getDestRect();
            if (dest == null) {
                this.editHandleRect = null;
                this.rotateHandleRect = null;
                this.deleteHandleRect = null;
            } else {
                RectF guideFrame = new RectF();
                guideFrame.left = dest.left - 20.0F;
                guideFrame.top = dest.top - 20.0F;
                guideFrame.right = dest.right + 20.0F;
                guideFrame.bottom = dest.bottom + 20.0F;

                // Each icon is decoded once, on the first frame drawn, and reused for later draws.
                if (this.editIcon == null) {
                    this.editIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.sticker_edit_ico);
                }

                if (this.rotateIcon == null) {
                    this.rotateIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.sticker_rorate_ico);
                }

                if (this.deleteIcon == null) {
                    this.deleteIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.pic_delete_ico);
                }

                // The save/restore pair keeps the rotation from affecting the guide lines that
                // onDraw paints afterwards.
                canvas.save();
                canvas.rotate(rules.getDegree(), guideFrame.centerX(), guideFrame.centerY());
                Paint paint = new Paint();
                paint.setColor(Color.parseColor("#FD4274"));
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2.0F);
                paint.setPathEffect(new DashPathEffect(new float[]{8.0F, 8.0F}, 0.0F));
                canvas.drawRect(guideFrame, paint);
                if (this.handlesHidden) {
                    this.editHandleRect = null;
                    this.deleteHandleRect = null;
                    this.rotateHandleRect = null;
                } else {
                    // Each handle is a handleSize square centered on a frame corner: edit at
                    // top-left, rotate at bottom-right and delete at top-right.
                    this.editHandleRect = new RectF(guideFrame.left - (float) (this.handleSize / 2), guideFrame.top - (float) (this.handleSize / 2), guideFrame.left + (float) (this.handleSize / 2), guideFrame.top + (float) (this.handleSize / 2));
                    canvas.drawBitmap(this.editIcon, new Rect(0, 0, this.editIcon.getWidth(), this.editIcon.getHeight()), this.editHandleRect, null);

                    this.rotateHandleRect = new RectF(guideFrame.right - (float) (this.handleSize / 2), guideFrame.bottom - (float) (this.handleSize / 2), guideFrame.right + (float) (this.handleSize / 2), guideFrame.bottom + (float) (this.handleSize / 2));
                    canvas.drawBitmap(this.rotateIcon, new Rect(0, 0, this.rotateIcon.getWidth(), this.rotateIcon.getHeight()), this.rotateHandleRect, null);

                    this.deleteHandleRect = new RectF(guideFrame.right - (float) (this.handleSize / 2), guideFrame.top - (float) (this.handleSize / 2), guideFrame.right + (float) (this.handleSize / 2), guideFrame.top + (float) (this.handleSize / 2));
                    canvas.drawBitmap(this.deleteIcon, new Rect(0, 0, this.deleteIcon.getWidth(), this.deleteIcon.getHeight()), this.deleteHandleRect, null);
                }

                canvas.restore();
            }
        }
    }

    private void drawVerticalLine(Canvas canvas, int lineX) {
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#FD4274"));
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2.0F);
        canvas.drawLine((float) lineX, 0.0F, (float) lineX, (float) canvas.getHeight(), paint);
    }

    /**
     * Every constructor calls this, so items is an empty list rather than null until setItems
     * replaces it.
     */
    private void init() {
        this.items = new ArrayList<>();
        this.activeIndex = -1;
    }

    /**
     * Rotates the touch by minus the item's degree around the dest center into the frame the
     * handle rect was stored in, then tests it against that rect grown by half handleSize on each
     * side, with exclusive bounds. With a handle at (50,50,110,110), touches from 20 to 140 on
     * each axis hit. The rect comes from the last drawn frame, so the item passed should be the
     * active one.
     */
    public boolean isOnDeleteHandle(AnimationDrawable item, MotionEvent ev) {
        if (this.deleteHandleRect == null) {
            return false;
        } else {
            AnimationDrawConfig rules = item.getDrawConfig();
            if (rules == null) {
                return false;
            } else {
                RectF dest = rules.getDestRect();
                if (dest == null) {
                    return false;
                } else {
                    // Degrees become radians for the rotation, and both points are truncated to
                    // whole pixels first.
                    double radian = (double) (rules.getDegree()) * 3.141592653589793 / 180.0;
                    Point p1 = new Point((int) ev.getX(), (int) ev.getY());
                    Point p2 = new Point((int) dest.centerX(), (int) dest.centerY());
                    p1 = PointUtils.rotate(p1, p2, -radian);
                    return (float) p1.x < this.deleteHandleRect.right + (float) (this.handleSize / 2)
                            && (float) p1.x > this.deleteHandleRect.left - (float) (this.handleSize / 2)
                            && (float) p1.y < this.deleteHandleRect.bottom + (float) (this.handleSize / 2)
                            && (float) p1.y > this.deleteHandleRect.top - (float) (this.handleSize / 2);
                }
            }
        }
    }

    /**
     * Same inverse rotation and grown-rect test as the delete check, against the top-left edit
     * handle.
     */
    public boolean isOnEditHandle(AnimationDrawable item, MotionEvent ev) {
        if (this.editHandleRect == null) {
            return false;
        } else {
            AnimationDrawConfig rules = item.getDrawConfig();
            if (rules == null) {
                return false;
            } else {
                RectF dest = rules.getDestRect();
                if (dest == null) {
                    return false;
                } else {
                    double radian = (double) (rules.getDegree()) * 3.141592653589793 / 180.0;
                    Point p1 = new Point((int) ev.getX(), (int) ev.getY());
                    Point p2 = new Point((int) dest.centerX(), (int) dest.centerY());
                    p1 = PointUtils.rotate(p1, p2, -radian);
                    return (float) p1.x < this.editHandleRect.right + (float) (this.handleSize / 2)
                            && (float) p1.x > this.editHandleRect.left - (float) (this.handleSize / 2)
                            && (float) p1.y < this.editHandleRect.bottom + (float) (this.handleSize / 2)
                            && (float) p1.y > this.editHandleRect.top - (float) (this.handleSize / 2);
                }
            }
        }
    }

    /**
     * Uses the same inverse rotation but tests the dest rect itself with no margin, so on a tilted
     * item a touch in the empty corners of its bounding box misses.
     */
    public boolean isInsideItem(AnimationDrawable item, MotionEvent ev) {
        AnimationDrawConfig rule = item.getDrawConfig();
        if (rule != null) {
            RectF rect = rule.getDestRect();
            if (rect == null) {
                return false;
            } else {
                double radian = (double) (rule.getDegree()) * 3.141592653589793 / 180.0;
                Point p1 = new Point((int) ev.getX(), (int) ev.getY());
                Point p2 = new Point((int) rect.centerX(), (int) rect.centerY());
                p1 = PointUtils.rotate(p1, p2, -radian);
                return (float) p1.x < rect.right && (float) p1.x > rect.left && (float) p1.y < rect.bottom && (float) p1.y > rect.top;
            }
        } else {
            return false;
        }
    }

    /**
     * Needs a selection; with activeIndex -1, ArrayList.get throws IndexOutOfBoundsException.
     */
    public AnimationDrawConfig getActiveItemCurrentPos() {
        BitmapAnimationDrawable info = this.items.get(this.activeIndex);
        return info.getDrawConfig();
    }

    public int getActiveItemIndex() {
        return this.activeIndex;
    }

    /**
     * Same inverse rotation and grown-rect test as the delete check, against the bottom-right
     * rotate handle.
     */
    public boolean isOnRotateHandle(AnimationDrawable item, MotionEvent ev) {
        if (this.rotateHandleRect == null) {
            return false;
        } else {
            AnimationDrawConfig rule = item.getDrawConfig();
            if (rule == null) {
                return false;
            } else {
                RectF rect = rule.getDestRect();
                if (rect == null) {
                    return false;
                } else {
                    double radian = (double) (rule.getDegree()) * 3.141592653589793 / 180.0;
                    Point p1 = new Point((int) ev.getX(), (int) ev.getY());
                    Point p2 = new Point((int) rect.centerX(), (int) rect.centerY());
                    p1 = PointUtils.rotate(p1, p2, -radian);
                    return (float) p1.x < this.rotateHandleRect.right + (float) (this.handleSize / 2)
                            && (float) p1.x > this.rotateHandleRect.left - (float) (this.handleSize / 2)
                            && (float) p1.y < this.rotateHandleRect.bottom + (float) (this.handleSize / 2)
                            && (float) p1.y > this.rotateHandleRect.top - (float) (this.handleSize / 2);
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The null check covers a list cleared through setItems(null).
        if (items != null) {
            canvas.setDrawFilter(this.drawFilter);
            BitmapAnimationDrawable itemToDraw = null;

            for (int i = 0; i < items.size(); ++i) {
                BitmapAnimationDrawable item = items.get(i);
                // All items are painted before the frame, so the frame and its handles stay above
                // every item.
                item.draw(canvas, this.currentTime * 1000L);
                if (i == activeIndex) {
                    itemToDraw = item;
                }
            }

            // Without a selection drawEditFrame is skipped, and the handle rects keep whatever the
            // last frame with a selection left in them.
            if (itemToDraw != null) {
                drawEditFrame(this.getContext(), canvas, itemToDraw);
            }

            // The offsets are set during moves, so the line passes through the item's center
            // rather than the view's.
            if (this.showHGuide) {
                drawHorizontalLine(canvas, canvas.getHeight() / 2 + guideOffsetY);
            }

            if (this.showVGuide) {
                drawVerticalLine(canvas, canvas.getWidth() / 2 + guideOffsetX);
            }

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Raw action codes are compared: 0 is down, 1 up, 2 move and 3 cancel.
        int action = ev.getAction();
        float x = ev.getX();
        float y = ev.getY();
        int degree;
        if (action == 0) {
            // Returning false on down means this view receives no further events of the gesture.
            if (this.handlesHidden) {
                return false;
            }
            this.downX = x;
            this.downY = y;
            this.rotating = false;
            this.editTriggered = false;
            // Handles are checked only on the active item, in the order rotate, edit, delete, so
            // rotate wins where hit areas overlap.
            if (this.activeIndex >= 0) {
                if (this.isOnRotateHandle(this.items.get(this.activeIndex), ev)) {
                    RectF rect = this.items.get(this.activeIndex).getDrawConfig().getDestRect();
                    // The angle from computeDegree is converted from radians to whole degrees;
                    // moves subtract it so only the change in finger angle counts.
                    this.touchStartAngle = (int) (PointUtils.computeDegree(x, y, rect.centerX(), rect.centerY()) * 180.0 / 3.141592653589793);
                    this.baseDegree = this.items.get(this.activeIndex).getDrawConfig().getBaseDegree();
                    this.baseScale = this.items.get(this.activeIndex).getDrawConfig().getBaseScale();
                    this.startDegree = this.items.get(this.activeIndex).getDrawConfig().getDegree();
                    this.startScale = this.items.get(this.activeIndex).getDrawConfig().getScale();
                    this.rotating = true;
                    // Returning true keeps the following move events coming to this view.
                    return true;
                }

                if (this.isOnEditHandle(this.items.get(this.activeIndex), ev)) {
                    this.editTriggered = true;
                    if (this.operateListener != null) {
                        this.operateListener.onEdit(this.activeIndex);
                    }

                    // Edit and delete fire on touch down itself, and returning false means the
                    // rest of that gesture is not delivered here.
                    return false;
                }

                if (this.isOnDeleteHandle(this.items.get(this.activeIndex), ev)) {
                    this.deleteTriggered = true;
                    if (this.operateListener != null) {
                        this.operateListener.onDelete(this.activeIndex);
                    }

                    return false;
                }
            }

            // A touch outside the handles clears the selection and hit-tests the items from the
            // highest index downward, so the item onDraw paints on top wins. The
            // loop reuses degree as the index.
            this.activeIndex = -1;

            for (degree = this.items.size() - 1; degree >= 0; --degree) {
                if (this.isInsideItem(this.items.get(degree), ev)) {
                    this.activeIndex = degree;
                    break;
                }
            }

            // The listener receives -1 when the touch hit no item, which also clears the
            // selection.
            if (this.operateListener != null) {
                this.operateListener.onItemSelected(this.activeIndex);
            }

            this.invalidate();
            // Offsets are captured so that a drag moves the item relative to where it stood at
            // down; with no hit, control falls through to super.onTouchEvent.
            if (this.activeIndex >= 0) {
                BitmapAnimationDrawable info = this.items.get(this.activeIndex);
                this.baseOffsetXY = info.getDrawConfig().getBaseOffsetXY();
                this.offsetXY = info.getDrawConfig().getOffsetXY();
                return true;
            }
        } else {
            // Lifting the finger hides both guides, then falls through to super.onTouchEvent.
            if (action == 1) {
                this.showVGuide = false;
                this.showHGuide = false;
                this.invalidate();
            } else {
                // Every action other than move returns here; cancel also hides the guides.
                if (action != 2) {
                    if (action == 3) {
                        this.showVGuide = false;
                        this.showHGuide = false;
                        this.invalidate();
                    }

                    return super.onTouchEvent(ev);
                }

                double scale;
                if (this.rotating) {
                    RectF rect = this.items.get(this.activeIndex).getDrawConfig().getDestRect();
                    // degree now holds the new angle: startDegree plus the change in finger angle,
                    // wrapped once into -180..180. Example: startDegree 170 with the finger moving
                    // from 10 to 40 gives 200, which wraps to -160.
                    degree = (int) (PointUtils.computeDegree(x, y, rect.centerX(), rect.centerY()) * 180.0 / 3.141592653589793);
                    degree -= this.touchStartAngle;
                    degree += this.startDegree;
                    if (degree < -180) {
                        degree += 360;
                    } else if (degree > 180) {
                        degree -= 360;
                    }

                    // Snap to multiples of 90 degrees and show the matching guide line
                    if (Math.abs(degree) < 5) {
                        // The test is strictly under 5, so up to 4 degrees either way snaps; for
                        // example -177 snaps to -180 and shows the horizontal guide, while angles
                        // near ±90 show the vertical one.
                        this.showHGuide = true;
                        this.showVGuide = false;
                        degree = 0;
                    } else if (Math.abs(degree - 90) < 5) {
                        this.showHGuide = false;
                        this.showVGuide = true;
                        degree = 90;
                    } else if (Math.abs(degree - 180) < 5) {
                        this.showHGuide = true;
                        this.showVGuide = false;
                        degree = 180;
                    } else if (Math.abs(degree + 90) < 5) {
                        this.showHGuide = false;
                        this.showVGuide = true;
                        degree = -90;
                    } else if (Math.abs(degree + 180) < 5) {
                        this.showHGuide = true;
                        this.showVGuide = false;
                        degree = -180;
                    } else {
                        this.showHGuide = false;
                        this.showVGuide = false;
                    }

                    // These offsets put the guide lines through the item's center rather than
                    // through the view's center.
                    this.guideOffsetX = (int) rect.centerX() - this.getWidth() / 2;
                    this.guideOffsetY = (int) rect.centerY() - this.getHeight() / 2;

                    // The new scale is startScale times the finger's current distance from the
                    // center over its distance at down, with a floor of 0.2. Example: 100 px at
                    // down and 150 px now with startScale 1.0 gives 1.5.
                    scale = Math.sqrt((x - rect.centerX()) * (x - rect.centerX()) + (y - rect.centerY()) * (y - rect.centerY()));
                    double startDistance = Math.sqrt((this.downX - rect.centerX()) * (this.downX - rect.centerX()) + (this.downY - rect.centerY()) * (this.downY - rect.centerY()));
                    scale = scale * this.startScale / startDistance;
                    if (scale < 0.20000000298023224D) {
                        scale = 0.20000000298023224D;
                    }
                    BitmapAnimationDrawable info = this.items.get(this.activeIndex);
                    // Only the change since down is applied on top of the base values. Example:
                    // baseDegree 10, startDegree 30 and degree 45 give a rotation of 25. Scale
                    // works the same way, and the listener receives the same two values.
                    info.setRotation(degree - this.startDegree + this.baseDegree);
                    info.setScale((float) (scale - startScale + baseScale));
                    if (this.operateListener != null) {
                        this.operateListener.onRotationChanged(this.activeIndex, degree - this.startDegree + this.baseDegree);
                        this.operateListener.onScaleChanged(this.activeIndex, (float) (scale - startScale + baseScale));
                    }
                    this.invalidate();
                } else if (this.activeIndex >= 0) {
                    // The drag distance is converted to units of a 600-wide reference. A view 1200
                    // px wide has 2 px per unit, so a 100 px drag is 50 units.
                    float realW = getWidth();
                    float realOffsetX = (x - this.downX) / (realW / 600f);
                    float realOffsetY = (y - this.downY) / (realW / 600f);
                    BitmapAnimationDrawable info = this.items.get(this.activeIndex);
                    float drawOffX = realOffsetX;
                    float drawOffY = realOffsetY;
                    // Snap to the horizontal/vertical center when close enough
                    if (Math.abs(offsetXY[0] + realOffsetX) < 20f / (realW / 600f)) {
                        // Snapping happens when the item's new offset from center (offsetXY plus
                        // the drag) is within 20 px of zero, expressed in units, which is 10 units
                        // at 1200 px. drawOffX = -offsetXY[0] then makes that offset exactly zero,
                        // and the guide is drawn at the view center.
                        this.showVGuide = true;
                        drawOffX = -offsetXY[0];
                        this.guideOffsetX = 0;
                    } else {
                        this.showVGuide = false;
                    }

                    // The vertical offset follows the same rule, showing the horizontal guide at
                    // the view center.
                    if (Math.abs(offsetXY[1] + realOffsetY) < 20f / (realW / 600f)) {
                        this.showHGuide = true;
                        drawOffY = -offsetXY[1];
                        this.guideOffsetY = 0;
                    } else {
                        this.showHGuide = false;
                    }

                    // The new position is the base offset captured at down plus the drag, and the
                    // listener receives it in a fresh array.
                    info.setX(this.baseOffsetXY[0] + drawOffX);
                    info.setY(this.baseOffsetXY[1] + drawOffY);
                    if (this.operateListener != null) {
                        this.operateListener.onPositionChanged(this.activeIndex, new float[]{baseOffsetXY[0] + drawOffX, baseOffsetXY[1] + drawOffY});
                    }
                    this.invalidate();
                }
            }
        }

        // Touch downs that hit no item, ups and handled moves all return the result of the
        // superclass handler.
        return super.onTouchEvent(ev);
    }

    /**
     * Only the list reference is replaced; activeIndex is not reset here.
     */
    public void setItems(ArrayList<BitmapAnimationDrawable> items) {
        this.items = items;
        this.invalidate();
    }

    /**
     * Sets only the first item's timing and needs a non-empty list. Example: 2.5 gives start 0 and
     * end 2500.
     */
    public void setDurationS(float durationS) {
        items.get(0).setStartTime(0L);
        items.get(0).setEndTime((long) (durationS * 1000.0F));
    }

    public void setOperateListener(OperateListener operateListener) {
        this.operateListener = operateListener;
    }
}
