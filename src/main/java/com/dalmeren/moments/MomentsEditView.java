/*
 * Implements an editable card preview: a custom View draws a shared MomentsCardRenderer, whose
 * momentsData model and laid-out rectangles it reads, and turns touches into edits of that model
 * or into OperateCallback events. Touches are mapped into a logical space 600 units wide and
 * hit-tested in a fixed priority order against the renderer's rectangles. A tap is queued as a
 * PendingAction on ACTION_DOWN and fired on finger up, unless movement or elapsed time cancels it
 * first. Moves either pan and pinch the banner crop or scroll the whole card through scrollOffset,
 * which onDraw hands back to the renderer. The public setters change momentsData and request a
 * redraw, and the getters export layer positions; setDrawer must be called before touches and most
 * of these methods, since they dereference drawer without a check.
 */
package com.dalmeren.moments;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.lansosdk.videoeditor.MediaInfo;
import com.valnero.animation.MediaCropInfo;
import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;
import java.util.List;

public class MomentsEditView extends View {

    public MomentsEditView(Context context) {
        super(context);
    }

    public MomentsEditView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MomentsEditView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Receives the outcome of taps. Every call is made from a PendingAction run while handling
     * ACTION_UP or ACTION_POINTER_UP, and each call is skipped when no callback has been set.
     */
    public interface OperateCallback {
        void onDateClicked();

        void onContentClicked(LineInfo lineInfo);

        /**
         * index is the tapped position in picList, totalPicSize is the list size when the finger
         * lifts, and cut2Grid is that picture's current flag.
         */
        void onPicClicked(int index, int totalPicSize, boolean cut2Grid);

        void onVideoAddRequested();

        /**
         * canAdd is 9 minus the number of pictures already in picList.
         */
        void onPicAddRequested(int canAdd);

        void onNickNameClicked();

        void onBgClicked();

        void onEmptyMediaClicked();

        /**
         * Receives the video's current flag unchanged; the view does not flip it here, and
         * setVideoGrid is what applies a new value.
         */
        void onVideoGridChanged(boolean isCut2Grid);

        void onTextLineClicked(LineInfo lineInfo);

        void onZanListClicked(ArrayList<ZanUserInfo> zanNameList);

        void onLocationClicked(LineInfo locationTextLineInfo);

        void onPublishTimeClicked(LineInfo lineInfo);

        void onBannerClicked();

        void onCommentsClicked(ArrayList<CommentInfo> commentInfos);
    }

    private OperateCallback operateCallback;


    /**
     * Banner gesture modes: DRAG pans the crop with one finger, and ZOOM scales it with two.
     */
    private static final int ACTION_DRAG = 0;
    private static final int ACTION_ZOOM = 1;

    /**
     * Region hit on ACTION_DOWN, or -1 for none. Only 0 (the banner) changes how moves behave;
     * pictures use 9 plus their index, and the other regions use fixed codes between 1 and 23.
     */
    private int touchTarget = -1;
    private int touchMode = ACTION_DRAG;
    private float downX;
    private float downY;
    /**
     * scrollOffset captured at ACTION_DOWN. Scrolling adds the drag distance to this start value
     * instead of piling up per-event deltas.
     */
    private float startPaddingTop;
    /**
     * Vertical shift of the card in logical units; 0 shows the top, and scroll moves clamp it to
     * zero or below.
     */
    private float scrollOffset = 0;


    /**
     * A press counts as a tap only while the finger stays within CLICK_RANGE and moves no later
     * than CLICK_MS after going down.
     */
    private static final long CLICK_MS = 500;
    /**
     * Measured in logical units, not pixels: on a view 1080 px wide the scale is 1.8, so 10 units
     * is 18 px.
     */
    private static final float CLICK_RANGE = 10;
    /**
     * Wall-clock time of ACTION_DOWN, compared against CLICK_MS on each move.
     */
    private long downTime;

    public interface Action {
        void onAction();
    }

    /**
     * At most one queued tap. Each setXxxAction replaces it; it is cleared on ACTION_DOWN, when a
     * move breaks the tap thresholds, and after it runs on finger up.
     */
    private PendingAction pendingAction;

    /**
     * Wraps an Action so the touch handler can hold and run it later; run does nothing when the
     * action is null.
     */
    public class PendingAction {
        private Action action;

        public PendingAction(Action action) {
            this.action = action;
        }

        public void run() {
            if (action != null) {
                action.onAction();
            }
        }
    }

    /**
     * Renderer that owns momentsData and the hit rectangles; every hit test, setter and getter in
     * this view goes through it.
     */
    private MomentsCardRenderer drawer;


    private void setDateAction() {
        // Shared by two touch targets, 3 and 5, so both regions report onDateClicked.
        pendingAction = new PendingAction(new Action() {
            @Override
            public void onAction() {
                if (operateCallback != null) {
                    operateCallback.onDateClicked();
                }

            }
        });
    }

    private void setHeaderAction() {
        // Reports onNickNameClicked even though it is queued for the header region, target 2.
        pendingAction = new PendingAction(new Action() {
            @Override
            public void onAction() {
                if (operateCallback != null) {
                    operateCallback.onNickNameClicked();
                }

            }
        });
    }

    private void setNickName0Action() {
        // Like every queued action, this reads momentsData when it runs at finger up, not when it
        // is queued on ACTION_DOWN.
        pendingAction = new PendingAction(new Action() {
            @Override
            public void onAction() {
                if (operateCallback != null) {
                    operateCallback.onTextLineClicked(drawer.momentsData.nickName0LineInfo);
                }

            }
        });
    }

    private void setNickName1Action() {
        pendingAction = new PendingAction(new Action() {
            @Override
            public void onAction() {
                if (operateCallback != null) {
                    operateCallback.onTextLineClicked(drawer.momentsData.nickName1LineInfo);
                }

            }
        });
    }

    private void setContentAction() {
        pendingAction = new PendingAction(new Action() {
            @Override
            public void onAction() {
                if (operateCallback != null) {
                    operateCallback.onContentClicked(drawer.momentsData.textContentLineInfo);
                }

            }
        });
    }

