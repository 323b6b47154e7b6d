/*
 * Checks the portal screen's JavaScript plugins, its link handling and its page downloads against
 * the test backend. The @Before method trims the backend data, grants storage and phone
 * permissions, signs in and builds HomeActivity, then drains every intent the start already
 * queued. That drain lets each test read the next started intent as the one its own action caused.
 * Each test then works on the WebView behind the activity's web view: it fetches a registered
 * plugin, the WebViewClient or the download listener and calls it the way the page would.
 */
package com.fenmenia.rohy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmenia.rohy.activity.HomeActivity;
import com.fenmenia.rohy.activity.JCPlayerActivity;
import com.fenmenia.rohy.bean.VideoInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import xyz.doikki.videoplayer.player.BaseVideoView;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The portal's plugin objects (rojsplugin, iotjsplugin), its link handling and page downloads. */
public class PortalLinksTest extends AppTestBase {
    private HomeActivity home;
    private WebView page;

    @Before
    public void openPortal() throws Exception {
        // The backend data is changed before HomeActivity is built, so the home screen reads the
        // trimmed versions list from its first request.
        backend.data().getAsJsonArray("versions").remove(1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE);
        signedIn("zhangsan", "Passw0rd!");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        page = (WebView) home.webView.getView();
        // The loop ends only when nextStarted returns null, so tests start with no leftover
        // intents from the launch.
        while (nextStarted(home) != null) {
            // nothing else opened at start
        }
    }

    private File downloads() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "rohy");
    }

    @Test
    public void downloadattachSavesTheNamedFileAndOpensIt() {
        HomeActivity.RoJsPlugin plugin = (HomeActivity.RoJsPlugin) shadowOf(page).getJavascriptInterface("rojsplugin");
        assertEquals(1, plugin.isythro());
        plugin.downloadattach(backend.url("/files/notice.pdf"), "../../notice.pdf");
        plugin.downloadattach(backend.url("/files/notice.pdf"), "会议通知.pdf");
        Intent viewer = awaitStarted(home);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        assertEquals(1, backend.received("/files/notice.pdf").size());
        assertTrue(new File(downloads(), "会议通知.pdf").length() > 0);
        assertFalse(new File(downloads(), "../../notice.pdf").exists());
    }

    @Test
    public void showattachOpensTheAttachment() {
        HomeActivity.RoJsPlugin plugin = (HomeActivity.RoJsPlugin) shadowOf(page).getJavascriptInterface("rojsplugin");
        plugin.showattach(backend.url("/files/notice.pdf"), "pdf");
        Intent viewer = awaitStarted(home);
        assertEquals("application/pdf", viewer.getType());
        assertTrue(downloads().listFiles()[0].getName().endsWith(".pdf"));
    }

    @Test
    public void showvideoListsTheCamerasAndSwitchesDefinition() throws Exception {
        HomeActivity.IotJsPlugin plugin = (HomeActivity.IotJsPlugin) shadowOf(page).getJavascriptInterface("iotjsplugin");
        String standard = backend.url("/files/gate-sd.mp4");
        String high = backend.url("/files/gate-hd.mp4");
        JSONArray cameras = new JSONArray()
                .put(new JSONObject().put("asset_name", "东门").put("prop7_val", standard).put("prop5_val", high))
                .put(new JSONObject().put("asset_name", "仓库").put("prop7_val", standard).put("prop5_val", ""));
        plugin.showvideo(cameras.toString(), "总部办公室");
        // The plugin posts its work to the main thread, so the looper must run before the player
        // intent appears.
        ShadowLooper.idleMainLooper();
        Intent players = nextStarted(home);
        assertEquals(JCPlayerActivity.class.getName(), players.getComponent().getClassName());
        assertEquals(2, ((List<VideoInfo>) players.getSerializableExtra("video_info")).size());

        for (String url : new String[] {standard, high}) {
            // Robolectric's media player only prepares sources it has been told about; each URL
            // gets a 60000 ms duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        JCPlayerActivity screen = Robolectric.buildActivity(JCPlayerActivity.class, players).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("总部办公室", ((TextView) screen.findViewById(R.id.tv_org_name)).getText().toString());
        View first = ((ListView) screen.findViewById(R.id.lv_videos)).getChildAt(0);
        assertEquals("东门", ((TextView) first.findViewById(R.id.jctitle)).getText().toString());
        View player = first.findViewById(R.id.videoplayer);
        first.findViewById(R.id.play).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(DataSource.toDataSource(standard), playing(player));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS); // partway through
        first.findViewById(R.id.definition).performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(choice).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        assertEquals(DataSource.toDataSource(high), playing(player));
        assertTrue(((BaseVideoView<?>) player).getCurrentPosition() >= 5000); // resumed, not restarted
    }

    /**
     * Reads two private fields both named mMediaPlayer, first the video view's player and then the
     * platform MediaPlayer inside it. A rename in the player library breaks this lookup.
     */
    private static DataSource playing(View player) {
        Object ijkPlayer = ReflectionHelpers.getField(player, "mMediaPlayer");
        android.media.MediaPlayer media = ReflectionHelpers.getField(ijkPlayer, "mMediaPlayer");
        return shadowOf(media).getDataSource();
    }

    @Test
    public void sharecardDownloadsTheImageAndOffersSharing() {
        HomeActivity.IotJsPlugin plugin = (HomeActivity.IotJsPlugin) shadowOf(page).getJavascriptInterface("iotjsplugin");
        plugin.sharecard(backend.url("/files/card.png"));
        Intent chooser = awaitStarted(home);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("card.png"));
    }

    @Test
    public void approvalDownloadsAndPhoneLinksAreHandled() {
        android.webkit.WebViewClient client = shadowOf(page).getWebViewClient();
        // An ordinary page link returns false, so the WebView loads it itself; tel: links return
        // true and start a dial intent instead.
        assertFalse(client.shouldOverrideUrlLoading(page, "https://portal.example/todo.html"));
        assertTrue(client.shouldOverrideUrlLoading(page, "tel:13800138000"));
        Intent dial = nextStarted(home);
        assertEquals(Uri.parse("tel:13800138000"), dial.getData());
        // Approval download links are handled by the app: the file is fetched once from the
        // backend and opened as a PDF.
        assertTrue(client.shouldOverrideUrlLoading(page, "https://portal.example/ncapprove/download/file/notice.pdf"));
        Intent viewer = awaitStarted(home);
        assertEquals("application/pdf", viewer.getType());
        assertEquals(1, backend.received("/ncapprove/download/file/notice.pdf").size());
        assertTrue(client.shouldOverrideUrlLoading(page, "https://portal.example/ncapprove/download/file/report.docx"));
        // The opened path ends in a digit and then .docx, so the saved file is not named
        // report.docx.
        assertTrue(awaitStarted(home).getData().getPath().matches(".*[0-9]\\.docx"));
    }

    @Test
    public void pageDownloadIsSavedAndOpened() {
        // The length 594 is the byte size of the served notice.pdf, as ScreensTest also expects.
        shadowOf(page).getDownloadListener().onDownloadStart(backend.url("/files/notice.pdf"), "", "", "application/pdf", 594);
        Intent viewer = awaitStarted(home);
        assertEquals("application/pdf", viewer.getType());
    }
}
