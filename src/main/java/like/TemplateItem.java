package like;

/** A camera template the user liked: its url (the key), name, cover and the server's update time. */
public class TemplateItem {
    private String url;
    private String name;
    private String cover;
    private String updatetime;

    public TemplateItem() {
    }

    public TemplateItem(String url, String name, String cover, String updatetime) {
        this.url = url;
        this.name = name;
        this.cover = cover;
        this.updatetime = updatetime;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public String getUpdatetime() {
        return updatetime;
    }
}
