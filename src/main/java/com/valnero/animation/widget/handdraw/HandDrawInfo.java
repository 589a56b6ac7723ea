/*
 * Base description of one element in a hand-drawn animation, combining the timing from
 * TimeRangeInfo with placement, look and animation settings. Placement is a centre point plus
 * width and height, which getDrawArea and setDrawArea convert to and from a rectangle. The
 * constructor gives each instance an id, a default position and the global gesture, and
 * getGestureInfo and copyInfo put that gesture back whenever it is null. Subclasses build copies
 * by creating their own instance and calling copyInfo, and onTimeRangeChange keeps the two
 * animation durations within the element's time span.
 */
package com.valnero.animation.widget.handdraw;

import android.graphics.RectF;

import com.valnero.animation.utils.UID;

import java.util.ArrayList;

public class HandDrawInfo extends TimeRangeInfo {
    /**
     * Gesture ids; the negative values mark special gestures rather than a chosen one.
     */
    public static final int GESTURE_ID_DEFAULT = 0;                 //默认的id
    public static final int GESTURE_ID_NONE = -1;                   //无交互
    public static final int GESTURE_ID_GLOBAL = -2;                 //全局交互
    public static final int GESTURE_ID_DEFAULT_ERASE = -3;          //默认的擦除id
    /**
     * In microseconds, so 0.7 seconds; the disappear duration defaults to half of it.
     */
    public static final int s_defaultAnimationDurationUs = 700000;  //默认动画时长


    /**
     * Element kinds: text, picture and SVG.
     */
    public final static int HAND_DRAW_TYPE_TEXT = 0;
    public final static int HAND_DRAW_TYPE_PIC = 1;
    public final static int HAND_DRAW_TYPE_SVG = 2;

    private static final long serialVersionUID = 556699887722L;

    protected float centerX;                //中心点x
    protected float centerY;                //中心点y
    protected float width;                  // 画的区域的宽度
    protected float height;                 // 画的区域的高度
    private GestureInfo gestureInfo = null; //手势信息
    private float gestureSize = 0.5f;       //手势大小
    protected int rotateDegree = 0;         //旋转的角度
    protected float scale = 1;              //缩放大小

    //动画类型
    protected ElementAppearAnimationType elementAppearAnimationType = ElementAppearAnimationType.DRAW_GRADUALLY;                    //出现的动画类型
    protected ElementDisappearAnimationType elementDisappearAnimationType = ElementDisappearAnimationType.DISAPPEAR_TYPE_NONE;       //消失时候的动画类型

    private long appearAnimationDurationUs = s_defaultAnimationDurationUs;  // 进入动画时长
    /**
     * 350000 microseconds by default.
     */
    private long disappearAnimationDurationUs = s_defaultAnimationDurationUs / 2;// 离开动画时长

    private boolean inverse = false;                  //反转
    private ArrayList<KeyFrameData> keyFrameDataList; //关键帧数据列表

    public HandDrawInfo() {
        //生成id
        this.id = "hand_draw_" + UID.next();
        this.keyFrameDataList = new ArrayList<KeyFrameData>();

        //默认的居中
        setCenterX(300);
        setCenterY(300);
        // Height stays 0, so getDrawArea returns null until a height is set.
        setWidth(300);

        setGestureInfo(new GestureInfo(GESTURE_ID_GLOBAL, "gesture_use_quanju", 0, 0, 0, 0, true));
    }

    /**
     * 适配居中
     *
     * @param src_height 绘制的画面高度
     */
    public void adjust2CenterY(float src_height) {
        if (src_height != 0) {
            // e.g. a src_height of 300 gives centerY = 600 / 300 / 2 = 1; a src_height of 0 leaves
            // centerY unchanged.
            centerY = 600.f / src_height / 2;
        }
    }

