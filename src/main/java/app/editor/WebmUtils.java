/*
 * True when a non-empty path contains "webm" anywhere, not only as its extension.
 */
package app.editor;

import android.text.TextUtils;

public class WebmUtils {
    public static boolean isWebm(String path) {
        if(TextUtils.isEmpty(path)) {
            return false;
        }
        return path.contains("webm");
    }
}
