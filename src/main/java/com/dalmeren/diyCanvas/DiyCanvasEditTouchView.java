/*
 * Draws and handles touch controls for one selected MaterialTemplate on a canvas whose templates
 * MaterialDrawer holds; onDraw draws nothing until bind supplies the drawer. Drawing and touch
 * both work in a logical space 600 units wide, scaled to the view width, so the icon rectangles
 * saved by drawControls can be hit-tested against converted touch points. A press on an icon or on
 * a different template stores a TouchAction that runs only on lift. A press on the selected
 * template moves it, and a press on the rotate icon rotates and scales it. Results go to the
 * TemplateListener as edit, delete, top and transform calls.
 */
package com.dalmeren.diyCanvas;

import android.app.Dialog;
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

import androidx.annotation.Nullable;

import com.dalmeren.component.PromptDialog;
import com.dalmeren.ui.R;
import com.valnero.animation.utils.PointUtils;
import com.valnero.animation.widget.material.DrawUnit;
import com.valnero.animation.widget.material.MaterialDrawer;
import com.valnero.animation.widget.material.TouchView;
import com.valnero.animation.widget.material.template.MaterialTemplate;

public class DiyCanvasEditTouchView extends TouchView {


    /**
     * The template whose controls are shown, or null when nothing is selected; SelectAction sets
     * it directly.
     */
    MaterialTemplate selected;

    @Override
    public DrawUnit getSelectedDrawUnit() {
        return null;
    }

    @Override
    public void clearSelect(){
        selected = null;
        postInvalidate();
    }

    Bitmap rotateIcon;
    Bitmap deleteIcon;
    Bitmap editIcon;
    Bitmap topIcon;

    /**
     * Draws a dashed frame 20 units outside the template's area with an icon centred on each
     * corner, all rotated with the template about its centre. The icon rectangles are stored
     * unrotated, which is why the hit tests rotate the touch point back instead.
     */
    public void drawControls(Canvas canvas){

        if(selected==null){
            return;
        }
        RectF rect = selected.getArea();
        if (rect==null){
            return;
        }

        canvas.save();
        // 旋转
        canvas.rotate(selected.getRotateDegree(), rect.centerX(), rect.centerY());

        // 画边框
        RectF rect2 = new RectF();
        rect2.left = rect.left;
        rect2.top = rect.top;
        rect2.right = rect.right;
        rect2.bottom = rect.bottom;

        // Grows the frame by 20 units on each side; for example, an area spanning 100..200 gives a
        // frame of 80..220 whose corners carry the icons.
        rect2.left-=20;
        rect2.top-=20;
        rect2.right+=20;
        rect2.bottom+=20;

        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#FD4274"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2); // 设置边框的线宽

        paint.setPathEffect(new DashPathEffect(new float[]{8, 8},0));
        canvas.drawRect(rect2, paint);

        // 20X20内边距
        // 左上是编辑，右上是删除，左下是置顶，右下是旋转

        // 加载图标
        if(rotateIcon==null){
            rotateIcon = BitmapFactory.decodeResource(getContext().getResources(),R.drawable.sticker_rorate_ico);
        }
        if (deleteIcon==null){
            deleteIcon = BitmapFactory.decodeResource(getContext().getResources(),R.drawable.pic_delete_ico);
        }
        if (editIcon==null){
            editIcon = BitmapFactory.decodeResource(getContext().getResources(),R.drawable.sticker_edit_ico);
        }
        if (topIcon==null){
            topIcon = BitmapFactory.decodeResource(getContext().getResources(),R.drawable.icon_set_top);
        }

        // Each icon is a square of iconSize centred on a frame corner; with the right edge at 220
        // and the bottom at 300, the rotate icon spans 200..240 by 280..320.
        rotateIconRect = new RectF(rect2.right-iconSize/2,rect2.bottom-iconSize/2,rect2.right + iconSize/2,rect2.bottom + iconSize/2);
        canvas.drawBitmap(rotateIcon, new Rect(0,0,rotateIcon.getWidth(),rotateIcon.getHeight()),rotateIconRect,null);

        deleteIconRect = new RectF(rect2.right-iconSize/2,rect2.top-iconSize/2,rect2.right + iconSize/2,rect2.top + iconSize/2);
        canvas.drawBitmap(deleteIcon,new Rect(0,0,deleteIcon.getWidth(),deleteIcon.getHeight()),deleteIconRect,null);

        editIconRect = new RectF(rect2.left - iconSize/2,rect2.top - iconSize/2,rect2.left + iconSize/2,rect2.top + iconSize/2);

        canvas.drawBitmap(editIcon,new Rect(0,0,editIcon.getWidth(),editIcon.getHeight()),editIconRect,null);

        topIconRect = new RectF(rect2.left - iconSize/2,rect2.bottom - iconSize/2,rect2.left + iconSize/2,rect2.bottom + iconSize/2);
        canvas.drawBitmap(topIcon,new Rect(0,0,topIcon.getWidth(),topIcon.getHeight()),topIconRect,null);

        canvas.restore();
    }

