/*
 * Tests that call methods of the JavaScript bridge HomeActivity registers, the way the page would.
 * call() goes through callBridge and returns the synchronous reply, while asynchronous replies
 * arrive later through the WebView, which awaitAnswer polls with pageAnswer until one appears.
 * Methods that open another screen are checked by the intent they start. The test then feeds a
 * result back with receiveResult, after which the page receives its answer. Before each test the
 * portal is opened fresh with the update offer removed, and permissions are granted through the
 * application shadow where a method needs them.
 */
package com.fenmenia.rohy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.fenmenia.rohy.activity.HomeActivity;
import com.fenmenia.rohy.activity.ImagePreviewActivity;
import com.fenmenia.rohy.activity.LoginActivity;
import com.fenmenia.rohy.activity.WebActivity;
import com.github.shenyuanqing.zxingsimplify.zxing.Activity.CaptureActivity;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import app.config.AppConfig;
import app.util.request.ActivityRequestCodes;
import backend.StandInBackend;

/** The page calling the JsBridge object that HomeActivity registers without namespace (and "echo"). */
public class JsBridgeTest extends AppTestBase {
    /**
     * Rebuilt by openPortal before every test, so no test sees another test's bridge state.
     */
    private HomeActivity home;

    @Before
    public void openPortal() throws Exception {
        backend.data().getAsJsonArray("versions").remove(1); // no update dialog in the way
        signedIn("zhangsan", "Passw0rd!");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Draining every start-for-result left over from opening makes nextStarted in each test
        // return the intent produced by that test's own bridge call.
        while (shadowOf(home).getNextStartedActivityForResult() != null) {
            // the start's own permission request
        }
    }

    /**
     * Hands the method name and argument to callBridge and returns the synchronous reply.
     * Asynchronous methods still return something here, but their real answer comes later.
     */
    private JSONObject call(String method, Object data) throws Exception {
        return callBridge(home.webView, method, data);
    }

