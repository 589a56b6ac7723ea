package com.dalmeren.subtitles.entity;

import androidx.annotation.Keep;

import java.util.List;

/** One page of backgrounds (pictures, gifs, videos, sounds) of a source, and whether it is the last page. */
@Keep
public class BackgroundListData {
    private List<Background> content;
    private boolean last;

    public List<Background> getContent() { return content; }
    public void setContent(List<Background> content) { this.content = content; }
    public boolean isLast() { return last; }
    public void setLast(boolean last) { this.last = last; }
}
