package store;

import android.content.Context;

import com.dalrivio.camera.model.ParticleInfo;

/**
 * Keeps the camera's last chosen particle effect (its id, sort and unpacked folder) in the app's
 * preferences.
 */
public final class ParticleSelectionStore {
    private static final String PREFS = "vecamera_particle";

    private ParticleSelectionStore() {
    }

    public static void save(Context context, ParticleInfo info) {
        if (context == null || info == null) {
            return;
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("id", info.getId())
                .putString("sort", info.getSort())
                .putString("path", info.getLocalPath())
                .apply();
    }
}
