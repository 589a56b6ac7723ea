package im;

import java.util.List;

import loader.HostUtils;

/** What the category loader (loader.VideoObUtils) reports: the categories, or a failure. */
public interface TypeListCallback<T> extends HostUtils<T> {
    @Override
    void onSuccess(List<T> data);

    @Override
    void onFailed();
}
