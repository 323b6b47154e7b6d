package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    public static boolean hasPermission(Context context, String str) {
        return ContextCompat.checkSelfPermission(context, str) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestCallPhonePermission(Activity activity, int i) {
        List<String> arrayList = new ArrayList<>();
        arrayList.add("android.permission.CALL_PHONE");
        ActivityCompat.requestPermissions(activity, arrayList.toArray(new String[arrayList.size()]), i);
    }
}
