/*
 * Looks up the application context once through the platform's ActivityThread class and keeps it
 * for later calls.
 */
package app.context;

import android.app.Application;
import android.content.Context;

/** The running application's context, for code that runs without one of its own. */
public final class AppContext {

    private static Context context;

    private AppContext() {
    }

    public static Context get() {
        if (context == null) {
            try {
                Application app = (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                // When no application exists yet, nothing is cached, so the next call tries again.
                context = app == null ? null : app.getApplicationContext();
            } catch (ReflectiveOperationException e) {
                return null;
            }
        }
        return context;
    }
}
