package element;

import com.dalmeren.common.FileManager;

import java.io.File;
import java.io.Serializable;

/**
 * A hand-draw element from the server: its id, cover (the image URL that is downloaded) and
 * background image. Its path is where the downloaded file lies on this device: the element folder
 * that the local element list shows, named by id with the cover's extension.
 */
public class Element implements Serializable {
    private String id;
    private String path;
    private String cover;
    private String bgUrl;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getPath() {
        if (path == null) {
            String name = cover == null ? "" : cover.substring(cover.lastIndexOf('/') + 1);
            int query = name.indexOf('?');
            if (query >= 0) name = name.substring(0, query);
            int dot = name.lastIndexOf('.');
            path = FileManager.get().getResource("hand_draw_element") + File.separator + id
                    + (dot >= 0 ? name.substring(dot) : ".png");
        }
        return path;
    }

    public void setPath(String path) { this.path = path; }
    public String getCover() { return cover; }
    public void setCover(String cover) { this.cover = cover; }
    public String getBgUrl() { return bgUrl; }
    public void setBgUrl(String bgUrl) { this.bgUrl = bgUrl; }
}
