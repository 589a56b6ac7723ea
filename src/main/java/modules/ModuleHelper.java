package modules;

import android.app.Application;

/**
 * Stand-in: the start of the app's outside modules, which AppInitializer runs once the user has
 * agreed to the terms. The modules (statistics, sharing) are not part of this build, so it only
 * records that the start ran.
 */
public final class ModuleHelper {

    private static Application application;

    private ModuleHelper() {
    }

    public static void init(Application app) {
        application = app;
    }
}
