/*
 * Works in the same 600-unit page space as BookDrawer: it converts touches by the view's width and
 * scales the canvas the same way for the frame. A picture's box comes from its own data. A text's
 * box is the one the drawer recorded on its last draw, so onDraw draws the page before reading the
 * selected area. On touch down, a button under the finger is armed; otherwise the touch selects.
 * Moves drag the selection, and on touch up the armed button fires through the listener only if
 * the finger is still on it.
 */
package com.valnero.animation.widget.book;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valnero.animation.AnimationDrawConfig;
import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

/**
 * Edits the current page of a picture book drawn by a {@link BookDrawer}. A tap selects a picture
 * or a text (texts first); the selection gets a frame with round buttons at its corners: delete
 * (top left, red), edit (top right: a new picture, or the text itself), crop a picture or set a
 * text's style (bottom right). Dragging moves the selection.
 */
public class BookEditView extends View {

    public interface EditListener {
        void onCropBookPic(BookPicInfo picInfo, BookPageInfo pageInfo);

        void onDeleteBookPic(BookPicInfo picInfo, BookPageInfo pageInfo);

        void onDeleteLineInfo(LineInfo info, BookPageInfo pageInfo);

        void onEditLineInfo(LineInfo info, BookPageInfo pageInfo);

        void onModifyBookPic(BookPicInfo picInfo, BookPageInfo pageInfo);

        void onModifyLineInfo(LineInfo info, BookPageInfo pageInfo);
    }

    /**
     * Button codes double as indexes into mButtonPaints.
     */
    private static final int BUTTON_NONE = -1;
    private static final int BUTTON_DELETE = 0;
    private static final int BUTTON_EDIT = 1;
    private static final int BUTTON_MORE = 2;
    private static final float BUTTON_RADIUS = 18; // page units

    private BookDrawer mDrawer;
    private EditListener mEditListener;
    private BookPicInfo mSelectedPic;
    private LineInfo mSelectedLine;
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint[] mButtonPaints = new Paint[3];
    private float mLastX;
    private float mLastY;
    /**
     * Set once a drag passes the 3-unit threshold, after which every move follows the finger.
     */
    private boolean mMoved;
    /**
     * The button under the finger at touch down, or BUTTON_NONE; while a button is armed, dragging
     * is blocked.
     */
    private int mButtonDown = BUTTON_NONE;

    public BookEditView(Context context) {
        this(context, null);
    }

