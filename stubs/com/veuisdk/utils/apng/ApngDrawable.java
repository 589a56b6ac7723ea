// Stand-in for com.veuisdk.utils.apng.ApngDrawable (the video SDK's APNG kit, not served by a registry): the
// shown picture of an APNG, its first frame (an APNG's default image is a plain PNG).
package com.veuisdk.utils.apng;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class ApngDrawable extends BitmapDrawable {
    public ApngDrawable(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
    }
}
