package com.pelvovik.utils.face;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The layer over the player on which the editor's face stickers are shown (bound by EditController.bindFaceView). */
public class FaceView extends View {

    public FaceView(Context context) {
        super(context);
    }

    public FaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
