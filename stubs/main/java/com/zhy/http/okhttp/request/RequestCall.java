// Stand-in for the com.zhy.http.okhttp helper library (not served by any registry): only the members this app calls, over OkHttp.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.utils.Platform;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/** A built request; execute() enqueues it and reports back on the main thread. */
public class RequestCall {
    private static final int ID = 0; // callers check id == 0

    private final Request request;

    /**
     * Unlike okhttputils, these builders take no id(), so callbacks always get id 0.
     */
    public RequestCall(Request request) {
        this.request = request;
    }

    /** Runs the request on the calling thread; the caller closes the response. */
    public Response execute() throws IOException {
        return OkHttpUtils.getInstance().getOkHttpClient().newCall(request).execute();
    }

    /** Enqueues asynchronously; a null callback is a no-op. */
    public void execute(Callback<?> callback) {
        if (callback == null) {
            enqueue(new NoOpCallback());
        } else {
            enqueue(callback);
        }
    }

    private <T> void enqueue(final Callback<T> cb) {
        OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postError(cb, call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                T result;
                try {
                    if (!response.isSuccessful()) {
                        postError(cb, call, new IOException(
                                "request failed, response's code is: " + response.code()));
                        return;
                    }
                    // parse on this background thread
                    result = cb.parseNetworkResponse(response, ID);
                } catch (Exception e) {
                    postError(cb, call, e);
                    return;
                } finally {
                    response.close();
                }
                final T value = result;
                Platform.get().execute(() -> cb.onResponse(value, ID));
            }
        });
    }

    private static void postError(final Callback<?> cb, final Call call, final Exception e) {
        Platform.get().execute(() -> cb.onError(call, e, ID));
    }

    /** Used when execute() gets null. */
    private static final class NoOpCallback extends Callback<Object> {
        @Override public Object parseNetworkResponse(Response response, int id) { return null; }
        @Override public void onError(Call call, Exception e, int id) { }
        @Override public void onResponse(Object response, int id) { }
    }
}
