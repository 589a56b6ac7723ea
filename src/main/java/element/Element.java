package element;

import java.io.Serializable;

/** A hand-draw element from the server: its id, file URL (path), cover and background image. */
public class Element implements Serializable {
    private int id;
    private String path;
    private String cover;
    private String bgUrl;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getCover() { return cover; }
    public void setCover(String cover) { this.cover = cover; }
    public String getBgUrl() { return bgUrl; }
    public void setBgUrl(String bgUrl) { this.bgUrl = bgUrl; }
}
