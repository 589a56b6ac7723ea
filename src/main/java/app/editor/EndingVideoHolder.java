/*
 * Makes sure the ending clip exists on disk: construction copies the ending.mp4 asset to a fixed
 * path only when no file is there yet, and both getters return that path.
 */
package app.editor;

import android.content.Context;

import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.FileUtils;

import app.media.PathUtils2;

public class EndingVideoHolder {
    private String endingVideoPath = PathUtils2.getPath("ending", ".mp4");

    public EndingVideoHolder(Context context) {
        if (!FileUtils.isExist(endingVideoPath)) {
            CoreUtils.assetRes2File(context.getAssets(), "ending.mp4", endingVideoPath);
        }
    }

    public String getPath() {
        return getEndingVideoPath();
    }

    public String getEndingVideoPath() {
        return endingVideoPath;
    }
}
