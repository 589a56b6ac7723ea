/*
 * Callback interface that hands a single Bundle result to its implementer.
 */
package app.callback;

import android.os.Bundle;

public interface BundleCallback {
    void onResult(Bundle data);
}
