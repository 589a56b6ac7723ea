/*
 * Draws a list of animated text items on one canvas and lets the user select one, drag it, rotate
 * and scale it from a corner handle, or tap its edit and delete handles. Each gesture starts on
 * ACTION_DOWN in onTouchEvent. It first tests the handles of the item that is already active, then
 * picks the topmost item whose body contains the touch, and it stores the start values that later
 * ACTION_MOVE events measure against. The view writes nothing back to the items; it reports the
 * new angle, scale or offset through OperateListener. onDraw paints the items, then the frame and
 * handles of the active item, which set the handle rectangles the hit tests read, and last any
 * snapping guide lines set during a drag.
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
import com.valnero.animation.textstyles.geci.SingleLineAnimationDrawable;
import com.valnero.animation.utils.PointUtils;

import java.util.ArrayList;

public class PictureVideoTextEditView extends View
{
    private DrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Handle icons, decoded on first use in drawSelectionFrame and kept for later frames.
     */
    private Bitmap  deleteIcon, rotateIcon, editIcon;
    /**
     * Handle rectangles from the last drawSelectionFrame call, in the item's unrotated
     * coordinates. They are null while no frame is drawn or the view is locked, which makes the
     * matching hit test return false.
     */
    private RectF deleteRect,rotateRect,editRect;
    /**
     * onDraw multiplies this by 1000 before passing it to each item's draw.
     */
    private long timeSeconds;

    private OperateListener  listener;//操作监听

    private ArrayList<SingleLineAnimationDrawable> items;
    /**
     * -1 means no item is selected; any other value indexes items directly.
     */
    private int activeIndex;//当前被激活操作的道具索引，
    /**
     * rotating is set when ACTION_DOWN hits the rotate handle and sends later ACTION_MOVE events
     * to rotate and scale instead of move.
     */
    private boolean rotating,editing,deleting;

    /**
     * Touch position at ACTION_DOWN; drags and the scale ratio are measured from it.
     */
    private float touchDownX,touchDownY;
    /**
     * Read from the selected item's config at ACTION_DOWN: the move branch adds the drag to
     * baseOffsetXY and snaps using offsetXY.
     */
    private float  baseOffsetXY[];
    private float  offsetXY[];//初始偏移

    /**
     * Whole-degree values captured when the rotate handle is pressed: the item's degree, the
     * finger's angle around the item centre, and the item's base degree.
     */
    private int   startDegree,startAngleOffset,startBaseDegree;
    private float startScale,baseScale;

    /**
     * While true, ACTION_DOWN is refused and the frame is drawn without handles.
     */
    private boolean locked = false;
    /**
     * Handle icons are drawn handleSize pixels square, and the hit tests accept a square twice as
     * wide around each handle.
     */
    private int handleSize=60;//点击区域大小

    private boolean showHorizontalGuide,showVerticalGuide;
    /**
     * Pixel offsets of the guide lines from the view centre; onDraw adds them to half the canvas
     * size.
     */
    private int offsetX,offsetY;

    /**
     * Receives every gesture result; index is a position in items, and onSelect gets -1 when a tap
     * hits no item.
     */
    public interface OperateListener{
        void onSelect(int index);
        void onRotate(int index,int degree);
        void onMove(int index,float offset[]);
        void onScale(int index,float scale);
        void onDelete(int index);
        void onEdit(int index);
    }

    public PictureVideoTextEditView(Context context) {
        super(context);
        initState();
    }

    public PictureVideoTextEditView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initState();
    }

    public PictureVideoTextEditView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initState();
    }

    private void drawHorizontalGuide(Canvas canvas, int y){
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#FD4274"));
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2.0f);
        canvas.drawLine(0, y, canvas.getWidth(), y, paint);
    }
    private void drawVerticalGuide(Canvas canvas, int x){
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#FD4274"));
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2.0f);
        canvas.drawLine(x, 0, x, canvas.getHeight(), paint);
    }
    /**
     * Draws a dashed frame 20 pixels outside the item's destination rectangle, rotated by the
     * item's degree about its centre, with edit, delete and rotate handles on its top-left,
     * top-right and bottom-right corners. The handle rectangles are stored without the rotation,
     * so the hit tests turn the touch point back by the same angle before comparing.
     */
    private void drawSelectionFrame(Context context,Canvas canvas,AnimationDrawable animationDrawable){
        AnimationDrawConfig config = animationDrawable.getDrawConfig();
        if(config==null){//无法绘制图标
            editRect = null;rotateRect = null;deleteRect = null;
            return;
        }
        // With no destination rectangle there is nothing to place handles on, so the old handle
        // rectangles are cleared and cannot be hit.
        if(config.getDestRect()==null){
            editRect = null;rotateRect = null;deleteRect=null;
            return;
        }
        //放大下，在外面
        RectF  rect = new RectF();
        rect.left = config.getDestRect().left - 20;
        rect.top = config.getDestRect().top - 20;
        rect.right = config.getDestRect().right + 20;
        rect.bottom = config.getDestRect().bottom + 20;

        if(editIcon==null) editIcon =   BitmapFactory.decodeResource(context.getResources(), R.drawable.sticker_edit_ico);
        if(rotateIcon==null) rotateIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.sticker_rorate_ico);
        if(deleteIcon==null) deleteIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.pic_delete_ico);

        // The rotation applies only until restore, so guide lines drawn later are not rotated.
        canvas.save();
        canvas.rotate(config.getDegree(),rect.centerX(),rect.centerY());//转回来

        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#FD4274"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2.0f);
        paint.setPathEffect(new DashPathEffect(new float[] { 8, 8 }, 0));
        canvas.drawRect(rect,paint);

        if(locked){//锁定时不显示
            editRect = null;deleteRect = null;rotateRect=null;//防止他们点击
        }else{
            // Each handle is a handleSize square centred on a frame corner; with 60 the edit
            // handle spans 30 pixels either side of the top-left corner.
            editRect = new RectF(rect.left-handleSize/2,rect.top-handleSize/2,rect.left+handleSize/2,rect.top+handleSize/2);
            canvas.drawBitmap(editIcon,new Rect(0, 0, editIcon.getWidth(), editIcon.getHeight()), editRect, null);

            rotateRect = new RectF(rect.right-handleSize/2,rect.bottom-handleSize/2,rect.right+handleSize/2,rect.bottom+handleSize/2);
            canvas.drawBitmap(rotateIcon,new Rect(0, 0, rotateIcon.getWidth(), rotateIcon.getHeight()), rotateRect, null);

            deleteRect = new RectF(rect.right-handleSize/2,rect.top-handleSize/2,rect.right+handleSize/2,rect.top+handleSize/2);
            canvas.drawBitmap(deleteIcon,new Rect(0, 0, deleteIcon.getWidth(), deleteIcon.getHeight()), deleteRect, null);
        }
        canvas.restore();
    }
    private void initState() {
        items = new ArrayList<>();
        activeIndex = -1;
    }

    /**
     * Turns the touch point about the item centre by minus the item's degree, putting it in the
     * same unrotated frame as deleteRect. It then accepts the point if it lies strictly inside
     * deleteRect widened by handleSize/2 on each side. With handleSize 60 that is a 120-pixel
     * square centred on the top-right frame corner.
     */
    public boolean  isDeleteHit(AnimationDrawable shape, MotionEvent evnet){
        //点击点， 首先角度旋转
        if(this.deleteRect==null) return false;
        if(shape.getDrawConfig()==null) return false;
        AnimationDrawable animationDrawable = shape;
        AnimationDrawConfig config = animationDrawable.getDrawConfig();
        if(config==null) return false;
        RectF rect = config.getDestRect();
        if(rect==null) return false;

        double radian = config.getDegree()*Math.PI/180.0;
        Point touchPoint= new Point((int)evnet.getX(), (int)evnet.getY());
        //得到矩形的坐标短，中心点，旋转角度
        //当前旋转的角度，直接返回逆时针旋转后的点
        Point pt = PointUtils.rotate(touchPoint, new Point((int)rect.centerX(),(int)rect.centerY()), -radian);
        if(pt.x>=this.deleteRect.right+handleSize/2 || pt.x<= this.deleteRect.left-handleSize/2){ return false; }
        if(pt.y>=this.deleteRect.bottom+handleSize/2 || pt.y<= this.deleteRect.top-handleSize/2){ return false; }
        return true;
    }
    /**
     * Same test as isDeleteHit, against the edit handle on the top-left corner.
     */
    public boolean  isEditHit(AnimationDrawable shape, MotionEvent evnet){
        //点击点， 首先角度旋转
        if(this.editRect==null) return false;
        if(shape.getDrawConfig()==null) return false;
        AnimationDrawable animationDrawable = shape;
        AnimationDrawConfig config = animationDrawable.getDrawConfig();
        if(config==null) return false;
        RectF rect = config.getDestRect();
        if(rect==null) return false;

        double radian = config.getDegree()*Math.PI/180.0;
        Point touchPoint= new Point((int)evnet.getX(), (int)evnet.getY());
        //得到矩形的坐标短，中心点，旋转角度
        //当前旋转的角度，直接返回逆时针旋转后的点
        Point pt = PointUtils.rotate(touchPoint, new Point((int)rect.centerX(),(int)rect.centerY()), -radian);
        if(pt.x>=this.editRect.right+handleSize/2 || pt.x<= this.editRect.left-handleSize/2){ return false; }
        if(pt.y>=this.editRect.bottom+handleSize/2 || pt.y<= this.editRect.top-handleSize/2){ return false; }
        return true;
    }
    /**
     * The touch, turned back by the item's degree about its centre, must lie strictly inside the
     * destination rectangle; points on its edge count as misses.
     */
    public boolean  isBodyHit(AnimationDrawable shape, MotionEvent evnet){
        //点击点， 首先角度旋转
        if(shape.getDrawConfig()==null) return false;
        AnimationDrawable animationDrawable = shape;
        AnimationDrawConfig config = animationDrawable.getDrawConfig();
        if(config==null) return false;
        RectF rect = config.getDestRect();
        if(rect==null) return false;

        double radian = config.getDegree()*Math.PI/180.0;
        Point touchPoint= new Point((int)evnet.getX(), (int)evnet.getY());
        //得到矩形的坐标短，中心点，旋转角度
        //当前旋转的角度，直接返回逆时针旋转后的点
        Point pt = PointUtils.rotate(touchPoint, new Point((int)rect.centerX(),(int)rect.centerY()), -radian);
        if(pt.x>=rect.right || pt.x<= rect.left){ return false; }
        if(pt.y>=rect.bottom || pt.y<= rect.top){ return false; }
        return true;
     }

    /**
     * Needs a selection: activeIndex must be 0 or more, as it indexes items directly.
     */
    public AnimationDrawConfig  getActiveItemCurrentPos(){
        return items.get(activeIndex).getDrawConfig();
    }
    public int getActiveItemIndex(){
        return activeIndex;
    }
    /**
     * Same test as isDeleteHit, against the bottom-right handle. The rotate and delete areas share
     * the right edge and are each 120 pixels tall, so they overlap when the destination rectangle
     * is under 80 pixels tall, and onTouchEvent then takes rotate.
     */
    public boolean  isRotateHit(AnimationDrawable shape, MotionEvent evnet){
        //点击点， 首先角度旋转
        if(this.rotateRect ==null) return false;
        if(shape.getDrawConfig()==null) return false;
        AnimationDrawable animationDrawable = shape;
        AnimationDrawConfig config = animationDrawable.getDrawConfig();
        if(config==null) return false;
        RectF rect = config.getDestRect();
        if(rect==null) return false;

        double radian = config.getDegree()*Math.PI/180.0;
        Point touchPoint= new Point((int)evnet.getX(), (int)evnet.getY());
        //得到旋转点，返回旋转角度
        //当前旋转的角度，直接返回逆时针旋转后的点
        Point pt = PointUtils.rotate(touchPoint, new Point((int)rect.centerX(),(int)rect.centerY()), -radian);
        if(pt.x>=this.rotateRect.right+handleSize/2 || pt.x<= this.rotateRect.left-handleSize/2){ return false; }
        if(pt.y>=this.rotateRect.bottom+handleSize/2 || pt.y<= this.rotateRect.top-handleSize/2){ return false; }
        return true;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int i = 0;
        canvas.setDrawFilter(drawFilter);

        // Items are drawn in list order, so a later item covers an earlier one, and the frame is
        // drawn after all of them.
        AnimationDrawable activeAnimation = null;
        //先绘制，再绘制edit
        for (i = 0; i < items.size(); i++) {
            SingleLineAnimationDrawable animationDrawable = items.get(i);
            animationDrawable.draw(canvas,timeSeconds*1000);

            if(i==this.activeIndex){
                activeAnimation = animationDrawable;
            }
        }

        if(activeAnimation!=null)
            drawSelectionFrame(getContext(),canvas, activeAnimation);

        // Guides come last, over items and frame, through the point that offsetX and offsetY give
        // relative to the centre.
        if(showHorizontalGuide){
            drawHorizontalGuide(canvas,offsetY+canvas.getHeight()/2);
        }
        if(showVerticalGuide){
            drawVerticalGuide(canvas,offsetX+canvas.getWidth()/2);
        }
    }

    public void setOperateListener(OperateListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        final int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        if(action == MotionEvent.ACTION_DOWN){
            // Returning false on ACTION_DOWN means this view gets no later events of the gesture.
            if(locked){//锁定状态不允许再点击
                return false;
            }
            this.touchDownX = event.getX();
            this.touchDownY = event.getY();
            rotating = false;
            editing = false;

            // Handles are tested only on the selected item, in the order rotate, edit, delete, so
            // where areas overlap the earlier one wins; if none is hit, the tap selects again
            // below.
            if(activeIndex >= 0 ){
                //先检测点击哪里,如果是在之前激活的item上拖动或缩放
                SingleLineAnimationDrawable shape = items.get(activeIndex);
                if (isRotateHit(shape, event)) {//点击旋转缩放

                    //旋转角度要和基础偏移和当前角度一起算
                    RectF rect = shape.getDrawConfig().getDestRect();
                    // The finger's starting angle around the item centre, turned from radians into
                    // whole degrees; each move subtracts it to get how far the finger has turned.
                    this.startAngleOffset = (int) (PointUtils.computeDegree(x, y, rect.centerX(), rect.centerY()) * 180.0 / Math.PI);

                    startBaseDegree = shape.getDrawConfig().getBaseDegree();
                    baseScale = shape.getDrawConfig().getBaseScale();

                    startDegree = shape.getDrawConfig().getDegree();
                    startScale = shape.getDrawConfig().getScale();
                    rotating = true;
                    return true;
                }else if(isEditHit(shape, event)){
                    editing = true;

                    if(listener !=null){
                        listener.onEdit(activeIndex);
                    }
                    // Edit and delete act on the press alone; returning false ends the gesture
                    // here, so no move follows.
                    return false;
                }  else if(isDeleteHit(shape, event)){
                    deleting = true;

                    if(listener !=null){
                        listener.onDelete(activeIndex);
                    }
                    return false;
                }
            }

            //没点击编辑操作和移动，就是选择逻辑
            activeIndex = -1;
            // The highest index that is hit wins, matching the item drawn on top.
            for (int i = items.size() - 1; i >= 0; i--) {
                SingleLineAnimationDrawable shape = items.get(i);
                if (isBodyHit(shape,event)) {
                    activeIndex = i; break;
                }
            }

            // Called even when nothing was hit, with -1, so the listener also learns of a cleared
            // selection.
            if(listener !=null){//也可以切换选择item
                listener.onSelect(activeIndex);
            }

            invalidate();
            // Start offsets are captured only for a new selection; with no hit the event falls
            // through to the base class.
            if(this.activeIndex >= 0){
                SingleLineAnimationDrawable shape = items.get(activeIndex);
                this.baseOffsetXY = shape.getDrawConfig().getBaseOffsetXY();
                this.offsetXY =  shape.getDrawConfig().getOffsetXY();//初始偏移量
                return true;//继续处理拖动
            }
        } else if(action == MotionEvent.ACTION_MOVE){

            // The one rotate handle drives both rotation, from the finger's turn around the item
            // centre, and scale, from its distance to that centre.
            if(rotating==true){

                RectF rect = items.get(activeIndex).getDrawConfig().getDestRect();
                //当前点和锚点的夹角角度，减去开始时的夹角，加上开始角度
                long angle2 = (int)(PointUtils.computeDegree(x, y, rect.centerX(), rect.centerY())*180.0/Math.PI); //计算当前角度
                angle2  = angle2 - startAngleOffset;//旋转的角度
                long angle3 =  startDegree + angle2;
                // One wrap brings the angle back into -180 to 180: a start of 170 plus a 30-degree
                // turn gives 200, kept as -160.
                if(angle3 < -180){
                    angle3 = angle3 + 360;
                }else if(angle3 > 180){
                    angle3 = angle3 - 360;
                }

                //snapping角度处理,如果处于这些角度范围5度以内，直接用这些角度
                int dis =5;
                // Angles less than 5 degrees from 0, 90, 180, -90 or -180 snap to that angle: 87
                // becomes 90 and shows the vertical guide, while 0 and ±180 show the horizontal
                // one.
                int newAngle = (int) angle3;
                showHorizontalGuide = false;
                showVerticalGuide = false;
                if (Math.abs(newAngle) < dis) {// 0
                    newAngle = 0;
                    showHorizontalGuide = true;
                } else if (Math.abs(newAngle - 90) < dis)  {
                    newAngle = 90;
                    showVerticalGuide = true;
                }
                else if ( Math.abs(newAngle - 180) < dis)  {
                    newAngle = 180;
                    showHorizontalGuide = true;
                }
                else if (Math.abs(newAngle + 90) < dis)  {
                    newAngle = -90;
                    showVerticalGuide = true;
                }
                else if (Math.abs(newAngle + 180) < dis)  {
                    newAngle = -180;
                    showHorizontalGuide = true;
                }

                // Puts the guides through the item centre, measured from the view centre.
                offsetX = (int)rect.centerX() - getWidth()/2;
                offsetY = (int)rect.centerY() - getHeight()/2;
                //scale
                double tmp = Math.sqrt((x - rect.centerX())*(x - rect.centerX())+(y - rect.centerY())*(y - rect.centerY()));
                double tmp2 = Math.sqrt((this.touchDownX - rect.centerX())*(this.touchDownX - rect.centerX())+(this.touchDownY - rect.centerY())*(this.touchDownY - rect.centerY()));

                // Scale follows the ratio of the finger's current to starting distance from the
                // centre: scale 1.0 pressed at 100 pixels, now at 150, gives 1.5.
                double scale = startScale*tmp/tmp2 ;
                if(scale <0.2f){//最小缩放0.2
                    scale = 0.2f;
                }

                if(listener !=null){
                    // Both values are sent as the change since the press added to the base value:
                    // start degree 30, base degree 10 and snapped angle 90 send 70.
                    listener.onRotate(this.activeIndex,newAngle - startDegree+startBaseDegree);
                    listener.onScale(this.activeIndex,(float) ((scale - startScale+baseScale)));
                }
                invalidate();
            }
            else{
                if(activeIndex>=0) {
                    //移动， 点击点和初始点，就是原点偏移量处理
                    float rate = getWidth()/600.0f;
                    // Drags are measured against a reference width of 600 units: on a 1200-pixel
                    // view rate is 2, so a 100-pixel drag is 50 units.
                    float moveX = ((x - this.touchDownX) / rate);
                    float moveY = ((y - this.touchDownY) / rate);
                    // If the item's offset plus the drag comes within 20 pixels (snap/rate units)
                    // of zero on an axis, the drag is set so that this sum is exactly zero, and
                    // that axis's guide shows at the view centre.
                    int snap = 20;//吸附半径
                    showHorizontalGuide = false;
                    showVerticalGuide = false;
                    if(Math.abs(this.offsetXY[0] + moveX)<snap/rate){
                        showVerticalGuide = true;//竖线
                        moveX =  -this.offsetXY[0];//初始偏移量
                        offsetX =0;
                    }
                    if(Math.abs(this.offsetXY[1] + moveY)<snap/rate){
                        showHorizontalGuide = true;
                        moveY =  -this.offsetXY[1];
                        offsetY =0;
                    }
                    if(listener !=null){
                        listener.onMove(this.activeIndex,new float[]{this.baseOffsetXY[0] + moveX,this.baseOffsetXY[1]+moveY});
                    }
                    invalidate();
                }
            }
        }else if(action==MotionEvent.ACTION_UP) {
            // Guides show only while dragging, so lifting or cancelling hides them.
            this.showVerticalGuide = false;
            this.showHorizontalGuide = false;
            invalidate();
        }
        else if(action== MotionEvent.ACTION_CANCEL){
            this.showVerticalGuide = false;
            this.showHorizontalGuide = false;
            invalidate();
        }
        // Every event not returned above also goes to the base View handling.
        return super.onTouchEvent(event);
    }
}
