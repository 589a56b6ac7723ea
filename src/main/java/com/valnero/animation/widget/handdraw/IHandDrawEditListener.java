package com.valnero.animation.widget.handdraw;

/** What the user asks of a selected hand-drawn element in the player. */
public interface IHandDrawEditListener {

    void onDelete(HandDrawObject handDrawObject);

    void onEdit(TextHandDrawObject handDrawObject);

    void onInverse(HandDrawObject handDrawObject);

    void onSetGesture(HandDrawObject handDrawObject);

    /** The alignment of a text element's lines is to be set. */
    void onSetMultiLineAlign(HandDrawObject handDrawObject);

    /** The element was moved on the canvas: its area changed. */
    void onAreaChange(HandDrawObject handDrawObject);

    /** Another element, or none, is selected. */
    void onItemSelectChange();
}
