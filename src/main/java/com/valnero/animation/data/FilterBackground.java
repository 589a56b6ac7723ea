package com.valnero.animation.data;

/** A background drawn by one of the numbered filters. */
public class FilterBackground extends VideoBackground {

    private int filterId;

    public FilterBackground(int filterId) {
        super(BACKGROUND_TYPE_FILTER);
        this.filterId = filterId;
    }

    public int getFilterId() {
        return filterId;
    }

    public void setFilterId(int filterId) {
        this.filterId = filterId;
    }
}
