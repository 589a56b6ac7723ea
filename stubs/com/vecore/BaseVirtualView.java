// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The view a video shows in; its preview size is its own laid-out size. */
public class BaseVirtualView extends FrameLayout {
    public BaseVirtualView(Context context) {
        super(context);
    }

    public BaseVirtualView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseVirtualView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getPreviewWidth() {
        return getWidth();
    }

    public int getPreviewHeight() {
        return getHeight();
    }
}