    private void setPicAction(final int picIndex) {
        // picIndex is fixed at ACTION_DOWN, but the list lookup happens at finger up, so the index
        // must still be valid then.
        pendingAction = new PendingAction(new Action() {
            @Override
            public void onAction() {
                if (operateCallback != null) {
                    MediaCropInfo mediaCropInfo = drawer.momentsData.picList.get(picIndex);
                    operateCallback.onPicClicked(picIndex, drawer.momentsData.picList.size(), mediaCropInfo.isCut2Grid());
                }

            }
        });
    }

    private void setVideoAction() {
        // Passes the video's current cut-to-grid flag; nothing here changes the flag.
        pendingAction = new PendingAction(new Action() {
            @Override
            public void onAction() {
                if (operateCallback != null) {
                    operateCallback.onVideoGridChanged(drawer.momentsData.videoCropInfo.isCut2Grid());
                }

            }
        });
    }

    private void setEmptyMediaAction() {
        // Does nothing while a video is set. With no pictures it reports an empty-media tap;
        // otherwise it asks for more pictures. For example, 4 pictures gives onPicAddRequested(5).
        pendingAction = new PendingAction(new Action() {
            @Override
            public void onAction() {
                if (operateCallback != null) {
                    if (drawer.momentsData.videoCropInfo == null) {
                        if (drawer.momentsData.picList.isEmpty()) {
                            operateCallback.onEmptyMediaClicked();
                        } else {
                            operateCallback.onPicAddRequested(9 - drawer.momentsData.picList.size());
                        }

                    }
                }

            }
        });
    }

    private void setLocationAction() {
        pendingAction = new PendingAction(new Action() {
            @Override
            public void onAction() {
                if (operateCallback != null) {
                    operateCallback.onLocationClicked(drawer.momentsData.locationTextLineInfo);
                }

            }
        });
    }

    private void setPublishTimeAction() {
        pendingAction = new PendingAction(new Action() {
            @Override
            public void onAction() {
                if (operateCallback != null) {
                    operateCallback.onPublishTimeClicked(drawer.momentsData.publishTimeTextLineInfo);
                }

            }
        });
    }

    private void setZanAction() {
        pendingAction = new PendingAction(new Action() {
            @Override
            public void onAction() {
                if (operateCallback != null) {
                    operateCallback.onZanListClicked(drawer.momentsData.zanNameList);
                }

            }
        });
    }

    private void setBgAction() {
        pendingAction = new PendingAction(new Action() {
            @Override
            public void onAction() {
                if (operateCallback != null) {
                    operateCallback.onBgClicked();
                }

            }
        });
    }

    private void setVideoOverlayAction() {
        // Queued for target 23, the region that ACTION_DOWN tests without the scroll offset.
        pendingAction = new PendingAction(new Action() {
            @Override
            public void onAction() {
                if (operateCallback != null) {
                    operateCallback.onVideoAddRequested();
                }

            }
        });
    }

    private void setBannerAction() {
        pendingAction = new PendingAction(new Action() {
            @Override
            public void onAction() {
                if (operateCallback != null) {
                    operateCallback.onBannerClicked();
                }

            }
        });
    }

    private void setCommentsAction() {
        pendingAction = new PendingAction(new Action() {
            @Override
            public void onAction() {
                if (operateCallback != null) {
                    operateCallback.onCommentsClicked(drawer.momentsData.commentInfos);
                }

            }
        });
    }

    /**
     * Dropping the reference is how a tap gets cancelled: finger up then finds nothing to run.
     */
    private void clearPendingAction() {
        pendingAction = null;
    }

    /**
     * Expects content coordinates, meaning logical y with the scroll offset already removed by the
     * caller. Strict comparisons leave the rectangle's edges out, and a missing video never
     * matches.
     */
    private boolean isInVideoArea(float x, float y) {
        if (drawer.momentsData.videoCropInfo == null) {
            return false;
        }
        RectF rect = drawer.momentsData.videoCropInfo.getArea();

        return x > rect.left && x < rect.right && y > rect.top && y < rect.bottom;
    }

    /**
     * Tests against drawer.addPicRect; a null rectangle never matches.
     */
    private boolean isInVideoFrameArea(float x, float y) {
        RectF rect = drawer.addPicRect;
        if (rect == null) {
            return false;
        }

        return x > rect.left && x < rect.right && y > rect.top && y < rect.bottom;
    }

    private boolean isInNickName0Area(float x, float y) {
        RectF rect = drawer.nickName0Rect;
        if (rect == null) {
            return false;
        }

        return x > rect.left && x < rect.right && y > rect.top && y < rect.bottom;
    }

    private boolean isInNickName1Area(float x, float y) {
        RectF rect = drawer.nickName1Rect;
        if (rect == null) {
            return false;
        }

        return x > rect.left && x < rect.right && y > rect.top && y < rect.bottom;
    }

    /**
     * Tests against drawer.volumeRect; a null rectangle never matches.
     */
    private boolean isInBgArea(float x, float y) {
        RectF rect = drawer.volumeRect;
        if (rect == null) {
            return false;
        }

        return x > rect.left && x < rect.right && y > rect.top && y < rect.bottom;
    }

    /**
     * Scans in list order and returns the first picture whose area contains the point, so
     * overlapping areas resolve to the lower index. Pictures whose area is still null are skipped,
     * and a null or empty list returns -1.
     */
    private int findPicIndexAt(float x, float y) {
        if (drawer.momentsData.picList == null || drawer.momentsData.picList.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < drawer.momentsData.picList.size(); i++) {
            MediaCropInfo mediaCropInfo = drawer.momentsData.picList.get(i);
            RectF rect = mediaCropInfo.getArea();
            if (rect != null &&
                    x > rect.left && x < rect.right && y > rect.top && y < rect.bottom) {
                return i;
            }

        }
        return -1;
    }

    private boolean isInDateArea(float x, float y) {
        RectF rect = drawer.headerRect;
        if (rect == null) {
            return false;
        }

        return x > rect.left && x < rect.right && y > rect.top && y < rect.bottom;
    }

