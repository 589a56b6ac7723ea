/*
 * Serializable material category holding an id, a title, an ordering number seq and an optional
 * short title that the constructor leaves null. Sorting a list of categories puts them in
 * ascending seq order.
 */
package com.dalmeren.material;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class MaterialCategory implements Serializable, Comparable<MaterialCategory> {

    public MaterialCategory(int id, String title, int seq) {
        this.id = id;
        this.title = title;
        this.seq = seq;
    }

    private int id;
    private String title;

    private int seq;
    private String simple_title;

    public int getId() {
        return id;
    }

    public int getSeq() {
        return seq;
    }

    public String getSimple_title() {
        return simple_title;
    }

    public String getTitle() {
        return title;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void setSimple_title(String simple_title) {
        this.simple_title = simple_title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int compareTo(MaterialCategory other) {
        if(this.getSeq()<other.getSeq()) {
            return -1;
        } else if(this.getSeq()>other.getSeq()) {
            return 1;
        } else {
            return 0;
        }
    }
}
