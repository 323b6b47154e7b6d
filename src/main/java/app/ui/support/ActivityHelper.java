package app.ui.support;

import android.app.Activity;

import com.fenmenia.rohy.service.ActivityStack;

/** Common set-up of the app's screens: registers the activity where ForegroundService looks it up. */
public class ActivityHelper {
    public static void setup(Activity activity) {
        // One entry per activity class; the class is the key, not the instance.
        ActivityStack.activities.put(activity.getClass(), activity);
    }
}
