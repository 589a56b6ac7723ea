package com.pelvovik.model;

/**
 * One sort (tab) of a server list: id, names, type and the icons shown checked and unchecked.
 * SortModel fills it from the sort json.
 */
public class ISortApi {

    private String id;
    private String name;
    private String nameEn;
    private String type;
    private String icon;
    private String iconChecked;
    private String iconUnchecked;
    private int iconCheckedId;
    private int iconUncheckedId;
    private String updatetime;
    private String bgColor;

    public ISortApi() {
    }

    public ISortApi(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * A sort that shows icons (urls or drawable ids as text) instead of a name.
     */
    public ISortApi(String id, String iconChecked, String iconUnchecked) {
        this.id = id;
        this.iconChecked = iconChecked;
        this.iconUnchecked = iconUnchecked;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIconChecked() {
        return iconChecked;
    }

    public void setIconChecked(String iconChecked) {
        this.iconChecked = iconChecked;
    }

    public String getIconUnchecked() {
        return iconUnchecked;
    }

    public void setIconUnchecked(String iconUnchecked) {
        this.iconUnchecked = iconUnchecked;
    }

    public int getIconCheckedId() {
        return iconCheckedId;
    }

    public void setIconCheckedId(int iconCheckedId) {
        this.iconCheckedId = iconCheckedId;
    }

    public int getIconUncheckedId() {
        return iconUncheckedId;
    }

    public void setIconUncheckedId(int iconUncheckedId) {
        this.iconUncheckedId = iconUncheckedId;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }
}
