package melrivan;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The camera SDK's hold on the application: the context MelriVanEntry.init hands it and the SDK's
 * preferences file ("vecamera"), where its network and camera configurations are kept. Null until
 * init has run.
 */
public final class CameraSdkContext {

    private static Context context;

    private CameraSdkContext() {
    }

    public static void init(Context c) {
        context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
    }

    public static Context getContext() {
        return context;
    }

    public static SharedPreferences getPreferences() {
        return context == null ? null : context.getSharedPreferences("vecamera", Context.MODE_PRIVATE);
    }
}
