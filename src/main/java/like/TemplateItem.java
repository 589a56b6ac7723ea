package like;

/**
 * A liked recorder template, as the like list keeps it: the template's URL (its key), name, icon and
 * update time.
 */
public class TemplateItem {
    private String url;
    private String name;
    private String iconPath;
    private String updatetime;

    public TemplateItem(String url, String name, String iconPath, String updatetime) {
        this.url = url;
        this.name = name;
        this.iconPath = iconPath;
        this.updatetime = updatetime;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getUpdatetime() {
        return updatetime;
    }
}
