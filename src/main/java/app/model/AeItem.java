package app.model;

import java.io.Serializable;

/**
 * One AE (animated) template of the server's list: its id, title, category, the source folder and
 * zip, the preview image and video, how long it runs, whether it needs VIP and its usage rule.
 * Gson fills it by these field names; the screens hand it on to each other in their intents.
 */
public class AeItem implements Serializable {

    /** The template id; "-1" for none. */
    private String id;
    private String title;
    /** The category name ("书单", "微商", "节日" ...). */
    private String categoryId;
    /** The name of the template's folder in the AE files. */
    private String source;
    /** The zip to download. */
    private String sourceUrl;
    private String imageUrl;
    private String videoUrl;
    /** Seconds the template runs. */
    private int duration;
    private boolean vip;
    /** How to use it, as rich text. */
    private String rule;
    /** Where the downloaded zip is kept. */
    private String zipFilePath;
    /** Where the zip is unpacked. */
    private String unZipFilePath;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public String getZipFilePath() {
        return zipFilePath;
    }

    public void setZipFilePath(String zipFilePath) {
        this.zipFilePath = zipFilePath;
    }

    public String getUnZipFilePath() {
        return unZipFilePath;
    }

    public void setUnZipFilePath(String unZipFilePath) {
        this.unZipFilePath = unZipFilePath;
    }
}
