/*
 * Converts dp to whole pixels through the system display metrics, rounded to nearest: 10 dp at
 * density 2.5 gives 25.
 */
package device;

import android.content.res.Resources;
import android.util.TypedValue;

/** dp to pixels on the device's display. */
public class DimensionUtil {
    public static int dp2px(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                Resources.getSystem().getDisplayMetrics()));
    }

    private DimensionUtil() {
    }
}
