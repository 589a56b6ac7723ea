// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.base.lib.utils;

import android.os.Build;

/** Which maker's system the phone runs, from its build fields. */
public class OSUtil {
    private OSUtil() {
    }

    private static boolean is(String... names) {
        String s = (Build.MANUFACTURER + " " + Build.BRAND + " " + Build.DISPLAY).toLowerCase();
        for (String n : names) {
            if (s.contains(n)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEmui() { return is("huawei", "honor"); }
    public static boolean isMiui() { return is("xiaomi", "redmi"); }
    public static boolean isFlyme() { return is("meizu", "flyme"); }
    public static boolean isOppo() { return is("oppo"); }
    public static boolean isVivo() { return is("vivo"); }
    public static boolean isSmartisan() { return is("smartisan"); }
    public static boolean is360() { return is("360", "qiku"); }
}