    /**
     * The array keeps the reply the polling lambda found. Any exception from pageAnswer is
     * rethrown as an AssertionError, so the test fails instead of polling until the timeout.
     */
    private JSONObject awaitAnswer() {
        JSONObject[] answer = new JSONObject[1];
        await(() -> {
            try {
                return (answer[0] = pageAnswer(home.webView)) != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        return answer[0];
    }

    /**
     * Grants through the application shadow, so the activity's permission checks pass and the
     * method goes straight on to its work.
     */
    private static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    @Test
    public void syncAndAsyncCallsAnswerThePage() throws Exception {
        // testSyn echoes its argument with a synchronous-call marker appended, and testNoArgSyn
        // ignores its argument. A name prefixed with "echo." goes to the echo namespace object,
        // which returns the argument unchanged.
        assertEquals("hi［syn call］", call("testSyn", "hi").getString("data"));
        assertEquals("testNoArgSyn called [ syn call]", call("testNoArgSyn", null).getString("data"));
        assertEquals("hi", call("echo.syn", "hi").getString("data"));
        // Asynchronous methods answer through the page later, so their replies are read with
        // awaitAnswer. The JSON argument comes back as JSON, not as a string.
        call("testAsyn", "hi");
        assertEquals("hi [ asyn call]", awaitAnswer().getString("data"));
        call("echo.asyn", new JSONObject().put("k", 1));
        assertEquals(1, awaitAnswer().getJSONObject("data").getInt("k"));
        // Unknown names answer with code -1. That includes testSyn asked of the echo namespace,
        // which shows methods are looked up per namespace.
        assertEquals(-1, call("noSuchMethod", "x").getInt("code"));
        assertEquals(-1, call("echo.testSyn", "x").getInt("code"));
    }

    @Test
    public void callProgressCountsDownThenCompletes() throws Exception {
        // callProgress answers at once with 10 and complete false. It keeps answering as the main
        // looper's clock advances, and within 12 seconds of clock time the last answer is 0 with
        // complete true.
        call("callProgress", null);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        JSONObject first = pageAnswer(home.webView);
        assertEquals(10, first.getInt("data"));
        assertTrue(!first.getBoolean("complete"));
        org.robolectric.shadows.ShadowLooper.idleMainLooper(12, java.util.concurrent.TimeUnit.SECONDS);
        JSONObject last = pageAnswer(home.webView);
        assertEquals(0, last.getInt("data"));
        assertTrue(last.getBoolean("complete"));
    }

    @Test
    public void scannedCodeGoesBackToThePage() throws Exception {
        // With camera permission granted, getBarCode starts CaptureActivity.
        grant(Manifest.permission.CAMERA);
        call("getBarCode", null);
        Intent scan = nextStarted(home);
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The barCode and format extras come back to the page inside data.data, as barcode and
        // format.
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("barCode", "6901234567892").putExtra("format", "EAN_13"));
        JSONObject answer = awaitAnswer().getJSONObject("data");
        assertEquals("二维码获取成功", answer.getString("msg"));
        assertEquals("6901234567892", answer.getJSONObject("data").getString("barcode"));
        assertEquals("EAN_13", answer.getJSONObject("data").getString("format"));
    }

    @Test
    public void pickedPhotosAreUploadedThenListed() throws Exception {
        // type "album" with count 2 opens a content picker. user becomes the application_name form
        // field of the later upload.
        call("getPhotos", new JSONObject().put("type", "album").put("count", 2).put("user", "oa"));
        Intent album = nextStarted(home);
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        // Real files are written, so each Photo path names an existing file with some content.
        ArrayList<Photo> photos = new ArrayList<>();
        for (String name : new String[] {"a.jpg", "b.jpg"}) {
            File file = new File(home.getCacheDir(), name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(name.getBytes());
            }
            Photo photo = new Photo();
            photo.name = name;
            photo.path = file.getPath();
            photo.size = file.length();
            photo.type = "image/jpeg";
            photos.add(photo);
        }
        // The photos go back under the picker library's result key. Each one is uploaded with the
        // user's token, and each listed path is a URL under the backend's /files/.
        shadowOf(home).receiveResult(album, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("keyOfEasyPhotosResult", photos));
        JSONObject answer = awaitAnswer().getJSONObject("data");
        JSONArray list = answer.getJSONArray("data");
        assertEquals("拍照成功", answer.getString("msg"));
        assertEquals(2, list.length());
        StandInBackend.Received upload = backend.received("/minio/minio/file_upload").get(0);
        assertEquals(backend.token("zhangsan"), upload.headers.get("token"));
        assertEquals("oa", upload.form.get("application_name"));
        String path = list.getJSONObject(0).getString("path");
        assertTrue(path.startsWith(backend.url("/files/")));
    }

    @Test
    public void cancelledPickOrFailedUploadStillAnswers() throws Exception {
        call("getPhotos", new JSONObject().put("type", "album").put("count", 2).put("user", "oa"));
        // A cancelled pick still answers the page, with a cancellation message instead of a list.
        shadowOf(home).receiveResult(nextStarted(home), Activity.RESULT_CANCELED, null);
        assertEquals("取消选择", awaitAnswer().getJSONObject("data").getString("msg"));
        call("getPhotos", new JSONObject().put("type", "album").put("count", 2).put("user", "oa"));
        ArrayList<Photo> photos = new ArrayList<>();
        File taken = new File(home.getCacheDir(), "a.jpg");
        try (FileOutputStream out = new FileOutputStream(taken)) {
            out.write(1);
        }
        // One path names a file that was written and the other names one that never was. The page
        // must still get an answer, and it carries an upload-failure message.
        for (File file : new File[] {taken, new File(home.getCacheDir(), "missing.jpg")}) {
            Photo photo = new Photo();
            photo.path = file.getPath();
            photos.add(photo);
        }
        shadowOf(home).receiveResult(nextStarted(home), Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("keyOfEasyPhotosResult", photos));
        // awaitAnswer sits inside await because the first answer read may not be the failure one;
        // polling goes on until the failure message appears.
        await(() -> "照片上传失败".equals(awaitAnswer().optJSONObject("data").optString("message")));
    }

    @Test
    public void wrongPhotoTypeIsAnError() throws Exception {
        // An unsupported type answers with ret "-1" (as a string) and an error message.
        call("getPhotos", new JSONObject().put("type", "scanner").put("count", 1));
        JSONObject answer = awaitAnswer().getJSONObject("data");
        assertEquals("-1", answer.getString("ret"));
        assertEquals("错误的获取照片类型", answer.getString("message"));
    }

    @Test
    public void cameraAndSingleAlbumStartTheDevice() throws Exception {
        // takePhoto starts the image-capture intent with the PICK_IMAGE request code, and
        // albumSingle opens a content picker.
        call("takePhoto", null);
        ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(ActivityRequestCodes.PICK_IMAGE, camera.requestCode);
        call("albumSingle", null);
        assertEquals(Intent.ACTION_GET_CONTENT, nextStarted(home).getAction());
    }

    @Test
    public void versionIsReturnedAndLatestIsToasted() throws Exception {
        // getVersion replies with the installed version. Because the backend offers nothing newer
        // here, a toast says the app is current.
        call("getVersion", null);
        JSONObject answer = awaitAnswer().getJSONObject("data");
        assertEquals("1.0.0", answer.getJSONObject("data").getString("version"));
        await(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void logoutClearsTheSessionAndOpensLogin() throws Exception {
        // type 1 clears the token and user code at once, then starts LoginActivity with the logout
        // flag and finishes the portal.
        call("loginOut", new JSONObject().put("type", 1));
        assertEquals("", pref("access_token"));
        assertEquals("", pref("user_code"));
        Intent login = nextStarted(home);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra(AppConfig.logoutFlag, false));
        assertTrue(home.isFinishing());
    }

    @Test
    public void expiredLoginAsksFirst() throws Exception {
        call("loginOut", new JSONObject().put("type", 0));
        // Idling the main looper runs the work posted by the call, so the popup is showing before
        // it is read. The token remains until btn_confirm is pressed.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        android.app.Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertEquals(backend.token("zhangsan"), pref("access_token"));
        popup.findViewById(R.id.btn_confirm).performClick();
        assertEquals("", pref("access_token"));
        assertTrue(!popup.isShowing());
        assertEquals(LoginActivity.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void passwordLogoutForgetsThePassword() throws Exception {
        // type 2 also clears the saved password and finishes the portal.
        call("loginOut", new JSONObject().put("type", 2));
        assertEquals("", pref("pwd"));
        assertTrue(home.isFinishing());
    }

    @Test
    public void imageOpensThePreview() throws Exception {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        // An image URL with isOpen true opens ImagePreviewActivity, passing the extension taken
        // from the URL.
        call("openFile", new JSONObject().put("url", backend.url("/files/card.png")).put("isOpen", true));
        Intent preview = nextStarted(home);
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("png", preview.getStringExtra("ext"));
    }

    @Test
    public void documentIsDownloadedAndOpenedInAViewer() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // A pdf is downloaded into a rohy folder under the public Downloads directory, then opened
        // with a VIEW intent carrying the pdf MIME type. awaitStarted waits for that intent, which
        // is only started after the download.
        call("openFile", new JSONObject().put("url", backend.url("/files/notice.pdf")).put("isOpen", true));
        Intent viewer = awaitStarted(home);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "rohy");
        assertTrue(dir.listFiles()[0].getName().endsWith(".pdf"));
    }

    @Test
    public void fileWithoutOpeningIsDownloadedAndDescribed() throws Exception {
        // With isOpen false, nothing is opened. The page receives the file's name, saved path and
        // size.
        call("openFile", new JSONObject().put("url", backend.url("/files/notice.pdf")).put("isOpen", false));
        JSONObject file = awaitAnswer().getJSONObject("data").getJSONObject("data");
        assertEquals("notice.pdf", file.getString("name"));
        File saved = new File(file.getString("path"));
        // The saved file is 594 bytes, and the reported size of 0.58 agrees with 594 / 1024 ≈
        // 0.580 within the 0.001 tolerance.
        assertEquals(saved.length(), 594);
        assertEquals(0.58, file.getDouble("size"), 0.001);
        // A missing file answers with ret "-1" and a download-failure message. The check reads the
        // last script evaluated on the page.
        call("openFile", new JSONObject().put("url", backend.url("/files/missing.pdf")).put("isOpen", false));
        await(() -> shadowOf((android.webkit.WebView) home.webView.getView()).getLastEvaluatedJavascript()
                .contains("\"ret\":\"-1\",\"message\":\"下载失败\""));
    }

    @Test
    public void pageStatusBarShareAndCall() throws Exception {
        // openPage starts WebActivity, passing the URL as the url extra.
        call("openPage", new JSONObject().put("url", "https://portal.example/detail.html").put("title", "详情"));
        Intent page = nextStarted(home);
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://portal.example/detail.html", page.getStringExtra("url"));

        // The six-digit colour reaches the window as 0xFF004EA8, fully opaque. Idling the main
        // looper applies the change before it is read.
        call("setStatusBarColor", new JSONObject().put("bgColor", "#004EA8").put("textColor", "#FFFFFF"));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(0xFF004EA8, home.getWindow().getStatusBarColor());
        assertEquals("设置成功", awaitAnswer().getJSONObject("data").getString("msg"));

        // share saves the image into the app's external Download folder. The test waits until
        // exactly one non-empty file is there.
        call("share", new JSONObject().put("img", backend.url("/files/card.png")));
        File downloads = home.getExternalFilesDir("Download");
        await(() -> downloads.listFiles() != null && downloads.listFiles().length == 1 && downloads.listFiles()[0].length() > 0);

        grant(Manifest.permission.CALL_PHONE);
        // With CALL_PHONE granted, call starts ACTION_CALL with a tel: URI built from the phone
        // field.
        call("call", new JSONObject().put("phone", "13800138000"));
        Intent dial = nextStarted(home);
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals(Uri.parse("tel:13800138000"), dial.getData());
    }
}
