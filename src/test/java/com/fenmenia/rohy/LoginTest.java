/*
 * Tests that drive LoginActivity's form against the backend. open() builds the activity and lets
 * its delayed reset run, and fill() types the credentials, sets the privacy box and presses login.
 * Results are read from toasts, stored preferences, the requests the backend recorded, and the
 * next started activity; awaitStarted waits for that activity because login answers
 * asynchronously. A click within a second of the previous one is ignored, so fill waits first, and
 * any test that clicks again must go through fill or wait on its own.
 */
package com.fenmenia.rohy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fenmenia.rohy.activity.HomeActivity;
import com.fenmenia.rohy.activity.LoginActivity;
import com.fenmenia.rohy.activity.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import app.util.Md5Utils;

public class LoginTest extends AppTestBase {

    /**
     * Advancing the clock past the 300 ms reset means the reset cannot wipe out values a test
     * types afterwards.
     */
    private LoginActivity open() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS); // the form resets itself after 300 ms
        return login;
    }

    private static void fill(LoginActivity login, String user, String password, boolean agree) {
        // The condition never holds, so this only lets 1.1 s pass, just over the one-second click
        // guard.
        waitFor(() -> false, 1100); // ClickUtils ignores a second click within a second
        ((EditText) login.findViewById(R.id.et_username)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        ((CheckBox) login.findViewById(R.id.cb_privacy)).setChecked(agree);
        login.findViewById(R.id.bt_login).performClick();
    }

    @Test
    public void goodLoginSendsUpperMd5StoresSessionAndOpensHome() {
        LoginActivity login = open();
        fill(login, "zhangsan", "Passw0rd!", true);
        Intent next = awaitStarted(login);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(backend.received("/mapi/system/login").get(0).body
                .contains("\"password\":\"" + Md5Utils.md5("Passw0rd!").toUpperCase() + "\""));
        assertEquals(backend.token("zhangsan"), pref("access_token"));
        assertEquals("zhangsan", pref("user_code"));
    }

    @Test
    public void chinesePasswordLogsIn() {
        // Changing the first account's password to Chinese characters checks that a non-ASCII
        // password still logs in.
        backend.data().getAsJsonArray("accounts").get(0).getAsJsonObject().addProperty("password", "张三的密码1");
        LoginActivity login = open();
        fill(login, "zhangsan", "张三的密码1", true);
        assertEquals(HomeActivity.class.getName(), awaitStarted(login).getComponent().getClassName());
    }

    @Test
    public void emptyFieldsAndUnagreedPrivacyAreRefusedWithoutRequest() {
        LoginActivity login = open();
        // Each refusal shows a toast, and no login request reaches the backend in any of the three
        // cases.
        fill(login, "", "x", true);
        assertEquals("用户名不能为空!", ShadowToast.getTextOfLatestToast());
        fill(login, "zhangsan", "", true);
        assertEquals("密码不能为空!", ShadowToast.getTextOfLatestToast());
        fill(login, "zhangsan", "Passw0rd!", false);
        assertEquals("请查看并同意用户隐私和隐私政策", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.received("/mapi/system/login").isEmpty());
    }

    @Test
    public void serverRefusalShowsItsMessage() {
        LoginActivity login = open();
        // The refusal message sent by the server is shown as a toast.
        fill(login, "zhangsan", "wrong", true);
        await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void changePwdFlagOpensTheChangePasswordPage() {
        LoginActivity login = open();
        // For lisi, login opens WebActivity at the change-password page, with account and token in
        // the query string, instead of opening the portal.
        fill(login, "lisi", "Lisi@2024", true);
        Intent next = awaitStarted(login);
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://service.example/pages/change_pwd.html?account=lisi&token=" + backend.token("lisi"),
                next.getStringExtra("url"));
    }

    @Test
    public void rememberedAndAgreedLogsInOnOpen() throws Exception {
        signedIn("zhangsan", "Passw0rd!");
        // With remember set and privacy agreed, opening the form logs in by itself and goes to
        // HomeActivity.
        app.util.SpUtils.putBoolean(org.robolectric.RuntimeEnvironment.getApplication(), "rememb", true);
        com.blankj.utilcode.util.SPUtils.getInstance().put(app.config.AppConfig.agreePrivacyFlag, true);
        waitFor(() -> false, 1100); // the auto-login is a click too: none may come within a second of the last test's
        Intent next = awaitStarted(open());
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void unrememberedPasswordIsNeitherRefilledNorKept() throws Exception {
        signedIn("zhangsan", "Passw0rd!"); // saved while the remember box was ticked; it is unticked now
        LoginActivity login = open();
        // With remember unticked, the password field starts empty, and a successful login leaves
        // the stored pwd empty.
        assertEquals("", ((EditText) login.findViewById(R.id.et_password)).getText().toString());
        fill(login, "zhangsan", "Passw0rd!", true);
        awaitStarted(login);
        assertEquals("", pref("pwd"));
    }

    @Test
    public void forgotPasswordSendsCodeCountsDownAndResets() {
        LoginActivity login = open();
        // Switches the form into forgot-password mode, which shows the phone and verification-code
        // fields.
        login.findViewById(R.id.tv_for_pwd).performClick();
        TextView sendCode = login.findViewById(R.id.tv_verCodeTime);
        ((EditText) login.findViewById(R.id.et_username)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.et_phone)).setText("12345");
        // A five-digit phone number is refused with a toast.
        sendCode.performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800138000");
        sendCode.performClick();
        await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The button shows 60 once the code is sent and then counts down; seeing 59 proves the
        // timer is running.
        assertEquals("60", sendCode.getText().toString());
        await(() -> "59".equals(sendCode.getText().toString()));

        // In this mode the login button resets the password. Without a code it shows a toast; with
        // the backend's code it succeeds, and the button goes back to its login label.
        login.findViewById(R.id.bt_login).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.et_verCode)).setText(backend.verifyCode("zhangsan"));
        login.findViewById(R.id.bt_login).performClick();
        await(() -> "密码已重置，新密码已发送至手机".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("登录", ((TextView) login.findViewById(R.id.bt_login)).getText().toString());
    }

    @Test
    public void backKeyLeavesForgotPasswordMode() {
        LoginActivity login = open();
        login.findViewById(R.id.tv_for_pwd).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_phone).getVisibility());
        // The back key is consumed (onKeyDown returns true) and leaves forgot mode: the phone row
        // hides and the password row shows again.
        assertTrue(login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, login.findViewById(R.id.ll_phone).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_pwd).getVisibility());
    }

    @Test
    public void privacyAgreementAndQrCodeLinks() {
        LoginActivity login = open();
        // The privacy and agreement links open WebActivity at their pages.
        login.findViewById(R.id.tv_privacy).performClick();
        assertEquals("https://service.example/privacy.html", awaitStarted(login).getStringExtra("url"));
        login.findViewById(R.id.tv_userAgreement).performClick();
        Intent agreement = awaitStarted(login);
        assertEquals(WebActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals("https://service.example/serve.html", agreement.getStringExtra("url"));
        // The code image opens a dialog whose content is a single ImageView.
        login.findViewById(R.id.iv_code).performClick();
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        assertTrue(viewer.findViewById(android.R.id.content) != null);
        assertTrue(((android.view.ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0) instanceof ImageView);
    }
}
