package com.dalmeren.donghua;

import androidx.annotation.Keep;

import com.dalmeren.material.PageInfo;
import com.dalmeren.request.Result;

import java.util.ArrayList;

/** The server's answer to a video product request: one page of products and where it lies. */
@Keep
public class VideoProductListResult extends Result {
    private ArrayList<VideoProductData> data;
    private PageInfo pageInfo;

    public ArrayList<VideoProductData> getData() {
        return data;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }
}
