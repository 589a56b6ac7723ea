/*
 * Loads local media groups through LocalMediaLoader and passes them unchanged to the attached
 * view, showing a loading state first.
 */
package app.presenter;

import android.content.Context;

import app.loader.LocalMediaLoader;
import app.loader.MediaGroup;
import app.loader.MediaLoader;

import app.view.SoundListView;

import java.util.List;

public class SoundListPresenter<V extends SoundListView> extends BasePresenter<V> {
    private MediaLoader loader;

    public SoundListPresenter(Context context) {
        loader = new LocalMediaLoader(context);
    }

    public void loadSounds(boolean isVideo) {
        if (!isViewAttached()) return;
        view.get().showLoading();
        loader.load(false, isVideo, new MediaLoader.LoadCallback() {
            @Override
            public void onLoaded(List<MediaGroup> list) {
                // Checked again because the view may have been detached or collected while loading
                // ran.
                if (!isViewAttached()) return;
                view.get().showSounds(list);
            }
        });
    }
}
