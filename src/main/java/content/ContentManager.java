package content;

import android.content.Context;

/**
 * The camera's hold on the application: init (from MelriVanEntry.init) keeps the application
 * context.
 */
public class ContentManager {
    private static final ContentManager INSTANCE = new ContentManager();

    private Context context;

    private ContentManager() {
    }

    public static ContentManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

}
