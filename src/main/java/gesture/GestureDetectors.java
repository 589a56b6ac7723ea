package gesture;

import android.content.Context;

/** Makes the touch detectors of the image views. */
public final class GestureDetectors {

    private GestureDetectors() {
    }

    public static MultiTouchDetector create(Context context, MultiTouchDetector.MultiTouchListener listener) {
        return new MultiTouchDetector(context, listener);
    }
}
