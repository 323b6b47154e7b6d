// Stand-in for the com.zhy.http.okhttp helper library (not served by any registry): only the members this app calls, over OkHttp.
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.PostStringBuilder;

import okhttp3.OkHttpClient;

/** Holds the OkHttpClient that every RequestCall is enqueued on. */
public class OkHttpUtils {
    private static final OkHttpUtils INSTANCE = new OkHttpUtils();
    private OkHttpClient client;

    private OkHttpUtils() {
    }

    /** Keeps the given client for all later requests; returns the singleton. */
    public static OkHttpUtils initClient(OkHttpClient client) {
        synchronized (INSTANCE) {
            // Every call replaces the client; okhttputils keeps the first one.
            INSTANCE.client = client;
        }
        return INSTANCE;
    }

    public static OkHttpUtils getInstance() {
        return INSTANCE;
    }

    /** The client set through initClient, or a lazily created default one. */
    public synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }
}
