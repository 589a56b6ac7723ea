// Stand-in for com.veuisdk.utils.apng.assist.AssistUtil (the video SDK's APNG kit, not served by a registry):
// the folder where decoded APNG frames are cached.
package com.veuisdk.utils.apng.assist;

import android.content.Context;

import java.io.File;

public class AssistUtil {
    private AssistUtil() {
    }

    public static File getWorkingDir(Context context) {
        File dir = new File(context.getCacheDir(), "apng");
        dir.mkdirs();
        return dir;
    }
}
