package com.pelvovik.model;
public class CoverTemplateInfo {
    public CoverTemplateInfo(String category, String id, String file, String tag) {}
}
