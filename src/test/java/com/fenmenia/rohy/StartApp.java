/*
 * Runs the app by hand under Robolectric, printing each screen it opens. show builds the activity
 * named in an intent, lets the main looper run for half a second and prints its visible view tree.
 * start follows at most three started intents from the launcher intent. When a screen opens
 * nothing else, has a login button and an account property is set, start types the credentials,
 * ticks the privacy box and clicks login once. That attempt uses one of the three rounds and is
 * followed by the next wait.
 */
package com.fenmenia.rohy;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * The start command (see README): launches the manifest's launcher activity under Robolectric with the
 * stand-in backend, follows the screens the app opens and prints each one. With -Daccount=… -Dpassword=…
 * it logs in on the login screen as a user would.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("stand-in backend on " + backend.url("/"));
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = show(intent);
        boolean typed = false;
        for (int i = 0; i < 3; i++) {
            Activity current = screen;
            // A one-element array lets the lambda below store the intent it found, since lambdas
            // can only capture effectively final locals.
            Intent[] next = new Intent[1];
            // Polls up to 3000 ms for the current screen to start another one; next[0] stays null
            // if nothing starts.
            waitFor(() -> (next[0] = nextStarted(current)) != null, 3000);
            String account = System.getProperty("account");
            // Login is tried only once, and only when the screen stopped opening others and holds
            // the login button, so other screens are never typed into.
            if (next[0] == null && !typed && account != null && screen.findViewById(R.id.bt_login) != null) {
                ((EditText) screen.findViewById(R.id.et_username)).setText(account);
                ((EditText) screen.findViewById(R.id.et_password)).setText(System.getProperty("password", ""));
                ((CheckBox) screen.findViewById(R.id.cb_privacy)).setChecked(true);
                System.out.println("-- typed " + account + ", agreed to the privacy policy, clicked 登录");
                screen.findViewById(R.id.bt_login).performClick();
                typed = true;
                continue;
            }
            // The latest toast is printed each round, so a toast seen earlier is printed again if
            // nothing newer replaced it.
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
            }
            // No next screen means the app has settled and the run ends early.
            if (next[0] == null) {
                return;
            }
            screen = show(next[0]);
        }
    }

    private Activity show(Intent intent) throws ClassNotFoundException {
        // The intent must name an explicit component; a class outside Activity fails in
        // asSubclass.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Half a second of looper time lets work posted during setup fill the views before they
        // are printed.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        System.out.println("== " + type.getSimpleName() + " ==");
        print(activity.getWindow().getDecorView(), "");
        return activity;
    }

    /**
     * Prints a depth-first outline; a hidden view skips its whole subtree.
     */
    private void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only ids whose top byte is 0x7f, the app's own resource package, are turned into names;
        // framework and generated ids print nothing.
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
                ? view.getResources().getResourceEntryName(view.getId()) : null;
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        // Views with neither an app id nor text are not printed, but their children still are.
        if (id != null || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + (id == null ? "" : " #" + id)
                    + (text.isEmpty() ? "" : " \"" + text + "\""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Indentation grows only below a view with an id. A LinearLayout #root holding a
                // TextView "OK" prints that line, then two spaces and TextView "OK"; an unnamed
                // wrapper adds no depth.
                print(((ViewGroup) view).getChildAt(i), id == null ? indent : indent + "  ");
            }
        }
    }
}
