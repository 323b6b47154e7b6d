/*
 * Sets up the utility library and the logger with the given Application, then starts
 * ForegroundService. From Android O on it uses startForegroundService, which requires the service
 * to call startForeground soon after it starts; older versions use startService.
 */
package app.init.core;

import android.app.Application;
import android.content.Intent;
import android.os.Build;

import com.blankj.utilcode.util.Utils;
import com.fenmenia.rohy.service.ForegroundService;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

/** Start-up work of the Application: the libraries' set-up, then the keep-alive service. */
public class AppInitializer {
    public static void init(Application application) {
        Utils.init(application);
        Logger.addLogAdapter(new AndroidLogAdapter());
        Intent service = new Intent(application, ForegroundService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            application.startForegroundService(service);
        } else {
            application.startService(service);
        }
    }
}
