package com.dalmeren.material;

import androidx.annotation.Keep;

import com.dalmeren.request.Result;

import java.util.ArrayList;

/** The server's answer to a template request: one page of templates and where it lies. */
@Keep
public class MaterialTemplateListResult extends Result {
    private ArrayList<MaterialTemplateData> data;
    private PageInfo pageInfo;

    public ArrayList<MaterialTemplateData> getData() {
        return data;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }
}
