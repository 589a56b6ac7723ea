/*
 * Returns the IPip and sets the pip index from an id.
 */
package app.edit.callback;

import com.pelvovik.model.IPip;

public interface PipController {
    IPip getPip();

    void setPipIndex(int id);
}
