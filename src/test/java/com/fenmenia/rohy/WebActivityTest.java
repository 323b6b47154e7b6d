/*
 * Checks WebActivity, the secondary web page, under Robolectric with the test backend. open builds
 * it for a URL and title flag and drains the intents started by its own launch. The tests then
 * reach the same kinds of objects as the portal test: the WebView's client, its download listener,
 * its rojsplugin interface and the JavaScript bridge through callBridge and pageAnswer. Downloads
 * go to a folder named ro in public Downloads, which the tests create themselves where a download
 * has to succeed.
 */
package com.fenmenia.rohy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenmenia.rohy.activity.ImagePreviewActivity;
import com.fenmenia.rohy.activity.LoginActivity;
import com.fenmenia.rohy.activity.WebActivity;
import com.github.shenyuanqing.zxingsimplify.zxing.Activity.CaptureActivity;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import app.util.SpUtils;

/** The secondary page: loads the "url" extra, title bar per "isTitle", same bridge and plugins as the portal. */
public class WebActivityTest extends AppTestBase {

    private WebActivity open(String url, boolean title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("url", url).putExtra("isTitle", title);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // Draining ensures any intent a test later reads was started by that test's own action.
        while (nextStarted(web) != null) {
            // the start's own permission request
        }
        return web;
    }

