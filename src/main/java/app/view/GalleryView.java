package app.view;

import com.dalrivio.publik.model.GalleryMedia;

import java.util.List;

/** A screen that lists the phone's media: told when loading starts and given the media once read. */
public interface GalleryView {

    void showLoading();

    void onLoaded(List<GalleryMedia> medias);
}
