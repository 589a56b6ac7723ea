package content;

import android.content.Context;

/**
 * The camera SDK's content holder, set up by MelriVanEntry.init with the application's context;
 * init is the one member its callers use, and the context it keeps is what it holds.
 */
public final class ContentManager {

    private static final ContentManager INSTANCE = new ContentManager();

    private Context context;

    private ContentManager() {
    }

    public static ContentManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
