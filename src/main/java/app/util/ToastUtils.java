/*
 * Reuses one Toast built on the application context, so a new message replaces the visible text
 * instead of queuing another toast.
 */
package app.util;

import android.widget.Toast;

import com.fenmenia.rohy.gloabal.ROApplication;

public class ToastUtils {
    static Toast toast;

    public static void showToast(String message) {
        if (toast == null) {
            toast = Toast.makeText(ROApplication.appContext, message, Toast.LENGTH_SHORT);
        } else {
            toast.setText(message);
        }
        toast.show();
    }
}
