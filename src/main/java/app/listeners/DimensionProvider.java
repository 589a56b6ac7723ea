/*
 * Supplies an item size computed from a given Context.
 */
package app.listeners;

import android.content.Context;

public interface DimensionProvider {
    int getItemSize(Context context);
}
