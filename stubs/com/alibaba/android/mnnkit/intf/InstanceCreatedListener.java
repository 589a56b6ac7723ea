// Stand-in for com.alibaba.android.mnnkit.intf.InstanceCreatedListener (MNNKit, a device-side model kit not
// served by a registry): hears whether a detector could be made.
package com.alibaba.android.mnnkit.intf;

public interface InstanceCreatedListener<T> {
    void onSucceeded(T instance);

    void onFailed(int error, Error detail);
}
