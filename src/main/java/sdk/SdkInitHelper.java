package sdk;

import android.content.Context;

/**
 * Stand-in: the initialisation of the outside SDKs (statistics, crash reports) that AppInitializer
 * runs first, once the user has agreed to the terms. Those SDKs are not part of this build, so it
 * only records that the initialisation ran.
 */
public final class SdkInitHelper {

    private static Context context;

    private SdkInitHelper() {
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
