/*
 * Checks the app's start-up and the persistence of client cookies. The first test asserts what
 * Application set-up leaves behind (the crash handler, a cookie jar on the shared client and the
 * started service), then launches the launcher activity and follows it to the login screen. The
 * second test writes cookies with one store and reads them back through fresh instances that share
 * the same preferences.
 */
package com.fenmenia.rohy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.fenmenia.rohy.activity.LoginActivity;
import com.fenmenia.rohy.activity.SplashActivity;
import com.fenmenia.rohy.service.ForegroundService;
import com.fenmenia.rohy.widget.PersistentCookieStore;
import com.zhy.http.okhttp.cookie.CookieJarImpl;

import java.util.Arrays;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.config.AppConfig;
import app.crash.CrashHandler;

public class AppStartTest extends AppTestBase {

    @Test
    public void launcherStartsSplashAfterApplicationSetUp() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        // The jar is still there because the test base rebuilds the shared client from the app's
        // own with newBuilder, which keeps the cookie jar.
        assertTrue(backend != null && com.zhy.http.okhttp.OkHttpUtils.getInstance().getOkHttpClient().cookieJar() instanceof CookieJarImpl);
        assertEquals(ForegroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The splash screen's first text shows the app name.
        assertEquals(app.getString(R.string.app_name), ViewTexts.of(splash).get(0));

        Intent next = awaitStarted(splash);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen is opened with the logout flag set to true.
        assertTrue(next.getBooleanExtra(AppConfig.logoutFlag, false));
    }

    @Test
    public void clientCookiesOutliveTheProcessUntilTheyExpire() {
        Application app = RuntimeEnvironment.getApplication();
        HttpUrl portal = HttpUrl.get("https://portal.example/home.html");
        // The second cookie's Max-Age=0 makes it expired at once, so add keeps only SESSION.
        new PersistentCookieStore(app).add(portal, Arrays.asList(Cookie.parse(portal, "SESSION=abc; Max-Age=3600; Path=/"),
                Cookie.parse(portal, "OLD=x; Max-Age=0; Path=/")));
        // A new instance can only read from SharedPreferences, so this shows the cookie outlives
        // the object that stored it.
        List<Cookie> restored = new PersistentCookieStore(app).get(portal);
        assertEquals(1, restored.size());
        assertEquals("abc", restored.get(0).value());
        // Without a Domain attribute, SESSION is host-only for portal.example and matches no other
        // host.
        assertTrue(new PersistentCookieStore(app).get(HttpUrl.get("https://api.example/")).isEmpty());
    }
}
