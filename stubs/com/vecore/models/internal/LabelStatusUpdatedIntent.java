// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.models.internal;

import android.content.Intent;

/** Sent to a caption's registered receivers when its text has been measured anew. */
public class LabelStatusUpdatedIntent extends Intent {
    public static final String ACTION = "com.vecore.action.LABEL_STATUS_UPDATED";

    public LabelStatusUpdatedIntent() {
        super(ACTION);
    }
}
