// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.base.net;

import android.content.Context;

/**
 * The engine's request token for its own servers. Its signing scheme belongs to the engine's maker and is not
 * known here: the stand-in makes no token and returns null, as when the app is not signed in.
 */
public class VEToken {
    private VEToken() {
    }

    public static String createToken(Context context, String appKey, String authKey) {
        return null;
    }
}
