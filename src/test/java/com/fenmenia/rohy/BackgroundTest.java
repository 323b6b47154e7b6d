/*
 * Covers work that happens outside the screens: the keep-alive service, notifications raised from
 * the application's message handler, and the crash handler. Each test runs against the test base's
 * local backend and inspects Robolectric shadows: the service's foreground notification and
 * restarts, the notifications posted to the NotificationManager, and the requests the backend
 * received.
 */
package com.fenmenia.rohy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;

import com.fenmenia.rohy.activity.HomeActivity;
import com.fenmenia.rohy.activity.SplashActivity;
import com.fenmenia.rohy.gloabal.AppConstants;
import com.fenmenia.rohy.gloabal.ROApplication;
import com.fenmenia.rohy.service.ForegroundService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import app.crash.CrashHandler;
import app.util.SpUtils;
import backend.StandInBackend;

/** The keep-alive service, the app's message notifications and the crash report. */
public class BackgroundTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void keepAliveServiceRunsInTheForegroundAndComesBack() {
        // Creating and starting the service makes it post its foreground notification; its text
        // and tap target are checked next.
        ServiceController<ForegroundService> service = Robolectric.buildService(ForegroundService.class).create().startCommand(0, 1);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("触摸可进入首页", shadowOf(notification).getContentText().toString());
        assertEquals(HomeActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // Drains the queue of started services, so the next check sees only the restart caused by
        // destroy.
        while (shadowOf(app).getNextStartedService() != null) {
            // the start by the Application
        }
        // Destroying the service without the stop flag makes it start itself again.
        service.destroy();
        assertEquals(ForegroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // With isNormalStop set, a destroyed service starts nothing.
        SpUtils.putBoolean(app, "isNormalStop", true); // stopped on purpose
        Robolectric.buildService(ForegroundService.class).create().destroy();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void messagesBecomeNotificationsWithNewIdsThatOpenTheApp() {
        // Two messages are posted to the handler, and idling the main looper delivers them.
        ROApplication.messageHandler.obtainMessage(2000, "新的审批待处理").sendToTarget();
        ROApplication.messageHandler.obtainMessage(2001, "会议将于10:00开始").sendToTarget();
        ShadowLooper.idleMainLooper();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The notifications get ids 2 and 3 in posting order, so each message gets a new id and
        // does not replace the one before.
        assertEquals("新的审批待处理", shadowOf(shadowOf(manager).getNotification(2)).getContentText().toString());
        Notification second = shadowOf(manager).getNotification(3);
        assertEquals("会议将于10:00开始", shadowOf(second).getContentText().toString());
        // Tapping a message notification opens the splash screen, while the service's notification
        // opens the home screen.
        assertEquals(SplashActivity.class.getName(), shadowOf(second.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void crashIsReportedThenHandedToTheDefaultHandler() throws Exception {
        putPref("user_code", "zhangsan");
        // The parent of the app's root folder is created as it would exist on a device.
        new File(AppConstants.rootDir).getParentFile().mkdirs(); // a device's Android/data
        Throwable[] handed = new Throwable[1];
        int[] sentBefore = new int[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            // The replacement default handler records the throwable and how many requests the
            // backend had received at that moment, so the test can show the report went out before
            // the hand-off.
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
                handed[0] = e;
                sentBefore[0] = backend.received("/").size(); // the default handler ends the process
            });
            // After init, the default handler is the crash handler, which passes the exception on
            // to the handler set just above.
            CrashHandler.getInstance().init(app);
            IllegalStateException crash = new IllegalStateException("boom");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, handed[0]);
        } finally {
            // The previous handler is restored even if an assertion fails, so later tests keep the
            // handler they expect.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Exactly one request, the crash report, had arrived before the hand-off.
        assertEquals(1, sentBefore[0]);
        StandInBackend.Received report = backend.received("/").get(0);
        assertEquals("appserverapi/crashupload", report.query.get("r"));
        assertEquals("zhangsan", report.query.get("account"));
        assertEquals("1.0.0_1", report.query.get("app_version"));
        // The stack info is a JSON array whose first entry begins with the same time as the
        // createtime parameter.
        assertTrue(report.query.get("stackinfo").startsWith("[{\"time\":\"" + report.query.get("createtime") + "\""));
        assertTrue(report.query.get("stackinfo").contains("java.lang.IllegalStateException: boom"));
        File[] left = new File(AppConstants.logDir).listFiles();
        // The log folder exists but holds no file after the report.
        assertEquals(0, left.length);
    }
}
