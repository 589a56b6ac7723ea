package media;

import app.media.PathUtils2;

/**
 * An online media (a background picture or video) of a category's list: its file and cover urls,
 * its category and id. Downloaded, the file lies at getLocalPath.
 */
public class MediaItem {

    private final String downloadUrl;
    private final String coverUrl;
    private final String category;
    private final String id;

    public MediaItem(String downloadUrl, String coverUrl, String category, String id) {
        this.downloadUrl = downloadUrl;
        this.coverUrl = coverUrl;
        this.category = category;
        this.id = id;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getCategory() {
        return category;
    }

    public String getId() {
        return id;
    }

    /** Where the downloaded file lies (it may not be there yet). */
    public String getLocalPath() {
        return PathUtils2.getFilePathByUrl(downloadUrl);
    }
}
