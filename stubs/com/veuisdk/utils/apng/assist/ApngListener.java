// Stand-in for com.veuisdk.utils.apng.assist.ApngListener (the video SDK's APNG kit, not served by a
// registry): hears when an APNG starts to show.
package com.veuisdk.utils.apng.assist;

import com.veuisdk.utils.apng.ApngDrawable;

public class ApngListener {
    public void onAnimationStart(ApngDrawable drawable) {
    }
}
