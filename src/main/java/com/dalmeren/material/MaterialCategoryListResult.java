package com.dalmeren.material;

import androidx.annotation.Keep;

import com.dalmeren.request.Result;

import java.util.ArrayList;

/** The server's answer to a category request: the categories of one kind of material. */
@Keep
public class MaterialCategoryListResult extends Result {
    private ArrayList<MaterialCategory> data;

    public ArrayList<MaterialCategory> getData() {
        return data;
    }
}
