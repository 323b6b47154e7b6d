/*
 * Drives three single screens with Robolectric: the document reader (TbsActivity), the
 * change-password form and the image preview. The reader is expected to show a progress dialog
 * while it downloads, save the file into the app's Download folder and close on back. The password
 * test submits the form repeatedly through submit, which waits out the click guard each time. It
 * covers the local checks, which never reach the server, then a server-side failure and finally a
 * success.
 */
package com.fenmenia.rohy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmenia.rohy.activity.ImagePreviewActivity;
import com.fenmenia.rohy.activity.TbsActivity;
import com.fenmenia.rohy.activity.UpdataPasswordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The document reader, the change-password form and the image preview. */
public class ScreensTest extends AppTestBase {

    @Test
    public void documentIsDownloadedForTheReader() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TbsActivity.class)
                .putExtra("url", backend.url("/files/notice.pdf"));
        TbsActivity reader = Robolectric.buildActivity(TbsActivity.class, intent).setup().get();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof android.app.ProgressDialog);
        // The progress dialog is dismissed only after the download finishes, so waiting for it to
        // hide means the file is written.
        await(() -> !progress.isShowing());
        File[] saved = reader.getExternalFilesDir("Download").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".pdf"));
        // 594 is the size of the served notice.pdf, so the whole body was saved.
        assertEquals(594, saved[0].length());
        reader.findViewById(R.id.btn_back).performClick();
        assertTrue(reader.isFinishing());
    }

    private static void submit(UpdataPasswordActivity form, String old, String password, String confirm) {
        // The condition is never true, so this always sleeps the full 1100 ms.
        waitFor(() -> false, 1100); // ClickUtils ignores a second click within a second
        ((EditText) form.findViewById(R.id.update_old_pwd)).setText(old);
        ((EditText) form.findViewById(R.id.update_pwd)).setText(password);
        ((EditText) form.findViewById(R.id.update_comfirm)).setText(confirm);
        form.findViewById(R.id.update_commit).performClick();
    }

    @Test
    public void passwordChangeChecksTheFormThenAsksTheServer() throws Exception {
        signedIn("zhangsan", "Passw0rd!");
        UpdataPasswordActivity form = Robolectric.buildActivity(UpdataPasswordActivity.class).setup().get();
        assertEquals("修改密码", ((TextView) form.findViewById(R.id.tv_pwd_title)).getText().toString());
        // The form checks in this order: empty old password, mismatched confirmation, new equal to
        // old, then strength. Each case below fails only the check it targets.
        submit(form, "", "New@pass1", "New@pass1");
        assertEquals("初始密码不能为空！", ShadowToast.getTextOfLatestToast());
        submit(form, "Passw0rd!", "New@pass1", "New@pass2");
        assertEquals("新密码两次输入不一致！", ShadowToast.getTextOfLatestToast());
        submit(form, "Passw0rd!", "Passw0rd!", "Passw0rd!");
        assertEquals("新密码和初始密码一致！", ShadowToast.getTextOfLatestToast());
        submit(form, "Passw0rd!", "simple12", "simple12");
        assertEquals("密码至少8个字符，包括字母和数字和特殊字符(!@#$%^*-)！", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // None of the four local failures sent a request to the change-password page.
        assertTrue(backend.received("/pages/change_pwd.html").isEmpty());

        // The server rejects the old password; its code and message appear together in the toast
        // and the form stays open.
        submit(form, "Wrong@old1", "New@pass1", "New@pass1");
        await(() -> "402:原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        submit(form, "Passw0rd!", "New@pass1", "New@pass1");
        await(() -> "修改密码成功".equals(ShadowToast.getTextOfLatestToast()));
        // Index 1 is the second request, the successful one, and it must carry the token the
        // backend issued to the account.
        assertEquals(backend.token("zhangsan"), backend.received("/pages/change_pwd.html").get(1).form.get("token"));
        // After a successful change the saved password preference is emptied, which makes the
        // splash screen's automatic login fail until the user signs in again.
        assertEquals("", pref("pwd"));
        assertTrue(form.isFinishing());
    }

    @Test
    public void previewShowsTheImageAndBackCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePreviewActivity.class)
                .putExtra("url", backend.url("/files/card.png"));
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, intent).setup().get();
        ImageView image = preview.findViewById(R.id.iv_preview);
        await(() -> image.getDrawable() != null);
        assertEquals(1, backend.received("/files/card.png").size());
        preview.onBackPressed();
        assertTrue(preview.isFinishing());
    }
}
