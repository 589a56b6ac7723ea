package com.dalmeren.material;

import androidx.annotation.Keep;

/** Where a page of a list answer lies: its number (from 0), its size and the total of items. */
@Keep
public class PageInfo {
    private int page;
    private int pageSize;
    private int total;

    public int getPage() {
        return page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getTotal() {
        return total;
    }
}
