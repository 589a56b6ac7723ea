/*
 * Callback for an item's color being set at an index, or its removal.
 */
package app.callbacks;

import androidx.annotation.ColorInt;

public interface ItemColorListener {
    void onItemColorSet(int index, @ColorInt int color);

    void onItemRemoved(int index);
}
