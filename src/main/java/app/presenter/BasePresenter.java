/*
 * Keeps the view through a weak reference. attachView must run before detachView or
 * isViewAttached, which both dereference it.
 */
package app.presenter;

import java.lang.ref.WeakReference;

public class BasePresenter<V> {

    protected WeakReference<V> view;

    public void attachView(V view) {
        this.view = new WeakReference<>(view);
    }

    public void detachView() {
        this.view.clear();
    }

    public boolean isViewAttached() {
        return this.view.get() != null;
    }
}
