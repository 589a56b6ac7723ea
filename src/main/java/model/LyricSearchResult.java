package model;

import java.util.ArrayList;
import java.util.List;

import music.LyricResult;

/** The server's answer to a music search: the music found (items) and the songs with lyrics (songs). */
public class LyricSearchResult {
    public List<Item> items = new ArrayList<>();
    public List<LyricResult.SongItem> songs = new ArrayList<>();

    public static class Item {
        public String id;
        public String name;
        public String url;
        public String lyric;
        public String author;
        public String cover;
    }
}
