package com.dalrivio.lite.model.bean;

import com.dalrivio.publik.model.bean.DataBean;

import java.util.List;

/** One page of a paged server list: its items, this page's number and the last page's. */
public class PageData {
    private int current_page;
    private int last_page;
    private List<DataBean> data;

    public int getCurrent_page() {
        return current_page;
    }

    public int getLast_page() {
        return last_page;
    }

    public List<DataBean> getData() {
        return data;
    }
}
