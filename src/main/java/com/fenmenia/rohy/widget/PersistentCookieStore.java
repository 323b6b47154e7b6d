/*
 * Keeps cookies in an in-memory list and mirrors each one in SharedPreferences under a key of
 * domain, path and name. The stored value is the domain and the cookie text separated by a
 * newline. The constructor rebuilds the list from those values. add replaces any cookie with the
 * same key and stores only unexpired ones. get drops expired cookies from both places while
 * collecting the ones that match. Every public method is synchronized on the store.
 */
package com.fenmenia.rohy.widget;

import android.content.Context;
import android.content.SharedPreferences;

import com.zhy.http.okhttp.cookie.store.CookieStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/** OkHttp cookies kept in SharedPreferences, so that sessions outlive the process. */
public class PersistentCookieStore implements CookieStore {
    private static final String PREFS = "cookie_store";
    private final SharedPreferences prefs;
    private final List<Cookie> cookies = new ArrayList<>();

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        for (String value : prefs.getAll().values().toArray(new String[0])) {
            // The stored domain supplies the URL the cookie text is parsed against, so a host-only
            // cookie gets its host back.
            Cookie cookie = Cookie.parse(HttpUrl.get("https://" + value.split("\n")[0] + "/"), value.split("\n")[1]);
            if (cookie != null) {
                cookies.add(cookie);
            }
        }
    }

    private static String key(Cookie cookie) {
        // Cookies with the same domain, path and name share a key, for example
        // "portal.example/|SESSION", so a newer one replaces the older one.
        return cookie.domain() + cookie.path() + "|" + cookie.name();
    }

    @Override
    public synchronized void add(HttpUrl uri, List<Cookie> newCookies) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Cookie cookie : newCookies) {
            // A same-key cookie is removed first, so an already expired cookie deletes the stored
            // one without adding itself; a Max-Age=0 reply removes a cookie this way.
            remove(uri, cookie);
            if (cookie.expiresAt() > System.currentTimeMillis()) {
                cookies.add(cookie);
                editor.putString(key(cookie), cookie.domain() + "\n" + cookie);
            }
        }
        editor.apply();
    }

    @Override
    public synchronized List<Cookie> get(HttpUrl uri) {
        List<Cookie> result = new ArrayList<>();
        for (Iterator<Cookie> it = cookies.iterator(); it.hasNext(); ) {
            Cookie cookie = it.next();
            if (cookie.expiresAt() <= System.currentTimeMillis()) {
                // Expired cookies are pruned lazily here, each one taken out of both the list and
                // the preferences.
                it.remove();
                prefs.edit().remove(key(cookie)).apply();
            } else if (cookie.matches(uri)) {
                result.add(cookie);
            }
        }
        return result;
    }

    @Override
    public synchronized List<Cookie> getCookies() {
        // Returns a copy, so callers cannot change the store's list.
        return new ArrayList<>(cookies);
    }

    @Override
    public synchronized boolean remove(HttpUrl uri, Cookie cookie) {
        for (Iterator<Cookie> it = cookies.iterator(); it.hasNext(); ) {
            Cookie old = it.next();
            if (key(old).equals(key(cookie))) {
                it.remove();
                prefs.edit().remove(key(cookie)).apply();
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized boolean removeAll() {
        cookies.clear();
        prefs.edit().clear().apply();
        return true;
    }
}
