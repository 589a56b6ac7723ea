package com.dalmeren.subtitles.entity;

import androidx.annotation.Keep;

import java.util.List;

/** One page of text animation styles, and whether it is the last page. */
@Keep
public class StyleListData {
    private List<StyleEntity> content;
    private boolean last;

    public List<StyleEntity> getContent() { return content; }
    public void setContent(List<StyleEntity> content) { this.content = content; }
    public boolean isLast() { return last; }
    public void setLast(boolean last) { this.last = last; }
}
