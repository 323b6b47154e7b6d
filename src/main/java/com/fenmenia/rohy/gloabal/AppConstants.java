/*
 * Shared constants: an app folder under external storage, its log subfolder, and OkHttp media
 * types for JSON and multipart request bodies.
 */
package com.fenmenia.rohy.gloabal;

import android.os.Environment;

import okhttp3.MediaType;

public interface AppConstants {
	String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/ro/";
	String logDir = rootDir + "log/";
	MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
	MediaType multipartMediaType = MediaType.parse("multipart/form-data");

}
