package com.dalmeren.material;

import androidx.annotation.Keep;

import com.dalmeren.request.Result;

import java.util.ArrayList;

/** The server's answer to a material request: one page of materials and where it lies. */
@Keep
public class MaterialListResult extends Result {
    private ArrayList<MaterialData> data;
    private PageInfo pageInfo;

    public ArrayList<MaterialData> getData() {
        return data;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }
}