    /**
     * 复制的全部信息
     *
     * @param info
     */
    public void copyInfo(HandDrawInfo info) {
        // Writes this element's state into the given target, its id included, so the copy carries
        // the same id as the source.
        info.id = id;
        info.beginTime = beginTime;
        info.duration = duration;

        info.centerX = centerX;
        info.centerY = centerY;
        info.width = width;
        info.height = height;
        info.isSelected = isSelected;
        info.sceneId = sceneId;
        info.sceneBeginTimeMs = sceneBeginTimeMs;
        info.sceneEndTimeMs = sceneEndTimeMs;
        info.appearAnimationDurationUs = appearAnimationDurationUs;
        info.disappearAnimationDurationUs = disappearAnimationDurationUs;
        info.gestureSize = gestureSize;
        info.elementAppearAnimationType = elementAppearAnimationType;
        info.elementDisappearAnimationType = elementDisappearAnimationType;
        info.rotateDegree = rotateDegree;
        info.inverse = inverse;
        info.groupId = groupId;
        //保存关键帧数据
        if (this.keyFrameDataList != null) {
            ArrayList<KeyFrameData> keyFrameDataList = new ArrayList<>();
            for (int i = 0; i < this.keyFrameDataList.size(); i++) {
                keyFrameDataList.add(this.keyFrameDataList.get(i).copy());
            }
            info.keyFrameDataList = keyFrameDataList;
        }
        //全局默认
        if (getGestureInfo() == null) {
            // This fills in the source, not the target, so copyInfo can change the object it
            // copies from.
            setGestureInfo(new GestureInfo(HandDrawInfo.GESTURE_ID_GLOBAL, "gesture_use_quanju", 0, 0, 0, 0, true));
        }
        //保存手势id
        info.gestureInfo = gestureInfo.copy();
        info.scale = scale;
    }

    //判断合法
    public boolean checkValid() {
        // Always true here; PicHandDrawInfo overrides it with checks on its file.
        return true;
    }

    //复制数据
    public HandDrawInfo copy() {
        // Subclasses such as PicHandDrawInfo override this to return a filled-in instance of their
        // own type.
        HandDrawInfo handDrawInfo = null;

        return handDrawInfo;
    }

    @Override
    public String getAnimationName() {
        // Maps the appear animation type to its display label; DRAW_GRADUALLY and any type not
        // listed fall through to the gradual-draw label.
        if (elementAppearAnimationType == ElementAppearAnimationType.APPEAR_DIRECTLY)
            return "直接出现";
        else if (elementAppearAnimationType == ElementAppearAnimationType.MOVE_LEFT_2_RIGHT) return "从左到右移入";
        else if (elementAppearAnimationType == ElementAppearAnimationType.MOVE_TOP_2_BOTTOM) return "从上到下移入";
        else if (elementAppearAnimationType == ElementAppearAnimationType.MOVE_BOTTOM_2_TOP) return "从下到上移入";
        else if (elementAppearAnimationType == ElementAppearAnimationType.MOVE_RIGHT_2_LEFT) return "从右到左移入";
        else if (elementAppearAnimationType == ElementAppearAnimationType.DRAW_DIRECTLY_TOP_2_BOTTOM) return "从上到下画出";
        else if (elementAppearAnimationType == ElementAppearAnimationType.DRAW_DIRECTLY_LEFT_2_RIGHT) return "从左到右画出";
        else if (elementAppearAnimationType == ElementAppearAnimationType.APPEAR_SUMIAO) return "轮廓扩散";
        else if (elementAppearAnimationType == ElementAppearAnimationType.APPEAR_A2B) return "变形转换";
        else if (elementAppearAnimationType == ElementAppearAnimationType.APPEAR_FROM_SELF_CENTER) return "放大出现";
        return "逐渐画出";
    }