    /**
     * Tests against drawer.videoDurationRect; a null rectangle never matches.
     */
    private boolean isInHeader0Area(float x, float y) {
        RectF rect = drawer.videoDurationRect;
        if (rect == null) {
            return false;
        }

        return x > rect.left && x < rect.right && y > rect.top && y < rect.bottom;
    }

    /**
     * Tests against drawer.avatarRect; a null rectangle never matches.
     */
    private boolean isInHeader1Area(float x, float y) {
        RectF rect = drawer.avatarRect;
        if (rect == null) {
            return false;
        }

        return x > rect.left && x < rect.right && y > rect.top && y < rect.bottom;
    }

    /**
     * Tests against drawer.hideRect; a null rectangle never matches.
     */
    private boolean isInAvatarArea(float x, float y) {
        RectF rect = drawer.hideRect;
        if (rect == null) {
            return false;
        }

        return x > rect.left && x < rect.right && y > rect.top && y < rect.bottom;
    }

    private boolean isInZanArea(float x, float y) {
        RectF rect = drawer.zanRect;
        if (rect == null) {
            return false;
        }

        return x > rect.left && x < rect.right && y > rect.top && y < rect.bottom;
    }

    private boolean isInCommentsArea(float x, float y) {
        RectF rect = drawer.commentRect;
        if (rect == null) {
            return false;
        }

        return x > rect.left && x < rect.right && y > rect.top && y < rect.bottom;
    }

    private boolean isInContentArea(float x, float y) {
        RectF rect = drawer.textContentRect;
        if (rect == null) {
            return false;
        }

        return x > rect.left && x < rect.right && y > rect.top && y < rect.bottom;

    }

    private boolean isInBannerArea(float x, float y) {
        RectF rect = drawer.bannerRect;
        if (rect == null) {
            return false;
        }

        return x > rect.left && x < rect.right && y > rect.top && y < rect.bottom;

    }


    private boolean isInLocationArea(float x, float y) {
        RectF rect = drawer.locationTextRect;
        if (rect == null) {
            return false;
        }

        return x > rect.left && x < rect.right && y > rect.top && y < rect.bottom;

    }

