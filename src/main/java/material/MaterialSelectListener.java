package material;

import com.pelvovik.model.TransitionInfo;

import store.TransitionStore;

/**
 * Told when a transition's download has finished: the transition, with the local path it now has,
 * is kept in the transition store, so that the next server list finds it downloaded.
 */
public class MaterialSelectListener {
    private static final MaterialSelectListener INSTANCE = new MaterialSelectListener();

    private MaterialSelectListener() {
    }

    public static MaterialSelectListener getInstance() {
        return INSTANCE;
    }

    public void notifyDownloaded(TransitionInfo info) {
        if (info != null) {
            TransitionStore.getInstance().save(info);
        }
    }
}
