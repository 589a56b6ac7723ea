package app.utils;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/** View helpers of the prompter and the floating windows. */
public class ViewUtils {

    /** Sets the drawable above the text (the layouts' drawableTop), in its own size. */
    public static void setDrawable(TextView view, int drawableId) {
        view.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(view.getContext(), drawableId), null, null);
    }

    /** The status bar's height in pixels, 0 when the system gives none. */
    public static int statusBarHeight(View view) {
        int id = view.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? view.getResources().getDimensionPixelSize(id) : 0;
    }
}
