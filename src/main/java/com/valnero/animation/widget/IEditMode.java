package com.valnero.animation.widget;

import android.graphics.RectF;

/**
 * A caption that DrawView lets the user pick, move, turn, scale and delete. Areas are in the
 * 600-unit-wide preview space.
 */
public interface IEditMode {

    RectF getDrawArea();

    boolean isTitle();

    boolean isDeletable();

    boolean isEdit();

    void setEdit(boolean edit);

    int getRotateDegree();

    void setRotateDegree(int rotateDegree);

    float getScale();

    void setScale(float scale);

    float getOffsetX();

    void setOffsetX(float offsetX);

    float getOffsetY();

    void setOffsetY(float offsetY);

    float getMultiLineShowHeight();

    void setMultiLineShowHeight(float multiLineShowHeight);

    /** Lays the caption out again after a change. */
    void init();
}
