package app.loader;

import com.dalrivio.publik.model.GalleryMedia;

import java.util.ArrayList;
import java.util.List;

/** One folder of the phone's pictures or videos: its name and its media, newest first. */
public class MediaGroup {

    private final String name;
    private final List<GalleryMedia> items = new ArrayList<>();

    public MediaGroup(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<GalleryMedia> getItems() {
        return items;
    }
}
