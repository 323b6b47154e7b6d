// Stand-in for the com.zhy.http.okhttp helper library (not served by any registry): only the members this app calls, over OkHttp.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/** Result handler: parse runs on the OkHttp thread, the rest on the main thread. */
public abstract class Callback<T> {
    /** Turns the (2xx) response into a result; called off the main thread. */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    /**
     * No onBefore or onAfter hooks, unlike okhttputils.
     */
    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);

    /** Download progress (fraction 0..1 of total bytes); no-op by default. */
    public void inProgress(float progress, long total, int id) {
    }
}
