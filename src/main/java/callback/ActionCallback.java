package callback;

import rx.functions.Action1;

/**
 * Called with the result of an action: the index chosen in a dialog (ResolutionDialog,
 * BitRateDialog) or the value an Observable emits (a stitched image's path, a loaded bitmap).
 * It is an Action1, so that it can be handed to subscribe directly.
 */
public interface ActionCallback<T> extends Action1<T> {
    @Override
    void call(T data);
}
