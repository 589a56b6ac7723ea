package util;

import android.content.Context;
import android.util.TypedValue;

/** dp to pixels on the context's display. */
public class DensityUtil {
    public static int dp2px(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    private DensityUtil() {
    }
}
