// Stand-in for the com.zhy.http.okhttp helper library (not served by any registry): only the members this app calls, over OkHttp.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Headers;

/** Fluent base: url, headers and params; T is the concrete builder type. */
public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>> {
    protected String url;
    protected final Headers.Builder headers = new Headers.Builder();
    protected final Map<String, String> params = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    protected T self() {
        return (T) this;
    }

    public T url(String url) {
        this.url = url;
        return self();
    }

    /** Adds one header; a null value is sent as an empty string. */
    public T addHeader(String key, String value) {
        headers.add(key, value == null ? "" : value);
        return self();
    }

    /** Adds all headers of the map. */
    public T headers(Map<String, String> headers) {
        // Adds to earlier headers; okhttputils replaces its header map.
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                addHeader(e.getKey(), e.getValue());
            }
        }
        return self();
    }

    /** Adds all params of the map. */
    public T params(Map<String, String> params) {
        if (params != null) {
            // Merges; okhttputils replaces the map.
            this.params.putAll(params);
        }
        return self();
    }

    public T addParams(String key, String value) {
        params.put(key, value);
        return self();
    }

    /** Null param values are sent as empty strings. */
    protected static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    public abstract RequestCall build();
}
