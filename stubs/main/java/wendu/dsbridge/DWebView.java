// Stand-in for the DSBridge JavaScript bridge library (not served by any registry): only the members this app calls.
package wendu.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * An X5 WebView whose page reaches registered Java objects through one entry, {@code _dsbridge.call(method, arg)}:
 * method is "name" or "namespace.name", arg is JSON {"data": value, "callback": "jsFunctionName"}. A method
 * {@code (Object)} answers at once with {"code":0,"data":result}; a method {@code (Object, CompletionHandler)}
 * answers later by calling {@code window[callback]({"code":0,"data":value,"complete":bool})} in the page.
 */
public class DWebView extends WebView {
    /**
     * DSBridge's callHandler, for calling the page's registered handlers from Java, is not offered
     * here.
     */
    public static final String BRIDGE_NAME = "_dsbridge";
    private final Map<String, Object> objects = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DWebView(Context context) {
        super(context);
        super.addJavascriptInterface(new Entry(), BRIDGE_NAME);
    }

    /** Makes the object's @JavascriptInterface methods callable by the page; a null namespace means none. */
    public void addJavascriptObject(Object object, String namespace) {
        objects.put(namespace == null ? "" : namespace, object);
    }

    private static String answer(int code, Object data) {
        try {
            return new JSONObject().put("code", code).put("data", data).toString();
        } catch (JSONException e) {
            return "{\"code\":-1}";
        }
    }

    private static Method find(Object target, String name, Class<?>... types) {
        try {
            Method method = target.getClass().getMethod(name, types);
            return method.isAnnotationPresent(JavascriptInterface.class) ? method : null;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private class Entry {
        @JavascriptInterface
        public String call(String method, String arg) {
            int dot = method.lastIndexOf('.');
            Object target = objects.get(dot < 0 ? "" : method.substring(0, dot));
            String name = method.substring(dot + 1);
            Object data;
            String callback;
            try {
                JSONObject json = new JSONObject(arg == null ? "{}" : arg);
                data = json.isNull("data") ? null : json.get("data");
                callback = json.optString("callback", null);
            } catch (JSONException e) {
                return answer(-1, "bad argument: " + e.getMessage());
            }
            if (target == null) {
                return answer(-1, "no such method: " + method);
            }
            try {
                Method async = find(target, name, Object.class, CompletionHandler.class);
                if (async != null) {
                    async.invoke(target, data, new PageCompletion(callback));
                    return answer(0, null);
                }
                Method sync = find(target, name, Object.class);
                if (sync != null) {
                    return answer(0, sync.invoke(target, data));
                }
            } catch (IllegalAccessException | InvocationTargetException e) {
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                return answer(-1, method + " failed: " + cause);
            }
            return answer(-1, "no such method: " + method);
        }
    }

    /** Sends each value to the page's callback function, on the main thread. */
    private class PageCompletion implements CompletionHandler<Object> {
        private final String callback;

        PageCompletion(String callback) {
            this.callback = callback;
        }

        private void send(Object value, boolean complete) {
            if (callback == null) {
                return;
            }
            String json;
            try {
                json = new JSONObject().put("code", 0).put("data", value).put("complete", complete).toString();
            } catch (JSONException e) {
                return;
            }
            final String script = "window['" + callback + "'](" + json + ")";
            Runnable run = () -> evaluateJavascript(script, null);
            if (Looper.myLooper() == Looper.getMainLooper()) {
                run.run();
            } else {
                mainHandler.post(run);
            }
        }

        @Override
        public void complete(Object retValue) {
            send(retValue, true);
        }

        @Override
        public void complete() {
            send(null, true);
        }

        @Override
        public void setProgressData(Object value) {
            send(value, false);
        }
    }
}
