// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.internal.editor;

import android.content.Context;

/** The engine's editor core: its hook interface, and the application context it runs in. */
public class EnhanceVideoEditor {
    /** A hook the engine calls: a() tells its kind; a(what, arg, data) does the work and returns the result. */
    public interface try_ {
        int a();

        Object a(int what, int arg, Object data);
    }

    private EnhanceVideoEditor() {
    }

    /** The running application's context. */
    public static Context getAppContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
