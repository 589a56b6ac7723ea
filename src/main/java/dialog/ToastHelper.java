/*
 * Shows text as a short-duration toast in the given context.
 */
package dialog;

import android.content.Context;
import android.widget.Toast;

/** Shows a short toast. */
public final class ToastHelper {
    private ToastHelper() {
    }

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
