/*
 * Declares a pair of callbacks for showing a loading indicator and later dismissing it.
 */
package app.listener;

public interface LoadingListener {
    void showLoading();

    void dismissLoading();
}
