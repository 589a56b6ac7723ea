package util;

import android.content.Context;
import android.util.TypedValue;

/** dp to pixels on the context's display. */
public class DisplayUtil {
    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    private DisplayUtil() {
    }
}