    /**
     * Clears no flags and adds anti-aliasing plus bitmap filtering to every paint drawn through
     * this canvas.
     */
    DrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);


    /**
     * Snapshot taken on press; moves and rotations are computed from these values and the press
     * point rather than from the previous move event, so error does not build up.
     */
    private float startCenterX;
    private float startCenterY;
    private float startRotate;
    private float startScale;
    private int startAngle;
    private MaterialTemplate startTemplate;

    private int iconSize = 40;

    /**
     * Requires selected to be non-null, which every caller checks first. The touch point is
     * rotated by minus the template's angle about its centre, back into the frame the icon
     * rectangle was stored in. It is then tested against that rectangle widened by iconSize/2 on
     * every side, so an icon at 0..40 accepts x strictly between -20 and 60. Returns false until
     * the icon has been drawn once.
     */
    public boolean isEditIconTouched(float x,float y){
        if (editIconRect==null){
            return false;
        }
        float degree = selected.getRotateDegree();
        RectF rect = selected.getArea();
        if (rect==null){
            return false;
        }
        Point point = new Point((int)x,(int)y);
        Point tmp = PointUtils.rotate(point, new Point((int)rect.centerX(),(int)rect.centerY()), -degree * Math.PI/180);
        if (tmp.x < editIconRect.right + iconSize/2 && tmp.x > editIconRect.left - iconSize/2){
            if (tmp.y < editIconRect.bottom + iconSize/2 && tmp.y > editIconRect.top - iconSize/2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same test as isEditIconTouched, against the delete icon's rectangle.
     */
    public boolean isDeleteIconTouched(float x,float y){
        if (deleteIconRect==null){
            return false;
        }
        float degree = selected.getRotateDegree();
        RectF rect = selected.getArea();
        if (rect==null){
            return false;
        }
        Point point = new Point((int)x,(int)y);
        Point tmp = PointUtils.rotate(point, new Point((int)rect.centerX(),(int)rect.centerY()), -degree * Math.PI/180);
        if (tmp.x < deleteIconRect.right + iconSize/2 && tmp.x > deleteIconRect.left - iconSize/2){
            if (tmp.y < deleteIconRect.bottom + iconSize/2 && tmp.y > deleteIconRect.top - iconSize/2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same test as isEditIconTouched, against the top icon's rectangle.
     */
    public boolean isTopIconTouched(float x,float y){
        if (topIconRect==null){
            return false;
        }
        float degree = selected.getRotateDegree();
        RectF rect = selected.getArea();
        if (rect==null){
            return false;
        }
        Point point = new Point((int)x,(int)y);
        Point tmp = PointUtils.rotate(point, new Point((int)rect.centerX(),(int)rect.centerY()), -degree * Math.PI/180);
        if (tmp.x < topIconRect.right + iconSize/2 && tmp.x > topIconRect.left - iconSize/2){
            if (tmp.y < topIconRect.bottom + iconSize/2 && tmp.y > topIconRect.top - iconSize/2) {
                return true;
            }
        }
        return false;
    }

    private RectF rotateIconRect;

    /**
     * Same test against the rotate icon; onTouchEvent checks this one first, so it wins where icon
     * areas overlap.
     */
    private boolean isRotateIconTouched(float x,float y){
        if (rotateIconRect==null){
            return false;
        }
        float degree = selected.getRotateDegree();
        RectF rect = selected.getArea();
        if (rect==null){
            return false;
        }
        Point point = new Point((int)x,(int)y);
        Point tmp = PointUtils.rotate(point, new Point((int)rect.centerX(),(int)rect.centerY()), -degree * Math.PI/180);
        if (tmp.x < rotateIconRect.right + iconSize/2 && tmp.x > rotateIconRect.left - iconSize/2){
            if (tmp.y < rotateIconRect.bottom + iconSize/2 && tmp.y > rotateIconRect.top - iconSize/2) {
                return true;
            }
        }
        return false;
    }

    private RectF deleteIconRect;
    private RectF editIconRect;
    private RectF topIconRect;

    /**
     *  删除确认
     */
    final void confirmDelete() {
        // Only shows a confirm prompt; the removal happens later in onDeleteConfirmed.
        Context context = getContext();
        new PromptDialog(context, "确定要删除吗？", (d, confirm) -> onDeleteConfirmed(d, confirm)).show();
    }

    /**
     * The dialog is dismissed either way, and only a confirm deletes.
     */
    private void onDeleteConfirmed(Dialog d, boolean confirm) {
        d.dismiss();
        if (confirm) {
            // The template is kept before selected is cleared, so the listener still receives what
            // was removed.
            MaterialTemplate deleted = selected;
            drawer.deleteTemplate(deleted);
            selected = null;
            postInvalidate();
            if (templateListener!=null){
                templateListener.onDelete(DiyCanvasEditTouchView.this,deleted);
            }
        }
    }

    final void editTemplate(){
        // Does nothing without both a selection and a listener.
        if (selected!=null&&templateListener!=null){
            templateListener.onEdit(this,selected);
        }
    }

    final void setTopTemplate(){

        // The drawer is reordered only when a listener is also bound, so without one a top tap has
        // no effect.
        if (selected!=null&&templateListener!=null){
            drawer.setTop(selected);
            templateListener.onSetTop(this,selected);
        }
    }

    /**
     * Base of the deferred tap actions; it records when the press began so a later move can tell a
     * tap from a drag. As an inner class, its subclasses pass the enclosing view through
     * view.super.
     */
    public abstract class TouchAction{
        private long startTime;

        public TouchAction(long startTime) {
            this.startTime = startTime;
        }

        public abstract void execute();

        public long getStartTime() {
            return startTime;
        }
    }

    /**
     * 待触发的动作
     */
    private TouchAction pendingAction;
    /**
     * Of these modes, only move and rotate drive ACTION_MOVE; delete, edit and top only mark which
     * icon was pressed.
     */
    private int modeNone = -1;
    private int modeMove = 0;
    private int modeRotate = 1;
    private int modeDelete = 2;
    private int modeEdit = 3;
    private int modeTop = 4;
    private int mode = modeNone;


    /**
     * Press point in logical units; move offsets and the scale ratio are measured from it.
     */
    private float downX;
    private float downY;

    public DiyCanvasEditTouchView(Context context) {
        super(context);
    }

    public DiyCanvasEditTouchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DiyCanvasEditTouchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private MaterialDrawer drawer;
    private TemplateListener templateListener;

    /**
     * Needed before touches arrive, since a press away from the icons asks the drawer for the
     * touched template.
     */
    public void bind(MaterialDrawer drawer,TemplateListener templateListener){
        this.drawer = drawer;
        this.templateListener = templateListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawer == null){
            return;
        }
        canvas.setDrawFilter(drawFilter);

        // Maps the 600-unit logical space to the canvas; a canvas 1200 pixels wide gives scale 2.
        float scale = canvas.getWidth()/ 600.0f;

        canvas.save();
        canvas.scale(scale,scale);
        // 画选择的模版，画4个角
        drawControls(canvas);
        drawCloseLine(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float eventX = event.getX();
        float eventY = event.getY();

        // Converts pixels into the same 600-unit space that drawControls used; at width 1200, a
        // touch at x=300 becomes 150.
        float scale = getWidth()/600.0f;
        eventX /= scale;
        eventY /= scale;


        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // 记录触摸按下的点
                downX = eventX;
                downY = eventY;
                // The order settles overlaps: rotate, delete, edit, top, then the templates under
                // the finger.
                if(selected!=null&&isRotateIconTouched(eventX, eventY)){
                    mode = modeRotate;
                    RectF rect = selected.getArea();
                    // The press angle about the centre, converted from radians to whole degrees,
                    // is the base that later angles are measured against.
                    startAngle = (int)(PointUtils.computeDegree (eventX, eventY, rect.centerX(), rect.centerY()) * 180 / Math.PI);
                    startRotate = selected.getRotateDegree();
                    startScale = selected.getScale();
                    postInvalidate();
                }else if(selected!=null&&isDeleteIconTouched(eventX, eventY)){
                    pendingAction = new DeleteAction(this,System.currentTimeMillis());
                    mode = modeDelete;
                }else if(selected!=null&&isEditIconTouched(eventX, eventY)) {
                    mode = modeEdit;
                    pendingAction = new EditAction(this, System.currentTimeMillis());
                }else if(selected!=null&&isTopIconTouched(eventX,eventY)){
                    mode = modeTop;
                    pendingAction = new TopAction(this, System.currentTimeMillis());
                }else{
                    // Tapping empty space clears the selection at once, and a different template
                    // is only selected on lift. Pressing the already selected template starts a
                    // move from a clone of its state.
                    MaterialTemplate lastSelected = selected;
                    MaterialTemplate template = drawer.getTouchedTemplateTouched(eventX, eventY);
                    if(template==null){
                        selected = null;
                        // 没有，就直接取消吧，不能改变状态啊
                        mode = modeNone;
                        postInvalidate();
                    }else if(lastSelected!=template) {
                        mode = modeNone;
                        pendingAction = new SelectAction(this, System.currentTimeMillis(),template);
                    }else{
                        startTemplate = selected.clone();
                        startCenterX = selected.getCenterX();
                        startCenterY = selected.getCenterY();
                        mode = modeMove;
                        postInvalidate();
                    }
                }

                // Returning true keeps this view receiving the rest of the gesture.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pendingAction!=null){
                    // Only a lift runs the pending action; a cancel drops it.
                    TouchAction toRun = pendingAction;
                    // Cleared before running, so no later event can run the same action again.
                    pendingAction = null;
                    if (action == MotionEvent.ACTION_UP) {
                        toRun.execute();
                    }
                }
                clearClosingLine();
                mode = modeNone;
                postInvalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // 按下超过200ms后移动，取消待触发的动作
                if (pendingAction!=null){
                    // For example, after a press at t=0, a move at t=150 keeps the action and a
                    // move at t=250 drops it, so a slow drag is not taken as a tap.
                    if (System.currentTimeMillis() - pendingAction.getStartTime() > 200){
                        pendingAction = null;
                    }
                }
                // Total offset from the press point, not from the last event.
                float dx = eventX - downX;
                float dy = eventY - downY;
                if (mode == modeMove) {
                    // The helper may adjust the raw offset against the template's area at press
                    // time; its two entries are added to the starting centre.
                    float[] point = computeOffsetWhenClose(startTemplate.getArea(), dx, dy);
                    selected.setCenterX(startCenterX + point[0]);
                    selected.setCenterY(startCenterY + point[1]);
                    if (templateListener!=null){
                        templateListener.onTransform(this,selected);
                    }
                } else if (mode == modeRotate) {
                    // 旋转
                    RectF rect =  selected.getArea();
                    // Angle change since the press in whole degrees, added to the rotation the
                    // template had at press time.
                    int angle = (int)(PointUtils.computeDegree (eventX, eventY, rect.centerX(), rect.centerY()) * 180 / Math.PI) - startAngle;
                    float newAngle = startRotate + angle;
                    // A single wrap keeps the angle near 0..360; for example, 350 plus 15 gives
                    // 365, which becomes 5.
                    if(newAngle < 0 ){
                        newAngle+=360;
                    }else if(newAngle>360){
                        newAngle-=360;
                    }

                    // Within 5 degrees of a multiple of 90, the angle snaps to it, so 87 becomes
                    // 90 while 5 stays 5.
                    if(Math.abs(newAngle)<5){
                        // 可以吸附0度
                        newAngle = 0;
                    }else if(Math.abs(newAngle - 90)<5){
                        // 可以吸附90度
                        newAngle = 90;
                    }else if(Math.abs(newAngle - 180)<5){
                        // 可以吸附180度
                        newAngle = 180;
                    }else if(Math.abs(newAngle - 270)<5){
                        // 可以吸附270度
                        newAngle = 270;
                    }else if(Math.abs(newAngle - 360)<5){
                        // 可以吸附360度
                        newAngle = 360;
                    }

                    selected.setRotateDegree(newAngle);


                    // Scale follows the ratio of the finger's distance from the centre now to its
                    // distance at the press.
                    double length2 = Math.sqrt((eventX - rect.centerX()) * (eventX - rect.centerX()) +
                            (eventY - rect.centerY()) * (eventY - rect.centerY()));
                    double length1 = Math.sqrt((downX - rect.centerX()) * (downX - rect.centerX()) +
                            (downY - rect.centerY()) * (downY - rect.centerY()));

                    // For example, a start scale of 1, pressed 100 units from the centre and now
                    // 150 away, gives 1.5; the result never drops below 0.1.
                    double value = startScale * length2 / length1;
                    if (value < 0.1f) {
                        value = 0.1f;
                    }

                    selected.setScale((float) value);
                    if (templateListener!=null){
                        templateListener.onTransform(this,selected);
                    }

                }

                postInvalidate();
                break;
        }
        return super.onTouchEvent(event);
    }


    /**
     *  模版操作的监听接口
     */
    public interface TemplateListener {
        /**
         * Called after drawer.setTop has run on the selected template.
         */
        public void onSetTop(DiyCanvasEditTouchView selectTemplateView, MaterialTemplate template);
        /**
         * Called when the edit icon is tapped; the template stays selected.
         */
        public void onEdit(DiyCanvasEditTouchView selectTemplateView, MaterialTemplate template);
        /**
         * Called after a confirmed delete with the removed template, which is no longer selected.
         */
        public void onDelete(DiyCanvasEditTouchView selectTemplateView, MaterialTemplate template);
        /**
         * Called on every move event in move or rotate mode with the updated selection.
         */
        public void onTransform(DiyCanvasEditTouchView selectTemplateView, MaterialTemplate template);
    }
}