    private boolean isInPublishTimeArea(float x, float y) {
        RectF rect = drawer.publishTimeRect;
        if (rect == null) {
            return false;
        }

        return x > rect.left && x < rect.right && y > rect.top && y < rect.bottom;

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any non-zero previewMode, set through setMode, turns off all editing touches and defers
        // to View's default handling.
        if (drawer.previewMode != 0) {
            return super.onTouchEvent(event);
        } else {
            final int action = event.getActionMasked();
            // Maps screen pixels into the 600-unit logical width the renderer lays out in. With a
            // width of 1080, scale is 1.8, so a touch at (540, 900) becomes (300, 500).
            final float scale = getWidth() / 600.0f;
            final float eventX = event.getX();
            final float eventY = event.getY();
            final float x = eventX / scale;
            final float y = eventY / scale;

            final long now = System.currentTimeMillis();
            switch (action) {

                case MotionEvent.ACTION_DOWN:
                    // Resets every piece of per-gesture state, so nothing carries over from the
                    // last gesture, such as a zoom mode or a banner baseline.
                    touchTarget = -1;
                    clearPendingAction();
                    startArea = null;
                    startPaddingTop = scrollOffset;
                    downTime = now;
                    downX = x;
                    downY = y;
                    touchMode = ACTION_DRAG;

                    // Hit tests run in this order and the first match wins, so where rectangles
                    // overlap the earlier test takes the tap. Subtracting the offset turns screen
                    // y into content y: with scrollOffset -300, a touch at y=100 tests content
                    // y=400. startPaddingTop equals scrollOffset at this point, since it was just
                    // assigned.
                    if (isInNickName0Area(x, y - startPaddingTop)) {
                        setNickName0Action();
                        touchTarget = 4;
                        return true;
                    }

                    if (isInBgArea(x, y - scrollOffset)) {
                        setBgAction();
                        touchTarget = 1;
                        return true;
                    }

                    // this area is hit-tested without the scroll offset
                    if (isInAvatarArea(x, y)) {
                        setVideoOverlayAction();
                        touchTarget = 23;
                        return true;
                    }

                    if (isInHeader0Area(x, y - scrollOffset)) {
                        setHeaderAction();
                        touchTarget = 2;
                        return true;
                    }


                    if (isInNickName1Area(x, y - scrollOffset)) {
                        setNickName1Action();
                        touchTarget = 6;
                        return true;
                    }

                    if (isInDateArea(x, y - scrollOffset)) {
                        setDateAction();
                        touchTarget = 3;
                        return true;
                    }

                    // Queues the same date action as target 3, under its own code, 5.
                    if (isInHeader1Area(x, y - scrollOffset)) {
                        setDateAction();
                        touchTarget = 5;
                        return true;
                    }


                    if (isInContentArea(x, y - scrollOffset)) {
                        setContentAction();
                        touchTarget = 7;
                        return true;
                    }


                    int picIndex = findPicIndexAt(x, y - scrollOffset);
                    if (picIndex > -1) {
                        //点击某个图片
                        setPicAction(picIndex);
                        // Picture codes start at 9: with nine pictures, indices 0 to 8 map to 9 to
                        // 17, just below the video's 18.
                        touchTarget = 9 + picIndex;
                        return true;
                    }

                    if (isInVideoArea(x, y - scrollOffset)) {
                        //修改视频设置（是否填满）
                        setVideoAction();
                        touchTarget = 18;
                        return true;
                    }

                    if (isInVideoFrameArea(x, y - scrollOffset)) {
                        setEmptyMediaAction();
                        touchTarget = 8;
                        return true;
                    }

                    if (isInLocationArea(x, y - scrollOffset)) {
                        setLocationAction();
                        touchTarget = 19;
                        return true;
                    }

                    if (isInPublishTimeArea(x, y - scrollOffset)) {
                        setPublishTimeAction();
                        touchTarget = 20;
                        return true;
                    }

                    if (isInZanArea(x, y - scrollOffset)) {
                        setZanAction();
                        touchTarget = 21;
                        return true;
                    }

                    if (isInCommentsArea(x, y - scrollOffset)) {
                        setCommentsAction();
                        touchTarget = 22;
                        return true;
                    }

                    // The banner is target 0, which makes later moves pan its crop instead of
                    // scrolling. The start area is copied into a new RectF so the baseline stays
                    // fixed while each move replaces the crop area.
                    if (isInBannerArea(x, y - scrollOffset)) {
                        setBannerAction();
                        touchTarget = 0;
                        MediaCropInfo bannerCropInfo = drawer.momentsData.bannerCropInfo;
                        if (bannerCropInfo != null) {
                            RectF area = bannerCropInfo.getCropPercentArea();
                            startArea = new RectF(area.left, area.top, area.right, area.bottom);
                        }
                        return true;
                    }

                    // Consumes the down even when nothing was hit, so the view still receives the
                    // MOVE events that scroll the card.
                    return true;

                case MotionEvent.ACTION_POINTER_DOWN:
                    //第二个点按在banner上
                    if (touchTarget == 0 && event.getPointerCount() == 2) {
                        // A second finger on the banner restarts the gesture baseline. getX/getY
                        // give the first pointer here, and the finger span and midpoint are
                        // recorded as the reference for later zoom ratios.
                        downX = x;
                        downY = y;

                        float[] midpoint = midpointOf(event);
                        pinchFocusX = midpoint[0];
                        pinchFocusY = midpoint[1];
                        pinchStartSpan = spanOf(event);
                        MediaCropInfo bannerCropInfo = drawer.momentsData.bannerCropInfo;
                        if (bannerCropInfo != null) {
                            RectF area = bannerCropInfo.getCropPercentArea();
                            startArea = new RectF(area.left, area.top, area.right, area.bottom);
                        }
                        // ZOOM stays set until the next ACTION_DOWN. After one finger lifts,
                        // single-finger moves match neither banner branch, so the crop stays put
                        // until a new gesture begins.
                        touchMode = ACTION_ZOOM;
                    }
                    return super.onTouchEvent(event);
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    // Also runs on ACTION_POINTER_UP, so a still-pending tap fires when any finger
                    // lifts, not only the last one.
                    if (pendingAction != null) {
                        pendingAction.run();
                    }
                    clearPendingAction();
                    invalidate();
                    return super.onTouchEvent(event);
                case MotionEvent.ACTION_MOVE:
                    // Past 10 logical units on either axis, or 500 ms after going down, the
                    // gesture is a drag, and the queued tap is dropped.
                    if (Math.abs(x - downX) > CLICK_RANGE || Math.abs(y - downY) > CLICK_RANGE || now - downTime > CLICK_MS) {
                        //认为不是单击事件
                        clearPendingAction();
                    }

                    //判断是哪个动作
                    float offsetX = x - downX;
                    float offsetY = y - downY;
                    // With no banner media at ACTION_DOWN, startArea is null and the gesture falls
                    // through to scrolling, even though the banner was hit.
                    if (touchTarget == 0 && startArea != null) {
                        if (touchMode == ACTION_DRAG && event.getPointerCount() == 1) {
                            // cx and cy convert logical distance into crop units. With a banner
                            // 600 wide showing a crop 0.5 wide, cx=1200, so dragging 120 units
                            // right shifts the crop by 0.1 to the left. For example, (0.25..0.75)
                            // becomes (0.15..0.65), and the image follows the finger.
                            float cx = drawer.bannerRect.width() / startArea.width();
                            float cy = drawer.bannerRect.height() / startArea.height();
                            float px = offsetX / cx;
                            float py = offsetY / cy;
                            float left = startArea.left - px;
                            float top = startArea.top - py;
                            float right = startArea.right - px;
                            float bottom = startArea.bottom - py;

                            RectF rect = new RectF(left, top, right, bottom);
                            drawer.momentsData.bannerCropInfo.setCropPercentArea(rect);
                        } else if (touchMode == ACTION_ZOOM && event.getPointerCount() == 2) {
                            // Scales the crop about the crop point under the pinch midpoint, which
                            // stays fixed. Example: start (0,0,1,1), focus at the banner centre so
                            // fx=fy=0.5, and the fingers spread to twice the span. Then left =
                            // (0-0.5)/2+0.5 = 0.25 and width = 0.5, giving (0.25,0.25,0.75,0.75).
                            double zoomParam = spanOf(event) / pinchStartSpan;
                            float fx = pinchFocusX / drawer.bannerRect.width();
                            // fy removes the scroll offset captured at ACTION_DOWN from the focus
                            // y; fx uses the focus x as it is.
                            float fy = (pinchFocusY - startPaddingTop) / drawer.bannerRect.height();

                            float percentFx = startArea.left + startArea.width() * fx;
                            float percentFy = startArea.top + startArea.height() * fy;

                            float startLeft = startArea.left - percentFx;
                            float startTop = startArea.top - percentFy;

                            float left = startLeft / (float) zoomParam + percentFx;
                            float top = startTop / (float) zoomParam + percentFy;
                            float width = startArea.width() / (float) zoomParam;
                            float height = startArea.height() / (float) zoomParam;

                            RectF rect = new RectF(left, top, left + width, top + height);
                            drawer.momentsData.bannerCropInfo.setCropPercentArea(rect);
                        }
                    } else {
                        //滚动内容
                        float totalHeight = drawer.totalHeight();
                        // The visible height in logical units is height*600/width: on a 1080x1920
                        // view that is about 1066.67. Shorter content stays pinned at 0. Otherwise
                        // the offset is clamped between visible minus total and 0: with a total of
                        // 2000 the floor is about -933.33, so a start of -100 dragged by -900
                        // stops there instead of at -1000.
                        if (totalHeight < getHeight() * 600.0f / getWidth()) {
                            //内容太少，不允许拖动
                            scrollOffset = 0;
                        } else {
                            scrollOffset = startPaddingTop + offsetY;
                            if (scrollOffset > 0) {
                                scrollOffset = 0;
                            } else if (scrollOffset < getHeight() * 600.0f / getWidth() - totalHeight) {
                                scrollOffset = getHeight() * 600.0f / getWidth() - totalHeight;
                            }
                        }

                    }
                    invalidate();

                    return super.onTouchEvent(event);
            }


        }

        return super.onTouchEvent(event);
    }

