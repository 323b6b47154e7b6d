/*
 * Robolectric tests that open HomeActivity for a signed-in user and exercise the WebView's
 * callbacks the way the browser would. page() reaches the WebView, and the tests call the
 * WebViewClient and WebChromeClient the activity installed on it. Each test then checks what can
 * be seen from outside: loaded URLs, title bar state, dialogs, started intents, notifications,
 * launcher badges, and requests the backend recorded. The activity talks to the backend off the
 * main thread, so checks on those requests poll with await or waitFor. The device brand is set
 * with ShadowBuild before the activity is built, so the brand-specific badge path is the one under
 * test.
 */
package com.fenmenia.rohy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenmenia.rohy.activity.HomeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import backend.StandInBackend;

/** The portal screen: its WebView, title bar and page callbacks, and what it sends at start. */
public class HomeActivityTest extends AppTestBase {

    /**
     * Casts the view that home.webView wraps to WebView, so shadowOf can reach Robolectric's
     * ShadowWebView for the last loaded URL, the installed clients and back-navigation counters.
     */
    static WebView page(HomeActivity home) {
        return (WebView) home.webView.getView();
    }

    @Test
    public void portalLoadsWithTokenAndFollowsThePage() throws Exception {
        signedIn("zhangsan", "Passw0rd!");
        // setup() runs the activity through create, start and resume. By the next assertion the
        // portal URL has already been loaded, with the signed-in user's token appended as the
        // token query parameter.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        WebView page = page(home);
        assertEquals("https://portal.example/home.html?token=" + backend.token("zhangsan"), shadowOf(page).getLastLoadedUrl());

        // These are the clients HomeActivity itself set on the page, so calling them here runs the
        // activity's own handlers.
        WebViewClient client = shadowOf(page).getWebViewClient();
        WebChromeClient chrome = shadowOf(page).getWebChromeClient();
        // A finished load of the home URL sets the fixed home title and hides the back arrow. For
        // any other URL the arrow is shown, and the title then comes from onReceivedTitle.
        client.onPageFinished(page, "https://portal.example/home.html?token=t");
        assertEquals("首页", ((TextView) home.findViewById(R.id.tv_home_title)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.ib_home_arrow).getVisibility());
        client.onPageFinished(page, "https://portal.example/todo.html");
        chrome.onReceivedTitle(page, "我的待办");
        assertEquals("我的待办", ((TextView) home.findViewById(R.id.tv_home_title)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ib_home_arrow).getVisibility());
        // Progress below 100 is shown on progressBar1, and reaching 100 hides the bar.
        chrome.onProgressChanged(page, 40);
        assertEquals(40, ((ProgressBar) home.findViewById(R.id.progressBar1)).getProgress());
        chrome.onProgressChanged(page, 100);
        assertEquals(View.GONE, home.findViewById(R.id.progressBar1).getVisibility());

        // With page history available, the back key is consumed (onKeyDown returns true) and
        // becomes exactly one goBack on the page, instead of leaving the activity.
        shadowOf(page).setCanGoBack(true);
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        // The home button loads the home URL with the app_skey parameter rather than the token
        // parameter.
        home.findViewById(R.id.ib_home_btn).performClick();
        assertEquals("https://portal.example/home.html?app_skey=", shadowOf(page).getLastLoadedUrl());

        // A one-element array lets the lambda record the JsResult outcome, because locals captured
        // by a lambda must be effectively final.
        boolean[] confirmed = new boolean[1];
        // A page alert becomes an AlertDialog that shows the page's message. Pressing its positive
        // button confirms the JsResult, and the receiver then sees true.
        chrome.onJsAlert(page, "https://portal.example/todo.html", "已提交", new JsResult(r -> confirmed[0] = r.getResult()));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("已提交", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        ((androidx.appcompat.app.AlertDialog) alert).getButton(Dialog.BUTTON_POSITIVE).performClick();
        await(() -> confirmed[0]);

        // After a new access_token is written and the activity is paused and resumed, the page
        // reloads with that token. A token renewed while the portal was in the background
        // therefore reaches the page on return.
        putPref("access_token", "renewed");
        controller.pause().resume();
        assertEquals("https://portal.example/home.html?token=renewed", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void fileChooserResultGoesBackToThePage() throws Exception {
        signedIn("zhangsan", "Passw0rd!");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        boolean[] handedBack = new boolean[1];
        ValueCallback<Uri[]> pageCallback = uris -> handedBack[0] = true;
        // These params describe a single image request. The activity starts the intent built by
        // createIntent and holds on to pageCallback until the result comes back.
        shadowOf(page(home)).getWebChromeClient().onShowFileChooser(page(home), pageCallback, new WebChromeClient.FileChooserParams() {
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
        });
        Intent chooser = nextStarted(home);
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        // Delivering RESULT_OK with a content URI must call the page's ValueCallback; if it were
        // never called, the page's file input would stay waiting.
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        assertTrue(handedBack[0]);
    }

    @Test
    public void fileUrlsStayLocalAndLocationIsAskedFor() throws Exception {
        signedIn("zhangsan", "Passw0rd!");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Universal access from file URLs stays off, so a page loaded from a file URL cannot read
        // other origins.
        assertFalse(page(home).getSettings().getAllowUniversalAccessFromFileURLs());
        Boolean[] allowed = new Boolean[1];
        // The geolocation prompt is not answered at once. allowed stays null until a dialog button
        // is pressed, and the negative button denies the origin.
        shadowOf(page(home)).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://map.example",
                (origin, allow, retain) -> allowed[0] = allow);
        assertEquals(null, allowed[0]);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        await(() -> allowed[0] != null);
        assertFalse(allowed[0]);
    }

    @Test
    public void fullscreenVideoTakesTheScreenAndGivesItBack() throws Exception {
        signedIn("zhangsan", "Passw0rd!");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        WebChromeClient chrome = shadowOf(page(home)).getWebChromeClient();
        // Any View can serve as the custom view. The activity puts it into fl_video and hides the
        // title bar, and onHideCustomView empties the frame and shows fl_home again.
        View video = new View(home);
        chrome.onShowCustomView(video, () -> { });
        FrameLayout videoFrame = home.findViewById(R.id.fl_video);
        assertSame(video, videoFrame.getChildAt(0));
        assertEquals(View.GONE, home.findViewById(R.id.rl_home_title).getVisibility());
        chrome.onHideCustomView();
        assertEquals(0, videoFrame.getChildCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.fl_home).getVisibility());
    }

    @Test
    public void startUploadsLoginInfoWithTheToken() throws Exception {
        signedIn("zhangsan", "Passw0rd!");
        // Fixing ANDROID_ID lets the deviceId field of the upload be compared with a known value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        Robolectric.buildActivity(HomeActivity.class).setup();
        // The login upload is sent asynchronously after start, so the test waits for the first
        // recorded request before reading its header and JSON body.
        await(() -> !backend.received("/mapi/mobile/loginUpload").isEmpty());
        StandInBackend.Received upload = backend.received("/mapi/mobile/loginUpload").get(0);
        assertEquals(backend.token("zhangsan"), upload.headers.get("token"));
        JSONObject info = new JSONObject(upload.body);
        assertEquals("zhangsan", info.getString("userAccount"));
        assertEquals("1.0.0", info.getString("appVersion"));
        // osVersion is "Android" joined directly to the release string, with no separator.
        assertEquals("Android" + android.os.Build.VERSION.RELEASE, info.getString("osVersion"));
        assertFalse(info.getString("createTime").isEmpty());
        assertEquals("9774d56d682e549c", info.getString("deviceId"));
    }

    @Test
    public void xiaomiGetsAToDoNotificationFromThePolledCount() throws Exception {
        signedIn("zhangsan", "Passw0rd!");
        ShadowBuild.setBrand("Xiaomi");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        await(() -> shadowOf(manager).getNotification(1) != null);
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("当前有3条未处理待办", shadowOf(notification).getContentText().toString());
        assertEquals(backend.token("zhangsan"), backend.received("/mapi/common/todoCount").get(0).headers.get("token"));
        controller.pause();
        await(() -> backend.received("/mapi/common/todoCount").size() >= 2);
    }

    /** The Huawei launcher's badge setting, as the launcher answers it. */
    public static class HuaweiLauncher extends ContentProvider {
        /**
         * Static, so the test can read what the provider instance that Robolectric created
         * received. It holds the extras of the last change_badge call, and null after any other
         * method.
         */
        static Bundle badge;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            badge = "change_badge".equals(method) ? extras : null;
            return null;
        }

        /**
         * Only call is used. The remaining overrides satisfy the abstract ContentProvider contract
         * and return empty results.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void huaweiGetsALauncherBadgeAndANotification() throws Exception {
        signedIn("zhangsan", "Passw0rd!");
        ShadowBuild.setBrand("Huawei");
        // Reset before registering, because a static field keeps its value from earlier tests in
        // the same JVM.
        HuaweiLauncher.badge = null;
        // Registering under the launcher's authority routes the activity's content-resolver call
        // to HuaweiLauncher.
        Robolectric.setupContentProvider(HuaweiLauncher.class, "com.huawei.android.launcher.settings");
        Robolectric.buildActivity(HomeActivity.class).setup();
        await(() -> HuaweiLauncher.badge != null);
        // The badge extras carry the count 3 under badgenumber and the app's package name under
        // package.
        assertEquals(3, HuaweiLauncher.badge.getInt("badgenumber"));
        assertEquals("com.fenmenia.rohy", HuaweiLauncher.badge.getString("package"));
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        await(() -> shadowOf(manager).getNotification(1) != null);
        // The Huawei path uses its own notification wording, different from the Xiaomi text, still
        // showing the count 3 on notification id 1.
        assertEquals("当前有3条未读代办消息", shadowOf(shadowOf(manager).getNotification(1)).getContentText().toString());
    }

    @Test
    public void vivoGetsABadgeBroadcast() throws Exception {
        signedIn("zhangsan", "Passw0rd!");
        ShadowBuild.setBrand("vivo");
        Robolectric.buildActivity(HomeActivity.class).setup();
        // The list is fetched once and then polled; the test relies on it filling as broadcasts
        // are sent.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        await(() -> !sent.isEmpty());
        assertEquals("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM", sent.get(0).getAction());
        assertEquals(3, sent.get(0).getIntExtra("notificationNum", -1));
    }

    @Test
    public void newerPublishedVersionIsOfferedDownloadedAndInstalled() throws Exception {
        signedIn("zhangsan", "Passw0rd!");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The update check runs after start. The first AlertDialog to appear is the offer, whose
        // message joins the new version number and its notes.
        await(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        androidx.appcompat.app.AlertDialog offer = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("1.1.0：修复若干问题", ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        offer.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Accepting fetches the APK exactly once from the backend, then starts an installer intent
        // with the package-archive MIME type. awaitStarted waits because the download finishes off
        // the main thread.
        Intent installer = awaitStarted(home);
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The file is saved under the app's folder in external storage, and must be non-empty.
        File apk = new File(Environment.getExternalStorageDirectory(), "Android/data/com.fenmenia.rohy/1-0-1.apk");
        assertEquals(1, backend.received("/files/rohy-1.1.0.apk").size());
        assertTrue(apk.length() > 0);
    }

    @Test
    public void samePublishedVersionOffersNothing() throws Exception {
        // With the second versions entry removed, the query finds no newer version.
        backend.data().getAsJsonArray("versions").remove(1);
        signedIn("zhangsan", "Passw0rd!");
        Robolectric.buildActivity(HomeActivity.class).setup();
        await(() -> !backend.received("/mapi/common/query").isEmpty());
        // The condition never holds, so this only lets 300 ms pass. That gives a late dialog time
        // to appear before the check that none did.
        waitFor(() -> false, 300);
        assertFalse(ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
    }
}
