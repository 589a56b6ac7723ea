/*
 * Loads local media through LocalMediaLoader and hands it to the attached view as one flat list,
 * showing a loading state first.
 */
package app.presenter;

import android.content.Context;

import com.dalrivio.publik.model.GalleryMedia;

import app.loader.LocalMediaLoader;
import app.loader.MediaGroup;
import app.loader.MediaLoader;

import app.view.GalleryView;

import java.util.ArrayList;
import java.util.List;

public class MusicListPresenter<V extends GalleryView> extends BasePresenter<V> {
    private MediaLoader loader;

    public MusicListPresenter(Context context) {
        loader = new LocalMediaLoader(context);
    }

    public void loadMusic(boolean isVideo) {
        // With no attached view, the method returns and nothing loads.
        if (!isViewAttached()) return;
        view.get().showLoading();
        loader.load(true, isVideo, new MediaLoader.LoadCallback() {
            @Override
            public void onLoaded(List<MediaGroup> list) {
                List<GalleryMedia> resultList = new ArrayList<>();
                // Concatenates each group's items in group order.
                for (int i = 0, size = list.size(); i < size; i++) {
                    resultList.addAll(list.get(i).getItems());
                }
                // Checked again because the view may have been detached or collected while loading
                // ran.
                if (!isViewAttached()) return;
                view.get().onLoaded(resultList);
            }
        });
    }
}
