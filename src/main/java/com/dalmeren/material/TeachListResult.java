package com.dalmeren.material;

import androidx.annotation.Keep;

import com.dalmeren.request.Result;

import java.util.ArrayList;

/** The server's answer to a course request: one page of courses and where it lies. */
@Keep
public class TeachListResult extends Result {
    private ArrayList<TeachData> data;
    private PageInfo pageInfo;

    public ArrayList<TeachData> getData() {
        return data;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }
}
