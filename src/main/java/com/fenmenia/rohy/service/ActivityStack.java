/*
 * Static registry of activities, one per class, kept in insertion order. getActivity casts by
 * class and returns null when none is stored. isActivityAlive also treats finishing or destroyed
 * activities as not alive.
 */
package com.fenmenia.rohy.service;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class ActivityStack {

	public static HashMap<Class<?>, Activity> activities = new LinkedHashMap<>();

	public static <T extends Activity> T getActivity(final Class<T> activityClass) {
		return (T) activities.get(activityClass);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static <T extends Activity> boolean isActivityAlive(final Class<T> activityClass) {
		Activity activity = getActivity(activityClass);

		return ((activity != null) && !activity.isFinishing()
				&& !activity.isDestroyed());
	}
}
