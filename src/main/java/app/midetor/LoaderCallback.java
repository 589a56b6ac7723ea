package app.midetor;

import java.util.List;

/** Hears an online template loader: a list it loaded, or that the load failed. */
public interface LoaderCallback<E> {

    void onListLoaded(List<E> list);

    void onFailed();
}
