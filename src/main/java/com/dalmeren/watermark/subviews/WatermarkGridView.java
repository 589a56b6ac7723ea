/*
 * Implements a movable, resizable selection box: the view inflates a frame of four corner handles,
 * four border lines and four inner lines, and listens to its own touches. On ACTION_DOWN, hitTest
 * decides whether a corner handle or the inside was hit, and onTouch records the finger position
 * and the view's starting bounds. On each ACTION_MOVE, the finger's displacement is clamped and
 * written back as margins and size in RelativeLayout.LayoutParams, so the view must sit in a
 * RelativeLayout. setParentSize must be called with the container's size before the whole box is
 * dragged, and applyPurpleTheme and applyRedTheme recolor the frame.
 */
package com.dalmeren.watermark.subviews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import app.util.ScreenUtils;

import com.dalmeren.ui.R;

public class WatermarkGridView extends RelativeLayout implements View.OnTouchListener {

    //四个锚点
    private ImageView cornerLeftTop;
    private ImageView cornerLeftBottom;
    private ImageView cornerRightTop;
    private ImageView cornerRightBottom;

    //四条边线
    private View borderLeft;
    private View borderTop;
    private View borderRight;
    private View borderBottom;

    //四个区域线
    private View lineOne;
    private View lineTwo;
    private View lineThree;
    private View lineFour;

    //操作区域范围
    private int parentWidth;
    /**
     * Bounds for the whole-box drag of mode 4: the box's right edge may not pass parentWidth, nor
     * its bottom pass parentHeight. Corner drags never read these values.
     */
    private int parentHeight;

    //最小范围
    private int minWidth;
    /**
     * Smallest width and height, 24dp converted to pixels, that any corner drag may shrink the box
     * to.
     */
    private int minHeight;

    //操作参数
    private float touchX;
    private float touchY;
    /**
     * Finger position in screen coordinates and the view's left, top, width and height, all
     * captured on ACTION_DOWN. Every ACTION_MOVE measures from these rather than from the previous
     * move, so rounding and clamping don't build up across moves.
     */
    private int startLeft;
    private int startTop;
    private int startWidth;
    private int startHeight;
    /**
     * Which part was grabbed, as returned by hitTest: 0-3 a corner, 4 the inside, -1 nothing.
     * Starting at -1 means a move with no preceding hit changes nothing.
     */
    private int dragMode = -1;

    //按钮颜色
    private String borderColor = "#8849FF";

    public WatermarkGridView(Context context) {
        super(context);
        setupViews();
    }

    private void setupViews() {
        // Converted once here so that the clamps in onTouch compare pixels with pixels.
        minWidth = ScreenUtils.dpToPx(getContext(), 24.0F);
        minHeight = ScreenUtils.dpToPx(getContext(), 24.0F);
        // During construction the view has not been laid out, so these read 0 until setParentSize
        // overwrites them with real bounds.
        parentWidth = this.getWidth();
        parentHeight = this.getHeight();

        // Inflated without a parent and then added with MATCH_PARENT, so the frame drawing always
        // fills this view as it is resized.
        View content = LayoutInflater.from(getContext()).inflate(R.layout.layout_remove_watermark_edit, null, false);
        this.addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        cornerLeftTop = content.findViewById(R.id.left_top_corner);
        cornerLeftBottom = content.findViewById(R.id.left_bottom_corner);
        cornerRightTop = content.findViewById(R.id.right_top_corner);
        cornerRightBottom = content.findViewById(R.id.right_bottom_corner);

        borderLeft = content.findViewById(R.id.border_left);
        borderTop = content.findViewById(R.id.border_top);
        borderRight = content.findViewById(R.id.border_right);
        borderBottom = content.findViewById(R.id.border_bottom);

        lineOne = content.findViewById(R.id.line_1);
        lineTwo = content.findViewById(R.id.line_2);
        lineThree = content.findViewById(R.id.line_3);
        lineFour = content.findViewById(R.id.line_4);

        // The view listens to its own touches, so a press anywhere on it reaches onTouch.
        this.setOnTouchListener(this);
    }

    //0-3 为四个锚点，4 为区域内部，-1 为区域外
    private int hitTest(MotionEvent e) {
        // Uses view-local coordinates, the same space as the handles' getLeft()/getTop() inside
        // the content that fills this view.
        float x = e.getX();
        float y = e.getY();

        // Corners are tested in a fixed order, so where two handle rectangles overlap the earlier
        // one wins; each test includes the edges.
        if (x >= cornerLeftTop.getLeft()
                && x <= cornerLeftTop.getLeft() + cornerLeftTop.getWidth()
                && y >= cornerLeftTop.getTop()
                && y <= cornerLeftTop.getTop() + cornerLeftTop.getHeight()) {
            return 0;
        } else if (x >= cornerLeftBottom.getLeft()
                && x <= cornerLeftBottom.getLeft() + cornerLeftBottom.getWidth()
                && y >= cornerLeftBottom.getTop()
                && y <= cornerLeftBottom.getTop() + cornerLeftBottom.getHeight()) {
            return 1;
        } else if (x >= cornerRightTop.getLeft()
                && x <= cornerRightTop.getLeft() + cornerRightTop.getWidth()
                && y >= cornerRightTop.getTop()
                && y <= cornerRightTop.getTop() + cornerRightTop.getHeight()) {
            return 2;
        } else if (x >= cornerRightBottom.getLeft()
                && x <= cornerRightBottom.getLeft() + cornerRightBottom.getWidth()
                && y >= cornerRightBottom.getTop()
                && y <= cornerRightBottom.getTop() + cornerRightBottom.getHeight()) {
            return 3;
        } else if (x >= 0 && x <= getWidth() && y >= 0 && y <= getHeight()) {
            return 4;
        } else {
            return -1;
        }
    }

