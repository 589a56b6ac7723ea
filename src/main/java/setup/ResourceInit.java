package setup;

import android.content.Context;

import app.media.CollectManager;

/**
 * Sets up the editor's local resources once the editor SDK is initialised: the user's collected
 * stickers, filters, effects and fonts, which CollectManager must load before any other call.
 */
public final class ResourceInit {

    private ResourceInit() {
    }

    public static void init(Context context) {
        CollectManager.init(context.getApplicationContext());
    }
}
