/*
 * Callbacks for picking a sort item, dismissing, and reading the current item.
 */
package app.sort;

import com.pelvovik.model.ISortApi;

public interface SortSelectListener {
    void select(int position, ISortApi api);
    void cancel();
    ISortApi getCurrent();
}
