/*
 * Checks whether one runtime permission is granted, and requests the CALL_PHONE permission. The
 * user's answer comes back to the activity's permission-result callback with the given
 * requestCode.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestCallPhonePermission(Activity activity, int requestCode) {
        List<String> permissions = new ArrayList<>();
        permissions.add("android.permission.CALL_PHONE");
        ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]), requestCode);
    }
}
