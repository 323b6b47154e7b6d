package com.fenmenia.rohy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.fenmenia.rohy.activity.LoginActivity;
import com.fenmenia.rohy.activity.SplashActivity;
import com.fenmenia.rohy.service.ForegroundService;
import com.zhy.http.okhttp.cookie.CookieJarImpl;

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
        assertTrue(backend != null && com.zhy.http.okhttp.OkHttpUtils.getInstance().getOkHttpClient().cookieJar() instanceof CookieJarImpl);
        assertEquals(ForegroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertEquals(app.getString(R.string.app_name), ViewTexts.of(splash).get(0));

        Intent next = awaitStarted(splash);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(AppConfig.logoutFlag, false));
    }
}
