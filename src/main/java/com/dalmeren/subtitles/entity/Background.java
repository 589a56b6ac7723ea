package com.dalmeren.subtitles.entity;

import androidx.annotation.Keep;

import com.dalmeren.common.BaseObject;
import com.dalmeren.common.FileManager;
import com.dalrivio.publik.utils.FileUtils2;

/**
 * A resource of a server list (background picture, gif, video, gesture, sound, font background,
 * course): path is the file's url, cover and smallCover its previews, url the page or video it
 * links to; getPath() is where the file lies on this device (the resource folder, under the url's
 * file name), where the lists download it. isSelect marks the chosen one in a grid. Lists sort by
 * rank, ascending.
 */
@Keep
public class Background extends BaseObject implements Comparable<Background> {
    private int id;
    private String title;
    private String category;
    private String path;
    private String cover;
    private String smallCover;
    private String url;
    private int rank;
    public boolean isSelect;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public String getPath() {
        if (path != null && (path.startsWith("http://") || path.startsWith("https://"))) {
            return FileManager.get().getResource(FileUtils2.getFileName(path));
        }
        return path;
    }
    public void setPath(String path) { this.path = path; }
    public String getCover() { return cover; }
    public void setCover(String cover) { this.cover = cover; }
    public String getSmallCover() { return smallCover; }
    public void setSmallCover(String smallCover) { this.smallCover = smallCover; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public int getRank() { return rank; }
    public void setRank(int rank) { this.rank = rank; }

    @Override
    public int compareTo(Background other) {
        return Integer.compare(rank, other.rank);
    }
}
