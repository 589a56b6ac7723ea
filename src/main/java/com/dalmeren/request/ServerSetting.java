package com.dalmeren.request;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * The one setting that sends the app's HTTP requests to a stand-in of its servers on this machine: the system
 * property {@value #PROPERTY}, the stand-in's host:port. While it is set, a request for any other host goes to
 * http://HOST:PORT/ORIGINAL-HOST/PATH?QUERY; without it every URL stays as written. The HTTP clients apply it
 * as an interceptor, the URL-based ones through {@link #url(String)}.
 */
public class ServerSetting implements Interceptor {
    public static final String PROPERTY = "wordsaying.server";
    private static final ServerSetting INSTANCE = new ServerSetting();

    public static ServerSetting getInstance() {
        return INSTANCE;
    }

    private ServerSetting() {
    }

    /** The URL a request for this address goes to. */
    public static String url(String url) {
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        return parsed == null ? url : url(parsed).toString();
    }

    private static HttpUrl url(HttpUrl url) {
        String server = System.getProperty(PROPERTY);
        if (server == null || server.isEmpty() || server.equals(url.host() + ":" + url.port())) {
            return url;
        }
        return HttpUrl.get("http://" + server).newBuilder()
                .addPathSegment(url.host())
                .addEncodedPathSegments(url.encodedPath().substring(1))
                .encodedQuery(url.encodedQuery())
                .build();
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        HttpUrl url = url(chain.request().url());
        if (url == chain.request().url()) {
            return chain.proceed(chain.request());
        }
        return chain.proceed(chain.request().newBuilder().url(url).build());
    }
}
