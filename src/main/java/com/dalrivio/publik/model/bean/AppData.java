package com.dalrivio.publik.model.bean;

import java.util.List;

/** A content server reply that holds a plain (unpaged) list of items under "data". */
public class AppData {
    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }
}
