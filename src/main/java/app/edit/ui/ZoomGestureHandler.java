package app.edit.ui;

import android.content.Context;

import app.listener.LoadingListener;
import app.listener.ZoomController;

/** The recorder template screen's camera zoom: the recorder's zoom controller, with or without a zoom bar to tell. */
public class ZoomGestureHandler extends ZoomController {

    public ZoomGestureHandler(Context context, LoadingListener listener) {
        super(context, listener);
    }
}
