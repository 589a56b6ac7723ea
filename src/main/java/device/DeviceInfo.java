/*
 * Reads the display's width and height in pixels from the system resources' display metrics, fresh
 * on each call.
 */
package device;

import android.content.res.Resources;

/** The display's size in pixels. */
public class DeviceInfo {
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    private DeviceInfo() {
    }
}