    public WatermarkGridView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    public WatermarkGridView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews();
    }

    /**
     * Must be called with the container's size before the box is dragged as a whole. With the
     * initial 0 values, the mode-4 far-edge clamp sets offsetX to -startLeft - startWidth, so a
     * 200-wide box ends up at leftMargin -200.
     */
    public void setParentSize(int width, int height) {
        this.parentWidth = width;
        this.parentHeight = height;
    }

    /**
     * Swaps the four corner images for the purple set and paints the borders and inner lines the
     * same purple; applyRedTheme does the same with the red set, so whichever is called last
     * decides the look.
     */
    public void applyPurpleTheme() {
        cornerLeftTop.setImageDrawable(this.getResources().getDrawable(R.drawable.line_zise_left_top));
        cornerLeftBottom.setImageDrawable(this.getResources().getDrawable(R.drawable.line_zise_left_bottom));
        cornerRightTop.setImageDrawable(this.getResources().getDrawable(R.drawable.line_zise_right_top));
        cornerRightBottom.setImageDrawable(this.getResources().getDrawable(R.drawable.line_zise_right_bottom));

        this.borderLeft.setBackgroundColor(Color.parseColor("#8849FF"));
        this.borderTop.setBackgroundColor(Color.parseColor("#8849FF"));
        this.borderRight.setBackgroundColor(Color.parseColor("#8849FF"));
        this.borderBottom.setBackgroundColor(Color.parseColor("#8849FF"));

        this.lineOne.setBackgroundColor(Color.parseColor("#8849FF"));
        this.lineTwo.setBackgroundColor(Color.parseColor("#8849FF"));
        this.lineThree.setBackgroundColor(Color.parseColor("#8849FF"));
        this.lineFour.setBackgroundColor(Color.parseColor("#8849FF"));
    }

    public void applyRedTheme() {
        cornerLeftTop.setImageDrawable(this.getResources().getDrawable(R.drawable.line_red_left_top));
        cornerLeftBottom.setImageDrawable(this.getResources().getDrawable(R.drawable.line_red_left_bottom));
        cornerRightTop.setImageDrawable(this.getResources().getDrawable(R.drawable.line_red_right_top));
        cornerRightBottom.setImageDrawable(this.getResources().getDrawable(R.drawable.line_red_right_bottom));

        this.borderLeft.setBackgroundColor(Color.parseColor("#FD4274"));
        this.borderTop.setBackgroundColor(Color.parseColor("#FD4274"));
        this.borderRight.setBackgroundColor(Color.parseColor("#FD4274"));
        this.borderBottom.setBackgroundColor(Color.parseColor("#FD4274"));

        this.lineOne.setBackgroundColor(Color.parseColor("#FD4274"));
        this.lineTwo.setBackgroundColor(Color.parseColor("#FD4274"));
        this.lineThree.setBackgroundColor(Color.parseColor("#FD4274"));
        this.lineFour.setBackgroundColor(Color.parseColor("#FD4274"));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        // Raw screen coordinates are used for the drag because the view itself moves and resizes
        // under the finger; local coordinates would shift with each layout change and feed back
        // into the offset.
        float x = event.getRawX();
        float y = event.getRawY();
        boolean isTouched = false;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchX = x;
                touchY = y;

                // hitTest still reads the event's local coordinates; x and y above only measure
                // displacement.
                dragMode = hitTest(event);
                // Only an ACTION_DOWN that hits the box returns true, which keeps the rest of the
                // gesture coming to this view; a miss returns false.
                isTouched = dragMode > -1;
                if (isTouched) {
                    // The current layout position is taken as the starting margins, which the move
                    // code writes back as leftMargin and topMargin.
                    startLeft = this.getLeft();
                    startTop = this.getTop();
                    startWidth = this.getWidth();
                    startHeight = this.getHeight();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Total displacement since ACTION_DOWN: a finger moving from (300, 400) to (260,
                // 430) gives offsetX -40 and offsetY 30.
                float offsetX = x - touchX;
                float offsetY = y - touchY;

                // Top-left corner: the left and top edges follow the finger while the right and
                // bottom edges stay put, so width and height change by the opposite of the
                // offsets.
                if (dragMode == 0) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this
                            .getLayoutParams();

                    // The left and top edges are kept at 0 or more first, then the size clamps
                    // run, so the minimum size wins if both apply. With startLeft 50, startWidth
                    // 100 and minWidth 72, offsetX -80 becomes -50, giving leftMargin 0 and width
                    // 150. offsetX 90 becomes 28, giving leftMargin 78 and width 72. The right
                    // edge stays at 150 both times.
                    if ((int) (startLeft + offsetX) < 0) {
                        offsetX = 0 - startLeft;
                    }

                    if ((int) (startTop + offsetY) < 0) {
                        offsetY = 0 - startTop;
                    }

                    if ((int) (startWidth - offsetX) < minWidth) {
                        offsetX = startWidth - minWidth;
                    }

                    if ((int) (startHeight - offsetY) < minHeight) {
                        offsetY = startHeight - minHeight;
                    }

                    // Margins and size are set together in one setLayoutParams call, so the next
                    // layout pass applies the new bounds at once.
                    layoutParams.leftMargin = (int) (startLeft + offsetX);
                    layoutParams.topMargin = (int) (startTop + offsetY);

                    layoutParams.width = (int) (startWidth - offsetX);
                    layoutParams.height = (int) (startHeight - offsetY);
                    this.setLayoutParams(layoutParams);
                } else if (dragMode == 1) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this
                            .getLayoutParams();

                    if ((int) (startLeft + offsetX) < 0) {
                        offsetX = 0 - startLeft;
                    }

                    if ((int) (startWidth - offsetX) < minWidth) {
                        offsetX = startWidth - minWidth;
                    }

                    // Dragging down grows the height here, so the clamp sets the lowest allowed
                    // offset: with startHeight 100 and minHeight 72, offsetY is kept at -28 or
                    // more.
                    if ((int) (startHeight + offsetY) < minHeight) {
                        offsetY = minHeight - startHeight;
                    }

                    layoutParams.leftMargin = (int) (startLeft + offsetX);
                    layoutParams.topMargin = startTop;

                    layoutParams.width = (int) (startWidth - offsetX);
                    layoutParams.height = (int) (startHeight + offsetY);
                    this.setLayoutParams(layoutParams);
                } else if (dragMode == 2) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this
                            .getLayoutParams();
                    if ((int) (startTop + offsetY) < 0) {
                        offsetY = 0 - startTop;
                    }

                    if ((int) (startWidth + offsetX) < minWidth) {
                        offsetX = minWidth - startWidth;
                    }

                    if ((int) (startHeight - offsetY) < minHeight) {
                        offsetY = startHeight - minHeight;
                    }

                    layoutParams.leftMargin = startLeft;
                    layoutParams.topMargin = (int) (startTop + offsetY);

                    layoutParams.width = (int) (startWidth + offsetX);
                    layoutParams.height = (int) (startHeight - offsetY);

                    this.setLayoutParams(layoutParams);
                } else if (dragMode == 3) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this
                            .getLayoutParams();

                    if ((int) (startWidth + offsetX) < minWidth) {
                        offsetX = minWidth - startWidth;
                    }

                    if ((int) (startHeight + offsetY) < minHeight) {
                        offsetY = minHeight - startHeight;
                    }

                    layoutParams.leftMargin = startLeft;
                    layoutParams.topMargin = startTop;

                    layoutParams.width = (int) (startWidth + offsetX);
                    layoutParams.height = (int) (startHeight + offsetY);

                    this.setLayoutParams(layoutParams);
                } else if (dragMode == 4) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this
                            .getLayoutParams();

                    if ((int) (startLeft + offsetX) < 0) {
                        offsetX = 0 - startLeft;
                    }

                    if ((int) (startTop + offsetY) < 0) {
                        offsetY = 0 - startTop;
                    }

                    // The far-edge checks run after the near-edge ones, so they decide when both
                    // apply. With parentWidth 1000, startLeft 700 and startWidth 200, offsetX 150
                    // is cut to 100, which puts the box at 800 with its right edge on 1000.
                    if ((int) (startLeft + offsetX) + startWidth > parentWidth) {
                        offsetX = parentWidth - startLeft - startWidth;
                    }

                    if ((int) (startTop + offsetY) + startHeight > parentHeight) {
                        offsetY = parentHeight - startTop - startHeight;
                    }


                    layoutParams.leftMargin = (int) (startLeft + offsetX);
                    layoutParams.topMargin = (int) (startTop + offsetY);

                    // Width and height are rewritten with the starting size, so a move never
                    // resizes the box.
                    layoutParams.width = startWidth;
                    layoutParams.height = startHeight;
                    this.setLayoutParams(layoutParams);
                }

                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                break;
        }
        // dragMode is not reset on ACTION_UP; the next ACTION_DOWN overwrites it before any move
        // reads it.
        return isTouched;
    }

}
