package com.valnero.animation.widget.handdraw;

/** What the user asks of a selected hand-drawn element in the player. */
public interface IHandDrawEditListener {

    void onDelete(HandDrawObject handDrawObject);

    void onEdit(TextHandDrawObject handDrawObject);

    void onInverse(HandDrawObject handDrawObject);

    void onSetGesture(HandDrawObject handDrawObject);
}
