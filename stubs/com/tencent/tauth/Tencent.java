// Stand-in for com.tencent.tauth.Tencent (QQ open SDK, not served by a registry). QQ sign-in is not rebuilt:
// there is never a session, and a login reports an error to its listener, so the user stays not signed in.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class Tencent {
    /** Code reported when sign-in is asked for: the QQ service is not available here. */
    public static final int ERROR_UNAVAILABLE = -1;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isSessionValid() {
        return false;
    }

    /** Reports at once that QQ sign-in is unavailable; returns the same code. */
    public int login(Activity activity, String scope, IUiListener listener) {
        listener.onError(new UiError(ERROR_UNAVAILABLE, "QQ sign-in is not available", "app id " + appId));
        return ERROR_UNAVAILABLE;
    }

    /** No QQ screen was started, so no result belongs to the SDK. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
