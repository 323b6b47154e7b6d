/*
 * Static helpers for app and device information, Java heap figures in whole megabytes, directory
 * creation, APK installation and permission checks. The class keeps no state; getAndroidId and
 * getMemoryClass read ROApplication.appContext, so it must already be set.
 */
package app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.fenmenia.rohy.gloabal.ROApplication;
import com.orhanobut.logger.Logger;

import java.io.File;

public class DeviceUtils {

	/**
	 * 创建文件夹
	 * @param dirPath 路径
	 */
	public static boolean createDir(String dirPath){
		// Returns true only when this call created the directory. An existing directory, or a
		// failed mkdir, gives false. mkdir does not create missing parents.
		File file = new File(dirPath);
		if(!file.exists()){
			try {
				return file.mkdir();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}


	public static String getVersionName(Context context) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// The fallback keeps the three-part "major.minor.patch" shape.
			return "0.0.0";
		}
		return packageInfo.versionName;
	}


	public static String getAndroidId(){
		return Settings.Secure.getString(ROApplication.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 *
	 * @return 当前剩余内存：M
	 */
	public static long getFreeMemory() {
		Runtime rt = Runtime.getRuntime();
		// The heap figures in this class come from this process's Java runtime, not device RAM,
		// and integer division truncates them: 3,145,727 bytes gives 2.
		return rt.freeMemory()/(1024*1024);
	}

	/**
	 *
	 * @return 最大内存:M
	 */
	public static long getMaxMemory() {
		Runtime rt = Runtime.getRuntime();
		return rt.maxMemory()/(1024*1024);
	}

	public static String getBrand(){
		return Build.BRAND;
	}

	public static String getModel(){
		return Build.MODEL;
	}

	public static String getOsName(){
		return "Android";
	}

	public static String getOsVersion(){
		return Build.VERSION.RELEASE;
	}

	public static float getDefaultFloat(){
		return 0.00F;
	}

	/**获取总内存
	 * @return 内存:M
	 */
	public static long getTotalMemory() {
		Runtime rt = Runtime.getRuntime();
		return rt.totalMemory()/(1024*1024);
	}

	/** 获取最大运行内存
	 * @return :M
	 */
	public static long getMemoryClass(){
		ActivityManager activityManager = (ActivityManager) ROApplication.appContext.getSystemService(
				Context.ACTIVITY_SERVICE);

		// getMemoryClass gives the per-app heap limit in megabytes.
		int memoryClass = activityManager.getMemoryClass();

		Logger.d("getUsedMemory:" + memoryClass);
		return memoryClass;
	}


	//安装apk
	public static void installApk(File apkFile, Activity activity){
		// A content Uri from FileProviderHelper, together with the read-permission flag below,
		// lets the package installer open a file owned by this app.
		Uri apkUri = FileProviderHelper.getUriForFile(activity,apkFile);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(apkUri,"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e){
			ToastUtils.showToast("自动安装失败");
			e.printStackTrace();
		}
	}

	/** 检查权限
	 * @param context
	 * @param permission
	 * */
	public static boolean lacksPermission(Context context,String permission){
		// Only an explicit denial returns true.
		return ContextCompat.checkSelfPermission(context,permission) == PackageManager.PERMISSION_DENIED;
	}
}