    @Test
    public void loadsThePageWithItsTitleBarAndButtons() {
        SpUtils.putBoolean(RuntimeEnvironment.getApplication(), "isNormalStop", true);
        WebActivity web = open("https://portal.example/notice.html", true);
        WebView page = (WebView) web.webView.getView();
        assertEquals("https://portal.example/notice.html", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.findViewById(R.id.rl_home_title).getVisibility());
        assertFalse(page.getSettings().getAllowUniversalAccessFromFileURLs());
        assertFalse(SpUtils.getBoolean(RuntimeEnvironment.getApplication(), "isNormalStop", true));

        web.findViewById(R.id.tv_flv_retry).performClick();
        assertEquals(1, shadowOf(page).getReloadInvocations());
        // With history, the back arrow goes back in the page; without it, the arrow opens login
        // and finishes this activity.
        shadowOf(page).setCanGoBack(true);
        web.findViewById(R.id.ib_home_arrow).performClick();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        shadowOf(page).setCanGoBack(false);
        web.findViewById(R.id.ib_home_arrow).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(web).getComponent().getClassName());
        assertTrue(web.isFinishing());
    }

    @Test
    public void withoutTitleTheBarStaysHiddenAndHomeCloses() {
        WebActivity web = open("https://service.example/pages/change_pwd.html?account=lisi", false);
        assertEquals(View.GONE, web.findViewById(R.id.rl_home_title).getVisibility());
        web.findViewById(R.id.ib_home_btn).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void bridgeAnswersThePageHere() throws Exception {
        // With camera permission already granted, the barcode call starts the scanner straight
        // away instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        WebActivity web = open("https://portal.example/scan.html", true);
        assertEquals("hi［syn call］", callBridge(web.webView, "testSyn", "hi").getString("data"));
        callBridge(web.webView, "getBarCode", null);
        Intent scan = nextStarted(web);
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // A cancelled scan still answers the page, with a cancel message and an empty barcode.
        shadowOf(web).receiveResult(scan, Activity.RESULT_CANCELED, null);
        JSONObject answer = pageAnswer(web.webView).getJSONObject("data");
        assertEquals("取消扫描", answer.getString("msg"));
        assertEquals("", answer.getJSONObject("data").getString("barcode"));

        callBridge(web.webView, "getPhotos", new JSONObject().put("type", "album").put("count", 1).put("user", "oa"));
        Photo missing = new Photo();
        // The chosen photo points at a file that does not exist, so the upload fails and the page
        // is told so.
        missing.path = new File(web.getCacheDir(), "missing.jpg").getPath();
        shadowOf(web).receiveResult(nextStarted(web), Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("keyOfEasyPhotosResult", new ArrayList<>(Arrays.asList(missing))));
        await(() -> "照片上传失败".equals(answerData(web).optString("message")));
    }

    /**
     * Wraps the checked JSON exception so this can be called inside an await condition lambda.
     */
    private static JSONObject answerData(WebActivity web) {
        try {
            return pageAnswer(web.webView).getJSONObject("data");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void documentImageAndPhoneLinksAreHandled() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        WebActivity web = open("https://portal.example/notice.html", true);
        WebView page = (WebView) web.webView.getView();
        WebViewClient client = shadowOf(page).getWebViewClient();
        // Image links open the preview activity, while documents are loaded in the same WebView.
        assertTrue(client.shouldOverrideUrlLoading(page, backend.url("/files/card.png")));
        assertEquals(ImagePreviewActivity.class.getName(), nextStarted(web).getComponent().getClassName());
        assertTrue(client.shouldOverrideUrlLoading(page, backend.url("/files/report.docx")));
        assertEquals(backend.url("/files/report.docx"), shadowOf(page).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(page, "tel:13800138000"));
        assertEquals(Uri.parse("tel:13800138000"), nextStarted(web).getData());
        assertFalse(client.shouldOverrideUrlLoading(page, "https://portal.example/next.html"));
    }

    @Test
    public void pageDownloadIsSavedAndOpened() {
        // The folder is ro here, not the portal's rohy; without it the save fails, as the next
        // test shows.
        File saveDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "ro");
        saveDir.mkdirs(); // made by the app's start (SplashActivity) once storage is granted
        WebActivity web = open("https://portal.example/notice.html", true);
        WebView page = (WebView) web.webView.getView();
        shadowOf(page).getDownloadListener().onDownloadStart(backend.url("/files/notice.pdf"), "", "", "application/pdf", 594);
        Intent viewer = awaitStarted(web);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        // The file keeps its URL's name inside the folder and the viewer opens that exact path.
        assertEquals(new File(saveDir, "notice.pdf").getPath(), viewer.getData().getPath());
        assertEquals(594, new File(saveDir, "notice.pdf").length());
        // No MIME type is given, so the file type must come from the server's file name.
        shadowOf(page).getDownloadListener().onDownloadStart(backend.url("/ncapprove/download/file/report.docx"), "", "", "", 893);
        assertTrue(awaitStarted(web).getData().getPath().endsWith(".docx")); // the type the server's file name gives
    }

    @Test
    public void pageDownloadThatCannotBeSavedIsNotOpened() {
        // Without the folder the save fails, the error toast shows and nothing is opened.
        WebActivity web = open("https://portal.example/notice.html", true); // the save folder was never made
        shadowOf((WebView) web.webView.getView()).getDownloadListener().onDownloadStart(backend.url("/files/notice.pdf"), "", "", "application/pdf", 594);
        await(() -> "连接错误！请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, nextStarted(web));
    }

    @Test
    public void attachmentPluginDownloadsAndOpens() throws InterruptedException {
        File saveDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "ro");
        saveDir.mkdirs(); // made by the app's start (SplashActivity) once storage is granted
        WebActivity web = open("https://portal.example/notice.html", true);
        WebActivity.JsPluginBridge plugin = (WebActivity.JsPluginBridge)
                shadowOf((WebView) web.webView.getView()).getJavascriptInterface("rojsplugin");
        assertEquals(1, plugin.isythro());
        plugin.downloadattach(backend.url("/files/notice.pdf"), "../notice.pdf");
        plugin.downloadattach(backend.url("/files/notice.pdf"), "通知.pdf");
        assertEquals("application/pdf", awaitStarted(web).getType());
        assertEquals(594, new File(saveDir, "通知.pdf").length());
        assertEquals(1, backend.received("/files/notice.pdf").size());
        Thread bridgeThread = new Thread(() -> plugin.showattach(backend.url("/files/card.png"), "png"));
        bridgeThread.start(); // the page's calls arrive on the WebView's bridge thread
        bridgeThread.join();
        // A png attachment opens with the generic image type rather than a specific one.
        assertEquals("image/*", awaitStarted(web).getType());
        // After 200 ms no further intent has appeared, so showattach started exactly one viewer.
        waitFor(() -> false, 200);
        assertEquals(null, nextStarted(web));
    }
}
