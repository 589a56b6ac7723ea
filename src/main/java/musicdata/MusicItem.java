/*
 * A plain data holder for one recommended song, as found in a MusicPage's content list, with
 * getters and setters only. There are no defaults or checks, so a field the server leaves out
 * stays null, or 0 for id.
 */
package musicdata;

/** A recommended song from the server: id, title, singer, cover, download URL and lyric. */
public class MusicItem {
    /**
     * A long, so an id larger than the int range is kept whole.
     */
    private long id;
    private String title;
    private String singer;
    private String cover;
    private String downloadUrl;
    private String lyric;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getSinger() { return singer; }
    public void setSinger(String singer) { this.singer = singer; }
    public String getCover() { return cover; }
    public void setCover(String cover) { this.cover = cover; }
    public String getDownloadUrl() { return downloadUrl; }
    public void setDownloadUrl(String downloadUrl) { this.downloadUrl = downloadUrl; }
    public String getLyric() { return lyric; }
    public void setLyric(String lyric) { this.lyric = lyric; }
}
