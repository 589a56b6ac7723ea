package com.dalmeren.web;

import java.io.Serializable;

/** The title and address that WebPageActivity shows, passed in its "argument" extra. */
public class WebPageArgument implements Serializable {
    private String title;
    private String url;

    public WebPageArgument(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
