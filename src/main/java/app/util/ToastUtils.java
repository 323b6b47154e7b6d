package app.util;

import android.widget.Toast;

import com.fenmenia.rohy.gloabal.ROApplication;

public class ToastUtils {
    static Toast toast;

    public static void showToast(String str) {
        if (toast == null) {
            toast = Toast.makeText(ROApplication.appContext, str, Toast.LENGTH_SHORT);
        } else {
            toast.setText(str);
        }
        toast.show();
    }
}
