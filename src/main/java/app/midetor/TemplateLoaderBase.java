package app.midetor;

/**
 * What the online template loaders share: the callback that hears them, and whether the caller
 * gave up (then nothing more reaches the callback).
 */
public abstract class TemplateLoaderBase {

    protected final LoaderCallback callback;
    protected volatile boolean cancelled;

    protected TemplateLoaderBase(LoaderCallback callback) {
        this.callback = callback;
    }

    public void cancel() {
        cancelled = true;
    }

    /** Tells the callback that the load failed, unless the caller gave up. */
    protected void onFailed() {
        if (!cancelled && callback != null) {
            callback.onFailed();
        }
    }
}
