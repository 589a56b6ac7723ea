/*
 * Base for a caption style. It holds a list of lines and at most one drawable, mDrawable1, which
 * initAnimation rebuilds; the base version leaves it empty. The edit values are read from the
 * first line but written to every line. The draw area is the union of what the drawables last
 * recorded.
 */
package com.valnero.animation.captions;

import android.content.Context;
import android.graphics.RectF;

import com.valnero.animation.AnimationDrawable;
import com.valnero.animation.AnimationDrawConfig;
import com.valnero.animation.data.LineInfo;
import com.valnero.animation.widget.IEditMode;

import java.util.ArrayList;

/**
 * A caption style: the drawables that animate a list of lines. initAnimation builds them (a
 * subclass sets mDrawable1); the edit values (offset, scale, rotation, height) are kept on the
 * lines, so that they go with them into drafts and exports. Times are in milliseconds.
 */
public class CaptionStyle implements IEditMode {

    protected Context mContext;
    protected ArrayList<LineInfo> mLineInfos;
    /**
     * Null until a subclass's initAnimation sets it; getAllDrawables, release and getDrawArea all
     * go through it.
     */
    protected AnimationDrawable mDrawable1;
    private boolean mIsEdit;
    private boolean mIsTitle;
    private boolean mIsDeletable;

    public CaptionStyle(Context context, ArrayList<LineInfo> lineInfos) {
        mContext = context;
        // A null list becomes an empty one, so every later loop and first() lookup can skip the
        // null check.
        mLineInfos = lineInfos == null ? new ArrayList<>() : lineInfos;
    }

    /** Builds the drawables; a style with none of its own draws nothing. */
    public void initAnimation() {
        // Release has to run before the clear: once mDrawable1 is set to null, getAllDrawables no
        // longer returns the old drawable and it could not be released.
        release();
        clearAllDrawables();
    }

    public ArrayList<LineInfo> getLineInfos() {
        return mLineInfos;
    }

    public ArrayList<AnimationDrawable> getAllDrawables() {
        // A new list on each call, holding at most mDrawable1, so changing it does not change the
        // style.
        ArrayList<AnimationDrawable> drawables = new ArrayList<>();
        if (mDrawable1 != null) {
            drawables.add(mDrawable1);
        }
        return drawables;
    }

    public void clearAllDrawables() {
        mDrawable1 = null;
    }

    public void release() {
        for (AnimationDrawable drawable : getAllDrawables()) {
            drawable.release();
        }
    }

    public String getFirstLineId() {
        return mLineInfos.isEmpty() ? null : mLineInfos.get(0).getId();
    }

    public ArrayList<String> getLineIdList() {
        ArrayList<String> ids = new ArrayList<>();
        for (LineInfo info : mLineInfos) {
            ids.add(info.getId());
        }
        return ids;
    }

    /** The id of the line shown at timeMs (begin inclusive, end exclusive), or null. */
    public String getLineIdByTms(long timeMs) {
        for (LineInfo info : mLineInfos) {
            // The first match in list order wins if spans overlap; with begin 1000 and duration
            // 500, times 1000 to 1499 match and 1500 does not.
            if (timeMs >= info.getBeginTime() && timeMs < info.getBeginTime() + info.getDuration()) {
                return info.getId();
            }
        }
        return null;
    }

    /** Where the drawables last drew, all together, or null when they drew nothing. */
    @Override
    public RectF getDrawArea() {
        RectF area = null;
        for (AnimationDrawable drawable : getAllDrawables()) {
            AnimationDrawConfig config = drawable.getDrawConfig();
            if (config == null || config.getDestRect() == null) {
                continue;
            }
            if (area == null) {
                // Copied so that the later union calls grow this new rect and not the drawable's
                // own dest rect.
                area = new RectF(config.getDestRect());
            } else {
                area.union(config.getDestRect());
            }
        }
        return area;
    }

    @Override
    public boolean isTitle() {
        return mIsTitle;
    }

    public void setIsTitle(boolean isTitle) {
        mIsTitle = isTitle;
    }

    @Override
    public boolean isDeletable() {
        return mIsDeletable;
    }

    public void setDeletable(boolean deletable) {
        mIsDeletable = deletable;
    }

    @Override
    public boolean isEdit() {
        return mIsEdit;
    }

    @Override
    public void setEdit(boolean edit) {
        mIsEdit = edit;
    }

    private LineInfo first() {
        return mLineInfos.isEmpty() ? null : mLineInfos.get(0);
    }

    @Override
    public int getRotateDegree() {
        // Each getter reads the first line only, or a neutral value when there are no lines (0, or
        // 1 for scale); the matching setter writes the value to every line.
        return first() == null ? 0 : first().getRotateDegree();
    }

    @Override
    public void setRotateDegree(int rotateDegree) {
        for (LineInfo info : mLineInfos) {
            info.setRotateDegree(rotateDegree);
        }
    }

    @Override
    public float getScale() {
        return first() == null ? 1f : first().getScale();
    }

    @Override
    public void setScale(float scale) {
        for (LineInfo info : mLineInfos) {
            info.setScale(scale);
        }
    }

    @Override
    public float getOffsetX() {
        return first() == null ? 0 : first().getOffsetX();
    }

    @Override
    public void setOffsetX(float offsetX) {
        for (LineInfo info : mLineInfos) {
            info.setOffsetX(offsetX);
        }
    }

    @Override
    public float getOffsetY() {
        return first() == null ? 0 : first().getOffsetY();
    }

    @Override
    public void setOffsetY(float offsetY) {
        for (LineInfo info : mLineInfos) {
            info.setOffsetY(offsetY);
        }
    }

    @Override
    public float getMultiLineShowHeight() {
        return first() == null ? 0 : first().getMultiLineShowHeight();
    }

    @Override
    public void setMultiLineShowHeight(float multiLineShowHeight) {
        for (LineInfo info : mLineInfos) {
            info.setMultiLineShowHeight(multiLineShowHeight);
        }
    }

    @Override
    public void init() {
        // The edit-mode entry point; it rebuilds the drawables through initAnimation.
        initAnimation();
    }
}
