package com.dalrivio.publik.gson;

/**
 * The editing modules' shared JSON parser: c() is the holder, b() its parser (the served
 * com.google.gson.Gson, made once).
 */
public final class Gson {
    private static final Gson INSTANCE = new Gson();
    private final com.google.gson.Gson gson = new com.google.gson.Gson();

    private Gson() {
    }

    public static Gson c() {
        return INSTANCE;
    }

    public com.google.gson.Gson b() {
        return gson;
    }
}
