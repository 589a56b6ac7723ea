/*
 * Callback contract to validate, commit, reset or cancel a sort and category choice.
 */
package app.sort2;

import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;

public interface  SortCallback {
    boolean validate(ISortApi sort,ICategoryApi spc);
    void  commit(ISortApi sort,ICategoryApi spc);
    void  reset();
    void cancel();
}
