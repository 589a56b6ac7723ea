package com.dalrivio.publik.utils;

import app.media.RemoteData;

/**
 * The online template loaders' requests to the content server, under the names they call; the
 * requests themselves are app.media.RemoteData's.
 */
public final class d0_2 {
    private d0_2() {
    }

    /** One page (from 1) of a category's templates. */
    public static String e(String url, String type, String category, int page) {
        return RemoteData.getTemplateList(url, type, category, page);
    }

    /** One page (from 1) of the templates whose names match text. */
    public static String j(String url, String type, String text, int page) {
        return RemoteData.searchTemplateList(url, type, text, page);
    }

    /** A category's items, the cache first. */
    public static String c(String url, String type, String category) {
        return RemoteData.getData(url, type, category);
    }
}
