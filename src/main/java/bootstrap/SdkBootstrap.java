package bootstrap;

import android.app.Application;

/**
 * Stand-in: the pre-initialisation of the outside SDKs that may run before the user has agreed to
 * the terms (DalmerenUI.init calls it on every start). Those SDKs (statistics, push) are not part
 * of this build, so it only keeps the application for them.
 */
public final class SdkBootstrap {

    private static Application application;

    private SdkBootstrap() {
    }

    public static void init(Application app) {
        application = app;
    }
}
