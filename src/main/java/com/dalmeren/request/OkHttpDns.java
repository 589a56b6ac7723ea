package com.dalmeren.request;

import androidx.annotation.NonNull;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;

/** The one name resolver the app's HTTP clients share; it asks the system's resolver. */
public class OkHttpDns implements Dns {
    private static final OkHttpDns INSTANCE = new OkHttpDns();

    public static OkHttpDns getInstance() {
        return INSTANCE;
    }

    private OkHttpDns() {
    }

    @NonNull
    @Override
    public List<InetAddress> lookup(@NonNull String hostname) throws UnknownHostException {
        return Dns.SYSTEM.lookup(hostname);
    }
}