    public long getAppearAnimationDurationUs() {
        return appearAnimationDurationUs;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public long getDisappearAnimationDurationUs() {
        return disappearAnimationDurationUs;
    }

    public RectF getDrawArea() {
        // Returns null, not an empty rect, when either size is 0; otherwise e.g. centre 300,300
        // with size 300 by 200 gives 150,200 to 450,400.
        if (width == 0 || height == 0) return null;
        return new RectF(centerX - width / 2, centerY - height / 2, centerX + width / 2, centerY + height / 2);
    }

    public ElementAppearAnimationType getElementAppearAnimationType() {
        return elementAppearAnimationType;
    }

    public ElementDisappearAnimationType getElementDisappearAnimationType() {
        return elementDisappearAnimationType;
    }

    public GestureInfo getGestureInfo() {

        // Installs the global gesture on demand, so this getter never returns null.
        if (gestureInfo == null) {
            setGestureInfo(new GestureInfo(HandDrawInfo.GESTURE_ID_GLOBAL, "gesture_use_quanju", 0, 0, 0, 0, true));
        }
        return this.gestureInfo;
    }

    public float getGestureSize() {
        return gestureSize;
    }

    public float getHeight() {
        return height;
    }

    public ArrayList<KeyFrameData> getKeyFrameDatas() {
        return keyFrameDataList;
    }

    public int getRotateDegree() {
        return rotateDegree;
    }

    public float getScale() {
        return scale;
    }

    public float getWidth() {

        return width;
    }

    public boolean isInverse() {
        return inverse;
    }

    public void onTimeRangeChange() {

        //设置描画动画、消失动画最大时长
        long sceneBeginTimeUs = getBeginTime() * 1000L + 0, sceneEndTimeUs = (getBeginTime() + getDuration()) * 1000L - 0;

        // When both animations together exceed the span, they shrink in proportion and disappear
        // takes the remainder, so their sum equals the span exactly. E.g. a 500 ms span is 500000
        // us; the defaults 700000 and 350000 sum to 1050000, so appear becomes 700000 * 500000 /
        // 1050000 = 333333 and disappear 166667. The "* 3 / 3" leaves the span as it is.
        if (getAppearAnimationDurationUs() + getDisappearAnimationDurationUs() > (sceneEndTimeUs - sceneBeginTimeUs) * 3 / 3) {
            long appearDurationUs = getAppearAnimationDurationUs() * ((sceneEndTimeUs - sceneBeginTimeUs) * 3 / 3) / (getAppearAnimationDurationUs() + getDisappearAnimationDurationUs());
            setAppearAnimationDurationUs(appearDurationUs);
            setDisappearAnimationDurationUs(((sceneEndTimeUs - sceneBeginTimeUs) * 3 / 3) - appearDurationUs);
        }

    }

    public void setAppearAnimationDurationUs(long appearAnimationDurationUs) {
        this.appearAnimationDurationUs = appearAnimationDurationUs;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    public void setDisappearAnimationDurationUs(long disappearAnimationDurationUs) {
        this.disappearAnimationDurationUs = disappearAnimationDurationUs;
    }

    public void setDrawArea(RectF rect) {
        if (null == rect)
            return;

        // Takes centre and size from the rect; a null rect changes nothing.
        centerX = rect.centerX();
        centerY = rect.centerY();
        width = rect.width();
        height = rect.height();
    }

    public void setElementAppearAnimationType(ElementAppearAnimationType elementAppearAnimationType) {
        this.elementAppearAnimationType = elementAppearAnimationType;
    }

    public void setElementDisappearAnimationType(ElementDisappearAnimationType elementDisappearAnimationType) {
        this.elementDisappearAnimationType = elementDisappearAnimationType;
    }

    public void setGestureInfo(GestureInfo gestureInfo) {

        this.gestureInfo = gestureInfo;
    }

    public void setGestureSize(float gestureSize) {
        this.gestureSize = gestureSize;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setInverse(boolean inverse) {
        this.inverse = inverse;
    }

    public void setKeyFrameDatas(ArrayList<KeyFrameData> keyFrameDatas) {
        // Stores the given list itself, not a copy.
        this.keyFrameDataList = keyFrameDatas;
    }

    public void setRotateDegree(int rotateDegree) {
        this.rotateDegree = rotateDegree;
    }

    /**
     * 设置缩放的大小
     *
     * @param scale
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    /** The element as a picture maxHeightInVideo tall, for lists; null when it has none (a text). */
    public android.graphics.Bitmap getBitmap(int maxHeightInVideo) {
        return null;
    }
}
