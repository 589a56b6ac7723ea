package com.dalrivio.lite.model.bean;

/** A content server reply that holds one page of a list under "data". */
public class PageDataResult {
    private int code;
    private PageData data;

    public int getCode() {
        return code;
    }

    public PageData getData() {
        return data;
    }
}
