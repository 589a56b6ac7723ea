package media;

import app.media.PathUtils2;

/**
 * One downloadable media file of a server list (SortModel): its file url, cover, the category
 * (request id) it was listed under and its id. Once downloaded it lies at getLocalPath(), a path
 * fixed by its url.
 */
public class MediaItem {
    private final String url;
    private final String cover;
    private final String category;
    private final String id;

    public MediaItem(String url, String cover, String category, String id) {
        this.url = url;
        this.cover = cover;
        this.category = category;
        this.id = id;
    }

    public String getDownloadUrl() {
        return url;
    }

    public String getCoverUrl() {
        return cover;
    }

    public String getCategory() {
        return category;
    }

    public String getId() {
        return id;
    }

    public String getLocalPath() {
        return PathUtils2.getFilePathByUrl(url);
    }
}
