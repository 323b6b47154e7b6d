// Stand-in for the com.zhy.http.okhttp helper library (not served by any registry): only the members this app calls, over OkHttp.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/** POST with a raw string body of the given media type (default text/plain). */
public class PostStringBuilder extends OkHttpRequestBuilder<PostStringBuilder> {
    private static final MediaType TEXT_PLAIN = MediaType.get("text/plain;charset=utf-8");
    private String content;
    private MediaType mediaType;

    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }

    public PostStringBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    @Override
    public RequestCall build() {
        MediaType type = mediaType != null ? mediaType : TEXT_PLAIN;
        // Null content sends an empty body; okhttputils throws.
        RequestBody body = RequestBody.create(orEmpty(content), type);
        Request request = new Request.Builder().url(url).headers(headers.build()).post(body).build();
        return new RequestCall(request);
    }
}