    public BookEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(2);
        mFramePaint.setColor(0xFF2196F3);
        int[] colors = {Color.RED, 0xFF4CAF50, 0xFF2196F3};
        for (int i = 0; i < colors.length; i++) {
            mButtonPaints[i] = new Paint(Paint.ANTI_ALIAS_FLAG);
            mButtonPaints[i].setColor(colors[i]);
        }
    }

    public void setDrawer(BookDrawer drawer) {
        mDrawer = drawer;
        // Uses postInvalidate, so the drawer can be set from a thread other than the UI thread.
        postInvalidate();
    }

    public void setEditListener(EditListener listener) {
        mEditListener = listener;
    }

    /**
     * Must match the drawer's scale of canvas width / 600 so touches and frame line up with what
     * it drew: a 1080-wide view gives 1.8, so a touch at x 540 is page x 300.
     */
    private float getScale() {
        return getWidth() / 600f;
    }

    private RectF getSelectedArea() {
        if (mSelectedPic != null) {
            return mSelectedPic.getArea();
        }
        if (mSelectedLine != null && mDrawer != null) {
            AnimationDrawConfig config = mDrawer.getDrawConfig(mSelectedLine.getId());
            // Null until the drawer has drawn this line, or after the drawer has dropped the
            // line's box.
            return config != null ? config.getDestRect() : null;
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDrawer == null) {
            return;
        }
        BookPageInfo page = mDrawer.getBookPageInfo();
        // A selection no longer on the current page (page switched, item removed) is cleared
        // before drawing.
        if (page == null || (mSelectedPic != null && !page.getPicList().contains(mSelectedPic))
                || (mSelectedLine != null && !page.getTextLines().contains(mSelectedLine))) {
            mSelectedPic = null;
            mSelectedLine = null;
        }
        // Time 0 matters only in preview; in the edit modes the drawer draws the edited page
        // whatever the time.
        mDrawer.draw(getContext(), canvas, 0);
        RectF area = getSelectedArea();
        if (area == null) {
            return;
        }
        canvas.save();
        // The frame and buttons are given in page units, so the canvas takes the same scale as the
        // drawer's.
        canvas.scale(getScale(), getScale());
        canvas.drawRect(area, mFramePaint);
        canvas.drawCircle(area.left, area.top, BUTTON_RADIUS, mButtonPaints[BUTTON_DELETE]);
        canvas.drawCircle(area.right, area.top, BUTTON_RADIUS, mButtonPaints[BUTTON_EDIT]);
        canvas.drawCircle(area.right, area.bottom, BUTTON_RADIUS, mButtonPaints[BUTTON_MORE]);
        canvas.restore();
    }

    private int findButton(float x, float y) {
        RectF area = getSelectedArea();
        if (area == null) {
            return BUTTON_NONE;
        }
        // The hit circle is 1.5 times the drawn radius, 27 units. Buttons are tested delete first,
        // so on a box at most 27 units wide, a touch at the top right corner is also within reach
        // of delete and deletes.
        if (Math.hypot(x - area.left, y - area.top) <= BUTTON_RADIUS * 1.5) {
            return BUTTON_DELETE;
        }
        if (Math.hypot(x - area.right, y - area.top) <= BUTTON_RADIUS * 1.5) {
            return BUTTON_EDIT;
        }
        if (Math.hypot(x - area.right, y - area.bottom) <= BUTTON_RADIUS * 1.5) {
            return BUTTON_MORE;
        }
        return BUTTON_NONE;
    }

    /** Selects what lies at (x, y) in page units; false when nothing does. */
    private boolean select(float x, float y) {
        mSelectedPic = null;
        mSelectedLine = null;
        BookPageInfo page = mDrawer.getBookPageInfo();
        if (page == null) {
            return false;
        }
        ArrayList<LineInfo> lines = page.getTextLines();
        // Goes from last to first because later lines are drawn on top; texts are tried before
        // pictures because they are drawn over them.
        for (int i = lines.size() - 1; i >= 0; i--) {
            AnimationDrawConfig config = mDrawer.getDrawConfig(lines.get(i).getId());
            if (config != null && config.getDestRect() != null && config.getDestRect().contains(x, y)) {
                mSelectedLine = lines.get(i);
                return true;
            }
        }
        ArrayList<BookPicInfo> pics = page.getPicList();
        for (int i = pics.size() - 1; i >= 0; i--) {
            if (pics.get(i).getArea().contains(x, y)) {
                mSelectedPic = pics.get(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Nothing is called without a listener or a current page; a picture selection is checked
     * first, though select never leaves both set.
     */
    private void press(int button) {
        BookPageInfo page = mDrawer.getBookPageInfo();
        if (mEditListener == null || page == null) {
            return;
        }
        if (mSelectedPic != null) {
            if (button == BUTTON_DELETE) {
                mEditListener.onDeleteBookPic(mSelectedPic, page);
            } else if (button == BUTTON_EDIT) {
                mEditListener.onModifyBookPic(mSelectedPic, page);
            } else if (button == BUTTON_MORE) {
                mEditListener.onCropBookPic(mSelectedPic, page);
            }
        } else if (mSelectedLine != null) {
            if (button == BUTTON_DELETE) {
                mEditListener.onDeleteLineInfo(mSelectedLine, page);
            } else if (button == BUTTON_EDIT) {
                mEditListener.onEditLineInfo(mSelectedLine, page);
            } else if (button == BUTTON_MORE) {
                mEditListener.onModifyLineInfo(mSelectedLine, page);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a drawer or a laid-out width, returning false declines the gesture, so no later
        // events of it arrive.
        if (mDrawer == null || getWidth() == 0) {
            return false;
        }
        float x = event.getX() / getScale();
        float y = event.getY() / getScale();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = x;
                mLastY = y;
                mMoved = false;
                // A button on the current selection wins over selecting whatever lies beneath it.
                mButtonDown = findButton(x, y);
                if (mButtonDown == BUTTON_NONE) {
                    select(x, y);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mButtonDown == BUTTON_NONE && (mSelectedPic != null || mSelectedLine != null)) {
                    float dx = x - mLastX;
                    float dy = y - mLastY;
                    // Small moves accumulate, since the last point is advanced only once the
                    // 3-unit threshold has been passed.
                    if (mMoved || Math.hypot(dx, dy) > 3) {
                        if (mSelectedPic != null) {
                            RectF area = mSelectedPic.getArea();
                            // getArea returns a copy, so the moved box must be stored back with
                            // setArea.
                            area.offset(dx, dy);
                            mSelectedPic.setArea(area);
                        } else {
                            // A text moves by its offset; its recorded box follows on the next
                            // draw.
                            mSelectedLine.setOffsetX(mSelectedLine.getOffsetX() + dx);
                            mSelectedLine.setOffsetY(mSelectedLine.getOffsetY() + dy);
                        }
                        mLastX = x;
                        mLastY = y;
                        mMoved = true;
                        invalidate();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                // The button fires only when the finger lifts on the same button it went down on,
                // so sliding off cancels.
                if (mButtonDown != BUTTON_NONE && findButton(x, y) == mButtonDown) {
                    press(mButtonDown);
                }
                mButtonDown = BUTTON_NONE;
                return true;
            default:
                // Any other action, such as a cancel, disarms the button.
                mButtonDown = BUTTON_NONE;
                return true;
        }
    }
}
