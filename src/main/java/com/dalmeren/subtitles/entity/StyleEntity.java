package com.dalmeren.subtitles.entity;

import androidx.annotation.Keep;

import com.dalmeren.common.BaseObject;

/**
 * A text animation style from the server. type holds the style number as text, cover the preview
 * picture, ext1 the url of the zip with the style's font and background, category the group it is
 * listed under. isSelect marks the chosen one in the grid. Styles sort by seq, ascending.
 */
@Keep
public class StyleEntity extends BaseObject implements Comparable<StyleEntity> {
    public int id;
    public String type;
    public String title;
    public String cover;
    public String ext1;
    public String category;
    public int seq;
    public boolean isSelect;

    @Override
    public int compareTo(StyleEntity other) {
        return Integer.compare(seq, other.seq);
    }
}
