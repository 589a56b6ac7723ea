package loader;

import java.util.List;

/**
 * What a list loader reports: the loaded list, or that nothing could be loaded. The list comes to
 * onSuccess, which hands it on to onListLoaded for callbacks that listen under that name.
 */
public interface HostUtils<E> {

    default void onSuccess(List<E> list) {
        onListLoaded(list);
    }

    default void onListLoaded(List<E> list) {
    }

    void onFailed();
}
