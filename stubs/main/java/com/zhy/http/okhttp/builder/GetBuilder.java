// Stand-in for the com.zhy.http.okhttp helper library (not served by any registry): only the members this app calls, over OkHttp.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/** GET request; params are appended as URL-encoded query parameters. */
public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {
    @Override
    public RequestCall build() {
        HttpUrl parsed = HttpUrl.get(url); // throws IllegalArgumentException on a bad url
        HttpUrl.Builder u = parsed.newBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            u.addQueryParameter(e.getKey(), orEmpty(e.getValue()));
        }
        Request request = new Request.Builder().url(u.build()).headers(headers.build()).get().build();
        return new RequestCall(request);
    }
}
