package store;

import com.pelvovik.manager.DraftManager;
import com.pelvovik.model.ShortVideoInfoImp;

/** The drafts as the template and draft screens reach them: the ones DraftManager keeps. */
public class ShortVideoStore {
    private static final ShortVideoStore INSTANCE = new ShortVideoStore();

    private ShortVideoStore() {
    }

    public static ShortVideoStore getInstance() {
        return INSTANCE;
    }

    /** The stored draft of that id, or null. */
    public ShortVideoInfoImp queryById(int id) {
        return DraftManager.getInstance().queryOne(id);
    }

    public ShortVideoInfoImp findById(int id) {
        return queryById(id);
    }

    /** Writes the draft back; its update time stays (only what goes with it, such as its upload id, changed). */
    public void save(ShortVideoInfoImp info) {
        DraftManager.getInstance().update(info, false);
    }
}
