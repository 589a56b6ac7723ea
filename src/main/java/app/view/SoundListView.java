package app.view;

import app.loader.MediaGroup;

import java.util.List;

/** A screen that lists the phone's media by folder: told when loading starts and given the folders once read. */
public interface SoundListView {

    void showLoading();

    void showSounds(List<MediaGroup> groups);
}
