package response;

import java.io.File;

import app.media.PathUtils2;

/**
 * The payload of {@link DataResult}: the watermark-free video that the server resolved from a share
 * link. video_url is the server's field; getPath is where the download of that video is written (the
 * download folder, a name made from the url), the same for every call on one result.
 */
public class CommentInfo {

    private String video_url;
    private String path;

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public String getPath() {
        if (path == null) {
            String url = video_url == null ? "" : video_url;
            path = PathUtils2.getDownloadDir() + File.separator + "extract_" + Integer.toHexString(url.hashCode()) + ".mp4";
        }
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
