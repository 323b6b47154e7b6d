package com.fenmenia.rohy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.SPUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.util.Md5Utils;
import app.util.SpUtils;
import backend.StandInBackend;
import wendu.dsbridge.DWebView;

/**
 * Runs each test against the stand-in backend: the app's own HTTP client (the one ROApplication hands to
 * OkHttpUtils) gets the backend's interceptor, which sends the company hosts to the loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StandInBackend backend;

    @Before
    public void startBackend() throws IOException {
        // as on a device, the public folders (Download…) lie inside the external storage; each test has its own
        // storage folders, so FileProvider's static cache of them is emptied
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // Mounted, so the app's checks for external storage pass.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        backend = StandInBackend.start();
        // Built on the app's own client, so its cookie jar and other set-up stay; only the
        // interceptor is added.
        OkHttpUtils.initClient(OkHttpUtils.getInstance().getOkHttpClient().newBuilder()
                .addInterceptor(backend.interceptor()).build());
    }

    @After
    public void stopBackend() {
        backend.stop();
        // utilcode's SPUtils keeps each test's SharedPreferences in a static map; the next test's app must read
        // its own (fresh) preferences, or a privacy consent given here would start the X5 set-up again there
        ((Map<?, ?>) ReflectionHelpers.getStaticField(SPUtils.class, "SP_UTILS_MAP")).clear();
    }

    /**
     * Lets time pass on the main looper (where delayed work and the HTTP answers run) until the condition
     * holds, 10 s at most.
     */
    public static void await(BooleanSupplier condition) {
        if (!waitFor(condition, 10000)) {
            throw new AssertionError("condition not reached in 10 s");
        }
    }

    public static boolean waitFor(BooleanSupplier condition, long millis) {
        // The limit is real time, not looper time.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // Each round advances the looper by 50 ms, so delayed tasks come due even though
            // little real time passes.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return true;
            }
            // The condition is checked before the deadline, so a condition met in the last round
            // still counts.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                // A short real pause lets work on other threads, such as the HTTP calls, finish.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A user who logged in before: the session the login screen stores, with a token the backend knows. */
    protected void signedIn(String account, String password) throws Exception {
        String body = new JSONObject().put("account", account)
                .put("password", Md5Utils.md5(password).toUpperCase()).toString();
        // A separate client calls the backend's URL directly and leaves the app's client and
        // cookie jar untouched.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(backend.url("/mapi/system/login"))
                .post(RequestBody.create(body, MediaType.get("application/json"))).build()).execute()) {
            // The token is taken from data.token of the answer; try-with-resources closes the
            // response.
            putPref("access_token", new JSONObject(response.body().string()).getJSONObject("data").getString("token"));
        }
        putPref("user_code", account);
        putPref("v_user_code", account);
        putPref("pwd", password);
    }

    /** The page calling the bridge object of a DWebView, as its JavaScript does: _dsbridge.call(method, arg). */
    public static JSONObject callBridge(DWebView webView, String method, Object data) throws Exception {
        Object entry = shadowOf((WebView) webView.getView()).getJavascriptInterface(DWebView.BRIDGE_NAME);
        Method call = entry.getClass().getMethod("call", String.class, String.class);
        // The bridge's call method may sit in a non-public class; setAccessible lets reflection
        // invoke it.
        call.setAccessible(true);
        // The argument looks like {"data": ..., "callback": "cb"}; pageAnswer looks for that
        // callback name.
        String arg = new JSONObject().put("data", data).put("callback", "cb").toString();
        return new JSONObject((String) call.invoke(entry, method, arg));
    }

    /** The last value the app sent to the page's callback "cb" (with evaluateJavascript). */
    public static JSONObject pageAnswer(DWebView webView) throws Exception {
        String script = shadowOf((WebView) webView.getView()).getLastEvaluatedJavascript();
        // null when nothing was evaluated or the last script was not an answer to "cb".
        if (script == null || !script.startsWith("window['cb'](")) {
            return null;
        }
        // Strips the prefix and the final ")": "window['cb']({\"a\":1})" gives {"a":1}.
        return new JSONObject(script.substring("window['cb'](".length(), script.length() - 1));
    }

    protected static String pref(String key) {
        return SpUtils.getString(RuntimeEnvironment.getApplication(), key, "");
    }

    protected static void putPref(String key, String value) {
        SpUtils.putString(RuntimeEnvironment.getApplication(), key, value);
    }

    /** The next activity the given one started (permission requests aside), waiting for it through the main looper. */
    public static Intent awaitStarted(Activity from) {
        // An array, so the lambda can keep the intent it found.
        Intent[] started = new Intent[1];
        await(() -> (started[0] = nextStarted(from)) != null);
        return started[0];
    }

    public static Intent nextStarted(Activity from) {
        Intent next;
        do {
            next = shadowOf(from).getNextStartedActivity();
        } while (next != null && PERMISSION_REQUEST.equals(next.getAction()));
        return next;
    }

    private static final String PERMISSION_REQUEST = "android.content.pm.action.REQUEST_PERMISSIONS";
}
