package element;

/** A row of the hand-draw course list: type 1 is a section header, 0 and 2 are course items. */
public class ElementListItem {
    public int type;
    private String id;
    private String category;
    private String cover;
    private int rank;
    private String title;
    private String smallCover;
    private String url;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public String getCover() { return cover; }
    public void setCover(String cover) { this.cover = cover; }
    public int getRank() { return rank; }
    public void setRank(int rank) { this.rank = rank; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getSmallCover() { return smallCover; }
    public void setSmallCover(String smallCover) { this.smallCover = smallCover; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
