package com.dalmeren.material;

import androidx.annotation.Keep;

import java.io.Serializable;

/** A course of the course list: its cover, title, description, author and how many use it. */
@Keep
public class TeachData implements Serializable {
    private String title;
    private String cover;
    private String description;
    private String author;
    private int use_count;

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getDescription() {
        return description;
    }

    public String getAuthor() {
        return author;
    }

    public int getUse_count() {
        return use_count;
    }
}