    private float pinchFocusX;
    private float pinchFocusY;

    private double pinchStartSpan = 0;

    private RectF startArea;

    /**
     * Distance between the first two pointers, in logical units, so it compares directly with
     * pinchStartSpan. Callers use it only while two pointers are down.
     */
    private double spanOf(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);

        float scale = getWidth() * 1f / 600.0f;

        return Math.sqrt(x * x + y * y) / scale;
    }

    /**
     * Midpoint of the first two pointers in logical units, returned as {x, y}. Its y still
     * includes the scroll offset, which the zoom math removes.
     */
    private float[] midpointOf(MotionEvent event) {
        float scale = getWidth() * 1f / 600.0f;
        float x = event.getX(0);
        float y = event.getY(0);
        x = (x + event.getX(1)) / 2f;
        y = (y + event.getY(1)) / 2f;

        float px = x / scale;
        float py = y / scale;

        return new float[]{px, py};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fills the whole view with white before the renderer draws, so areas the card does not
        // cover are not left showing stale content.
        canvas.drawColor(Color.parseColor("#FFFFFF"));
        drawContent(canvas);
    }

    public void drawContent(Canvas canvas) {
        if (drawer == null) {
            return;
        }
        // The renderer applies scrollOffset itself; touch handling is the only code that changes
        // the offset.
        drawer.draw(canvas, scrollOffset);
    }

    public void replacePicPath(String path, int index) {
        // index must be within picList; the path change appears on the next draw.
        drawer.momentsData.picList.get(index).replacePath(path);
        postInvalidate();
    }

    public void replaceVideoPath(String path) {
        // Expects a video to be set already. The duration is reset to 0 first, so a path MediaInfo
        // cannot prepare is left with 0, not the old video's length.
        drawer.momentsData.videoCropInfo.replacePath(path);
        MediaInfo info = new MediaInfo(path);
        drawer.momentsData.videoCropInfo.setVideoDurationS(0);
        if (info.prepare()) {
            drawer.momentsData.videoCropInfo.setVideoDurationS(info.vDuration);
        }

        postInvalidate();
    }

    public void refreshContent() {
        // Re-runs the renderer's initResources before redrawing, so text changes take effect in
        // the drawn card.
        drawer.initResources();
        postInvalidate();
    }

    public void setBgMedia(String path, int mediaType) {
        // An empty path clears both background forms, the media and the colour.
        if (TextUtils.isEmpty(path)) {
            drawer.momentsData.bgCropInfo = null;
            drawer.momentsData.bgColor = null;
            postInvalidate();
            return;
        }
        drawer.momentsData.bgCropInfo = new MediaCropInfo(path, mediaType);
        // Crops to the view's own aspect ratio, width over height, for example 1080/1920 = 0.5625,
        // so the view needs a laid-out size before this call. Setting media also drops any
        // background colour.
        drawer.momentsData.bgCropInfo.crop(getWidth() * 1.0f / getHeight());
        drawer.momentsData.bgCropInfo.setCut2Grid(false);
        drawer.momentsData.bgCropInfo.setVideoVoice(0);
        drawer.momentsData.bgColor = null;
        //刷新背景图
        postInvalidate();
    }


    public void setBgCropRatio(float cropRatio) {
        // Re-crops the existing background only; with no background media set it does nothing, not
        // even a redraw.
        if (drawer == null) {
            return;
        }
        if (drawer.momentsData.bgCropInfo != null) {
            drawer.momentsData.bgCropInfo.crop(cropRatio);
            postInvalidate();
        }
    }

    public void setBgColor(String bgColor) {
        if (TextUtils.isEmpty(bgColor)) {
            drawer.momentsData.bgCropInfo = null;
            drawer.momentsData.bgColor = null;
            postInvalidate();
            return;
        }
        // A background colour and background media exclude each other: setting one always clears
        // the other.
        drawer.momentsData.bgCropInfo = null;
        drawer.momentsData.bgColor = bgColor;
        //刷新背景图
        postInvalidate();
    }

    public void setCommentContentTextSize(int textSize) {

        // Each comment's own lines are rebuilt before the combined comment lines, because
        // updateCommentsLineInfo builds from the per-comment results. None of the comment setters
        // requests a redraw.
        for (CommentInfo commentInfo : drawer.momentsData.commentInfos) {
            commentInfo.setContentTextSize(textSize);
            commentInfo.updateContentLineInfo();
        }
        CommentInfo.updateCommentsLineInfo(drawer.momentsData.commentLineInfo, drawer.momentsData.commentInfos);

    }

    public void setCommentContentColor(String textColor) {

        for (CommentInfo commentInfo : drawer.momentsData.commentInfos) {
            commentInfo.setContentTextColor(textColor);
            commentInfo.updateContentLineInfo();
        }
        CommentInfo.updateCommentsLineInfo(drawer.momentsData.commentLineInfo, drawer.momentsData.commentInfos);
    }

    public void setCommentContentFontPath(String fontPath) {

        for (CommentInfo commentInfo : drawer.momentsData.commentInfos) {
            commentInfo.setContentFontPath(fontPath);
            commentInfo.updateContentLineInfo();
        }
        CommentInfo.updateCommentsLineInfo(drawer.momentsData.commentLineInfo, drawer.momentsData.commentInfos);
    }

    public void setCommentOnlyShowNickname(boolean enable) {
        // Delegates to momentsData and requests no redraw.
        drawer.momentsData.setCommentOnlyShowNickname(enable);
    }

    public void setCommentNickNameTextSize(int textSize) {

        for (CommentInfo commentInfo : drawer.momentsData.commentInfos) {
            commentInfo.setNickNameTextSize(textSize);
            commentInfo.updateNicknameLineInfo();
        }
        CommentInfo.updateCommentsLineInfo(drawer.momentsData.commentLineInfo, drawer.momentsData.commentInfos);

    }

    public void setCommentNickNameColor(String textColor) {

        for (CommentInfo commentInfo : drawer.momentsData.commentInfos) {
            commentInfo.setNickNameTextColor(textColor);
            commentInfo.updateNicknameLineInfo();
        }
        CommentInfo.updateCommentsLineInfo(drawer.momentsData.commentLineInfo, drawer.momentsData.commentInfos);
    }

    public void setCommentNickNameFontPath(String fontPath) {

        for (CommentInfo commentInfo : drawer.momentsData.commentInfos) {
            commentInfo.setNickNameFontPath(fontPath);
            commentInfo.updateNicknameLineInfo();
        }
        CommentInfo.updateCommentsLineInfo(drawer.momentsData.commentLineInfo, drawer.momentsData.commentInfos);
    }

    public void refreshCommentLines() {
        // Rebuilds the combined comment lines from the current list without touching per-comment
        // lines; refreshCommentLinesAgain does the same thing.
        CommentInfo.updateCommentsLineInfo(drawer.momentsData.commentLineInfo, drawer.momentsData.commentInfos);
    }

    public void refreshCommentLinesAgain() {
        CommentInfo.updateCommentsLineInfo(drawer.momentsData.commentLineInfo, drawer.momentsData.commentInfos);
    }

    public ArrayList<CommentInfo> getCommentList() {
        return drawer.momentsData.commentInfos;
    }

    public void refreshZanLines() {
        // Rebuilds the like-name lines from zanNameList using the view's Context;
        // refreshZanLinesAgain is identical.
        ZanUserInfo.updateZanLineInfo(getContext(), drawer.momentsData.zanNameListLineInfo, drawer.momentsData.zanNameList);
    }

    public void refreshZanLinesAgain() {
        ZanUserInfo.updateZanLineInfo(getContext(), drawer.momentsData.zanNameListLineInfo, drawer.momentsData.zanNameList);
    }

    public void setZanNickNameTextSize(int textSize) {

        // Each name's style is changed before the shared like-name lines are rebuilt once; there
        // is no per-item update step.
        for (ZanUserInfo zanUserInfo : drawer.momentsData.zanNameList) {
            zanUserInfo.setTextSize(textSize);
        }
        ZanUserInfo.updateZanLineInfo(getContext(), drawer.momentsData.zanNameListLineInfo, drawer.momentsData.zanNameList);
    }

    public void setZanNickNameColor(String textColor) {

        for (ZanUserInfo zanUserInfo : drawer.momentsData.zanNameList) {
            zanUserInfo.setTextColor(textColor);
        }
        ZanUserInfo.updateZanLineInfo(getContext(), drawer.momentsData.zanNameListLineInfo, drawer.momentsData.zanNameList);
    }

    public void setZanNickNameFontPath(String fontPath) {

        for (ZanUserInfo zanUserInfo : drawer.momentsData.zanNameList) {
            zanUserInfo.setFontPath(fontPath);
        }
        ZanUserInfo.updateZanLineInfo(getContext(), drawer.momentsData.zanNameListLineInfo, drawer.momentsData.zanNameList);
    }

    public void setDrawer(MomentsCardRenderer drawer) {
        this.drawer = drawer;
    }

    /**
     * The crop is reapplied only when this is the sole picture: crop(1) when cut to grid, crop(0)
     * otherwise. With several pictures, only the flag changes.
     */
    public void setPicCut2Grid(int index, boolean isCut2Grid) {
        MediaCropInfo mediaCropInfo = drawer.momentsData.picList.get(index);
        mediaCropInfo.setCut2Grid(isCut2Grid);
        if (drawer.momentsData.picList.size() == 1) {
            if (mediaCropInfo.isCut2Grid()) {
                mediaCropInfo.crop(1);
            } else {
                mediaCropInfo.crop(0);
            }
        }
        postInvalidate();
    }

    public void setVideoGrid(boolean isCut2Grid) {
        // Sets the flag and re-crops to match it, crop(1) when on and crop(0) when off. A video
        // must already be set.
        drawer.momentsData.videoCropInfo.setCut2Grid(isCut2Grid);
        if (!isCut2Grid) {
            drawer.momentsData.videoCropInfo.crop(0);
        } else {
            drawer.momentsData.videoCropInfo.crop(1);
        }
        postInvalidate();
    }

    public void addPicList(List<String> mPicImages) {
        // Appends to the existing pictures, each cropped with crop(1). If the list then holds
        // exactly one picture, the single-picture crop rule applies.
        for (String path : mPicImages) {
            MediaCropInfo mediaCropInfo = new MediaCropInfo(path, 0);
            mediaCropInfo.crop(1);
            drawer.momentsData.picList.add(mediaCropInfo);
        }
        if (drawer.momentsData.picList.size() == 1) {
            MediaCropInfo mediaCropInfo = drawer.momentsData.picList.get(0);
            if (mediaCropInfo.isCut2Grid()) {
                mediaCropInfo.crop(1);
            } else {
                mediaCropInfo.crop(0);
            }
        }
        // Pictures and the content video exclude each other, so adding pictures always removes the
        // video.
        drawer.momentsData.videoCropInfo = null;
        postInvalidate();
    }

    public void setPicList(List<String> mPicImages) {
        // Same as addPicList, except the old pictures are cleared first.
        drawer.momentsData.picList.clear();
        for (String path : mPicImages) {
            MediaCropInfo mediaCropInfo = new MediaCropInfo(path, 0);
            mediaCropInfo.crop(1);
            drawer.momentsData.picList.add(mediaCropInfo);
        }
        if (drawer.momentsData.picList.size() == 1) {
            MediaCropInfo mediaCropInfo = drawer.momentsData.picList.get(0);
            if (mediaCropInfo.isCut2Grid()) {
                mediaCropInfo.crop(1);
            } else {
                mediaCropInfo.crop(0);
            }
        }
        drawer.momentsData.videoCropInfo = null;
        postInvalidate();
    }

    public void setVideo(String path) {
        // Clears the pictures because a video replaces them. The new video starts cut to grid with
        // crop(1) and its original sound on.
        drawer.momentsData.picList.clear();
        drawer.momentsData.videoCropInfo = new MediaCropInfo(path, 1);
        drawer.momentsData.videoCropInfo.crop(1);
        //视频默认铺满（占满）
        drawer.momentsData.videoCropInfo.setCut2Grid(true);
        //视频默认原声
        drawer.momentsData.videoCropInfo.setVideoVoice(1);

        MediaInfo info = new MediaInfo(path);
        // The duration stays 0 unless MediaInfo can prepare the file.
        drawer.momentsData.videoCropInfo.setVideoDurationS(0);
        if (info.prepare()) {
            drawer.momentsData.videoCropInfo.setVideoDurationS(info.vDuration);
        }
        postInvalidate();
    }

    public void clearVideo() {
        drawer.momentsData.videoCropInfo = null;
        postInvalidate();
    }

    public void setMode(int mode) {
        // Ignored before setDrawer. Any non-zero mode stops onTouchEvent from editing.
        if (drawer != null) {
            drawer.previewMode = mode;
            postInvalidate();
        }
    }

    public void setBannerMedia(String path, int mediaType) {
        // An empty path removes the banner media and returns without a redraw.
        if (TextUtils.isEmpty(path)) {
            drawer.momentsData.bannerCropInfo = null;
            return;
        }
        drawer.momentsData.bannerCropInfo = new MediaCropInfo(path, mediaType);
        // Crops to the banner rectangle's aspect ratio, so the renderer must have laid out
        // bannerRect first. Type 0 is treated as a picture with no sound and zero duration; any
        // other type gets sound on and a duration read by MediaInfo, left as set if prepare fails.
        drawer.momentsData.bannerCropInfo.crop(drawer.bannerRect.width() * 1.0f / drawer.bannerRect.height());
        drawer.momentsData.bannerCropInfo.setCut2Grid(false);
        if (mediaType == 0) {
            drawer.momentsData.bannerCropInfo.setVideoVoice(0);
            drawer.momentsData.bannerCropInfo.setVideoDurationS(0);
        } else {
            drawer.momentsData.bannerCropInfo.setVideoVoice(1);
            MediaInfo info = new MediaInfo(path);
            if (info.prepare()) {
                drawer.momentsData.bannerCropInfo.setVideoDurationS(info.vDuration);
            }
        }
        postInvalidate();
    }

    public void showBanner() {
        drawer.momentsData.showBanner = true;
        postInvalidate();
    }

    public void hideBanner() {
        drawer.momentsData.showBanner = false;
        postInvalidate();
    }

    public void setHeaderMedia(String path, int mediaType) {
        // An empty path removes the header media and returns without a redraw. Header media is
        // always cropped with crop(1).
        if (TextUtils.isEmpty(path)) {
            drawer.momentsData.headerCropInfo = null;
            return;
        }
        drawer.momentsData.headerCropInfo = new MediaCropInfo(path, mediaType);
        drawer.momentsData.headerCropInfo.crop(1);
        drawer.momentsData.headerCropInfo.setCut2Grid(false);
        if (mediaType == 0) {
            drawer.momentsData.headerCropInfo.setVideoVoice(0);
            drawer.momentsData.headerCropInfo.setVideoDurationS(0);
        } else {
            drawer.momentsData.headerCropInfo.setVideoVoice(1);
            MediaInfo info = new MediaInfo(path);
            if (info.prepare()) {
                drawer.momentsData.headerCropInfo.setVideoDurationS(info.vDuration);
            }
        }
        postInvalidate();
    }

    public LayerPositionInfo getHeader1LayerPositionInfo() {
        // Exports the header media placed in avatarRect with sound off;
        // getHeader0LayerPositionInfo exports the same media in headerRect.
        if (drawer.momentsData.headerCropInfo == null) {
            return null;
        }
        LayerPositionInfo layerPositionInfo = new LayerPositionInfo();
        layerPositionInfo.setPath(drawer.momentsData.headerCropInfo.getPath());
        layerPositionInfo.setPic(drawer.momentsData.headerCropInfo.isPic());
        layerPositionInfo.setCropPercent(drawer.momentsData.headerCropInfo.getCropPercentArea());
        layerPositionInfo.setContainerArea(drawer.avatarRect);
        layerPositionInfo.setVideoVoice(0);
        return layerPositionInfo;
    }

    public LayerPositionInfo getHeader0LayerPositionInfo() {
        if (drawer.momentsData.headerCropInfo == null) {
            return null;
        }
        LayerPositionInfo layerPositionInfo = new LayerPositionInfo();
        layerPositionInfo.setPath(drawer.momentsData.headerCropInfo.getPath());
        layerPositionInfo.setPic(drawer.momentsData.headerCropInfo.isPic());
        layerPositionInfo.setCropPercent(drawer.momentsData.headerCropInfo.getCropPercentArea());
        layerPositionInfo.setContainerArea(drawer.headerRect);
        layerPositionInfo.setVideoVoice(0);
        return layerPositionInfo;
    }

    public LayerPositionInfo getContentVideoLayerPositionInfo() {
        // Returns null when no video is set; otherwise it copies path, crop, area, grid flag and
        // sound level.
        if (drawer.momentsData.videoCropInfo == null) {
            return null;
        }
        LayerPositionInfo layerPositionInfo = new LayerPositionInfo();
        layerPositionInfo.setPath(drawer.momentsData.videoCropInfo.getPath());
        layerPositionInfo.setPic(false);
        layerPositionInfo.setCropPercent(drawer.momentsData.videoCropInfo.getCropPercentArea());
        layerPositionInfo.setContainerArea(drawer.momentsData.videoCropInfo.getArea());
        layerPositionInfo.setCut2Grid(drawer.momentsData.videoCropInfo.isCut2Grid());
        layerPositionInfo.setVideoVoice(drawer.momentsData.videoCropInfo.getVideoVoice());
        return layerPositionInfo;
    }

    public ArrayList<LayerPositionInfo> getContentPicListLayerPositionInfo() {
        // Returns null, not an empty list, when there are no pictures, so callers must check for
        // null.
        if (drawer.momentsData.picList == null || drawer.momentsData.picList.isEmpty()) {
            return null;
        }

        ArrayList<LayerPositionInfo> layerPositionInfoList = new ArrayList<LayerPositionInfo>();
        for (int i = 0; i < drawer.momentsData.picList.size(); i++) {
            MediaCropInfo mediaCropInfo = drawer.momentsData.picList.get(i);
            LayerPositionInfo layerPositionInfo = new LayerPositionInfo();
            layerPositionInfo.setPath(mediaCropInfo.getPath());
            layerPositionInfo.setPic(true);
            layerPositionInfo.setCropPercent(mediaCropInfo.getCropPercentArea());
            layerPositionInfo.setContainerArea(mediaCropInfo.getArea());
            layerPositionInfo.setCut2Grid(mediaCropInfo.isCut2Grid());
            layerPositionInfoList.add(layerPositionInfo);
        }
        return layerPositionInfoList;
    }

    public LineInfo getNickName0LineInfo() {
        return drawer.momentsData.nickName0LineInfo;
    }

    public LayerPositionInfo getBgLayerPositionInfo() {
        // Returns null when only a colour or nothing is set. Sound is forced to 0 for pictures and
        // taken from the media for videos; the banner export below follows the same rule.
        if (drawer.momentsData.bgCropInfo == null) {
            return null;
        }
        LayerPositionInfo layerPositionInfo = new LayerPositionInfo();
        layerPositionInfo.setPath(drawer.momentsData.bgCropInfo.getPath());
        layerPositionInfo.setPic(drawer.momentsData.bgCropInfo.isPic());
        layerPositionInfo.setCropPercent(drawer.momentsData.bgCropInfo.getCropPercentArea());
        layerPositionInfo.setContainerArea(drawer.momentsData.bgCropInfo.getArea());
        layerPositionInfo.setCut2Grid(drawer.momentsData.bgCropInfo.isCut2Grid());
        if (drawer.momentsData.bgCropInfo.isPic()) {
            layerPositionInfo.setVideoVoice(0);
        } else {
            layerPositionInfo.setVideoVoice(drawer.momentsData.bgCropInfo.getVideoVoice());
        }
        return layerPositionInfo;
    }

    public LayerPositionInfo getBannerLayerPositionInfo() {
        if (drawer.momentsData.bannerCropInfo == null) {
            return null;
        }
        LayerPositionInfo layerPositionInfo = new LayerPositionInfo();
        layerPositionInfo.setPath(drawer.momentsData.bannerCropInfo.getPath());
        layerPositionInfo.setPic(drawer.momentsData.bannerCropInfo.isPic());
        layerPositionInfo.setCropPercent(drawer.momentsData.bannerCropInfo.getCropPercentArea());
        layerPositionInfo.setContainerArea(drawer.momentsData.bannerCropInfo.getArea());
        layerPositionInfo.setCut2Grid(drawer.momentsData.bannerCropInfo.isCut2Grid());
        if (drawer.momentsData.bannerCropInfo.isPic()) {
            layerPositionInfo.setVideoVoice(0);
        } else {
            layerPositionInfo.setVideoVoice(drawer.momentsData.bannerCropInfo.getVideoVoice());
        }
        return layerPositionInfo;
    }

    public LineInfo getLocationTextLineInfo() {
        return drawer.momentsData.locationTextLineInfo;
    }

    public void setBannerVideoVoice(float voice) {
        // Each voice setter expects its media to be set already.
        drawer.momentsData.bannerCropInfo.setVideoVoice(voice);
    }

    public void setContentVideoVoice(float voice) {
        drawer.momentsData.videoCropInfo.setVideoVoice(voice);
    }

    public void removePic(int picIndex) {
        // If removal leaves a single picture, it is re-cropped with the single-picture rule so it
        // does not keep its grid crop.
        drawer.momentsData.picList.remove(picIndex);
        if (drawer.momentsData.picList.size() == 1) {
            MediaCropInfo mediaCropInfo = drawer.momentsData.picList.get(0);
            if (mediaCropInfo.isCut2Grid()) {
                mediaCropInfo.crop(1);
            } else {
                mediaCropInfo.crop(0);
            }
        }
        postInvalidate();
    }

    public LineInfo getPublishTimeTextLineInfo() {
        return drawer.momentsData.publishTimeTextLineInfo;
    }

    public void setTextLineContent(LineInfo lineInfo, String content) {

        if (lineInfo == null) {
            return;
        }

        // Lines are matched by identity, not content. Both nickname lines always receive the same
        // text, and empty nickname or content text is replaced by a placeholder prompt. Location
        // and publish time accept empty text as given.
        if (lineInfo == drawer.momentsData.nickName0LineInfo
                || lineInfo == drawer.momentsData.nickName1LineInfo) {
            if (TextUtils.isEmpty(content)) {
                content = "请输入昵称";
            }
            drawer.momentsData.nickName0LineInfo.setStr(content);
            drawer.momentsData.nickName1LineInfo.setStr(content);
        } else if (lineInfo == drawer.momentsData.textContentLineInfo) {
            if (TextUtils.isEmpty(content)) {
                content = "请输入内容";
            }
            drawer.momentsData.textContentLineInfo.setStr(content);
        } else if (lineInfo == drawer.momentsData.locationTextLineInfo) {
            drawer.momentsData.locationTextLineInfo.setStr(content);
        } else if (lineInfo == drawer.momentsData.publishTimeTextLineInfo) {
            drawer.momentsData.publishTimeTextLineInfo.setStr(content);
        }


        // Runs even when lineInfo matches none of the known lines, re-initialising the renderer
        // either way.
        refreshContent();
    }

    public ArrayList<ZanUserInfo> getZanNameList() {
        return drawer.momentsData.zanNameList;
    }

    public void setOperateCallback(OperateCallback operateCallback) {
        this.operateCallback = operateCallback;
    }

    public void setContentPaddingTop(float paddingTop) {
        // Stored on momentsData for the renderer to use on the next draw.
        drawer.momentsData.paddingTop = paddingTop;
        postInvalidate();
    }
}
