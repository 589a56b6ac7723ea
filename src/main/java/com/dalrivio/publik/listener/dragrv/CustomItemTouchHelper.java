package com.dalrivio.publik.listener.dragrv;

import androidx.recyclerview.widget.ItemTouchHelper;

/** The item touch helper of the drag-sorted scene strips, driven by a {@link DragListener}. */
public class CustomItemTouchHelper extends ItemTouchHelper {

    public CustomItemTouchHelper(Callback callback) {
        super(callback);
    }
}
