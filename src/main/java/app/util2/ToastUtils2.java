/*
 * Shows the given text as an Android toast on the given context, with either a long or a short
 * display duration.
 */
package app.util2;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtils2 {
    public static void showLong(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void showShort(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
