// Stand-in for the com.zhy.http.okhttp helper library (not served by any registry): only the members this app calls, over OkHttp.
package com.zhy.http.okhttp.utils;

import android.os.Handler;
import android.os.Looper;

/** Posts callback work to the Android main thread. */
public class Platform {
    private static final Platform PLATFORM = new Platform();
    private Handler handler;

    private Platform() {
    }

    public static Platform get() {
        return PLATFORM;
    }

    /** Runs the runnable on the main thread (inline when there is no main looper, e.g. plain JVM). */
    public void execute(Runnable runnable) {
        Handler h = mainHandler();
        if (h == null) {
            runnable.run();
        } else {
            h.post(runnable);
        }
    }

    private synchronized Handler mainHandler() {
        Looper main;
        try {
            main = Looper.getMainLooper();
        } catch (Throwable t) {
            return null; // Android framework not available
        }
        if (main == null) {
            return null;
        }
        // rebuild if the main looper changed (e.g. between test runs)
        if (handler == null || handler.getLooper() != main) {
            handler = new Handler(main);
        }
        return handler;
    }
}
