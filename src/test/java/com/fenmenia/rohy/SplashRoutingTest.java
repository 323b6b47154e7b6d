/*
 * Checks where SplashActivity goes after its delay when an account is already saved. Each test
 * signs in first and then bends the backend or the saved preferences to pick one outcome. Then
 * splashTo waits for the next started intent. A good login opens home with a fresh token, and a
 * rejected password, an answer without orgInfos or a stopped server each lead back to login.
 */
package com.fenmenia.rohy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fenmenia.rohy.activity.HomeActivity;
import com.fenmenia.rohy.activity.LoginActivity;
import com.fenmenia.rohy.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.config.AppConfig;

/** SplashActivity logs a saved account in again after its delay and routes by the answer. */
public class SplashRoutingTest extends AppTestBase {

    private Intent splashTo() {
        // awaitStarted waits through the splash delay until the activity starts its next screen
        // and returns that intent.
        return awaitStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    @Test
    public void savedAccountLogsInAgainAndOpensHome() throws Exception {
        signedIn("zhangsan", "Passw0rd!");
        String oldToken = pref("access_token");
        Intent next = splashTo();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(backend.token("zhangsan"), pref("access_token"));
        // A token different from the one saved at sign-in shows the splash really logged in again,
        // not merely reused the stored token.
        assertFalse(oldToken.equals(pref("access_token")));
        assertEquals("zhangsan", pref("user_code"));
    }

    @Test
    public void wrongSavedPasswordOpensLoginWithTheFailure() throws Exception {
        signedIn("zhangsan", "Passw0rd!");
        // Only the saved password is changed, so the backend rejects the automatic login.
        putPref("pwd", "changed-elsewhere");
        Intent next = splashTo();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(AppConfig.logoutFlag, false));
        assertEquals("登录失败，请重新输入用户名和密码！", next.getStringExtra(AppConfig.loginMessage));
    }

    @Test
    public void unreadableAnswerOpensLoginWithTheFailure() throws Exception {
        signedIn("zhangsan", "Passw0rd!");
        // Removing orgInfos from the first account leaves a login answer the app cannot read,
        // which gives a different message from a rejected password.
        backend.data().getAsJsonArray("accounts").get(0).getAsJsonObject().remove("orgInfos");
        Intent next = splashTo();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("登录失败，请稍候再试！", next.getStringExtra(AppConfig.loginMessage));
    }

    @Test
    public void unreachableServerOpensLogin() throws Exception {
        signedIn("zhangsan", "Passw0rd!");
        backend.stop();
        Intent next = splashTo();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
