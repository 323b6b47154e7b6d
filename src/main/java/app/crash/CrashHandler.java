/*
 * Installs itself as the process-wide default uncaught-exception handler and, on a crash, turns
 * the exception into a report that is uploaded before the process ends. The report is written to
 * two timestamped files and built in two further forms: logBuffer, a JSON array string, and
 * params, a map sent as request parameters. Control runs uncaughtException → saveCrashInfo →
 * writeDeviceInfo, then the upload, file deletion and finally the previous default handler or a
 * process kill. init must run before any crash, because it sets the context and logBuffer that the
 * report code reads.
 */
package app.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import com.fenmenia.rohy.gloabal.AppConstants;
import com.fenmenia.rohy.gloabal.ROApplication;

import app.util.DeviceUtils;
import app.util.HttpHelper;
import app.util.SpUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.Response;

import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler{

	private Context context;
	//系统默认的UncaughtException处理类
	private Thread.UncaughtExceptionHandler defaultHandler;
	/**
	 * Created eagerly; the private constructor makes getInstance the only way to reach it.
	 */
	private static CrashHandler INSTANCE = new CrashHandler();
	/**
	 * Created anew in saveCrashInfo for each crash and filled by both saveCrashInfo and
	 * writeDeviceInfo, so writeDeviceInfo must only run after it exists.
	 */
	private HashMap<String, String> params;
	/**
	 * saveCrashInfo opens this with "[{" and the time, writeDeviceInfo adds the device fields, and
	 * saveCrashInfo closes it with the quoted stack trace and "}]".
	 */
	private StringBuffer logBuffer;

	private CrashHandler(){}

	/**
	 * The IOException in the signature comes only from the calls before the try block; everything
	 * inside the try is caught and logged.
	 */
	private void saveCrashInfo(Throwable ex) throws IOException {
		// mkdir creates one level only, so the root directory is made before the log directory
		// inside it.
		DeviceUtils.createDir(AppConstants.rootDir);
		String path = AppConstants.logDir;
		DeviceUtils.createDir(path);
		String dateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault()).format(new Date(System.currentTimeMillis()));
		params = new HashMap<>();
		String userCode = SpUtils.getString(ROApplication.appContext,"user_code", "");
		params.put("account",userCode);
		params.put("createtime",dateStr);
		// The first file gets the readable report; the second gets only the stack trace, which is
		// read back below to obtain the trace as a string.
		File file = new File(path + "crash" + dateStr + ".txt");
		File crashFile = new File(path + "stack" + dateStr + ".txt");
		try {
			PrintWriter printWriter = new PrintWriter(new BufferedWriter(new FileWriter(file)));
			PrintWriter crashWriter = new PrintWriter(new BufferedWriter(new FileWriter(crashFile)));
			printWriter.println(dateStr);
			logBuffer.append("[{");
			logBuffer.append("\"time\":\"" + dateStr + "\",");
			writeDeviceInfo(printWriter);
			printWriter.println();
			printWriter.print("stackTrace: ");
			ex.printStackTrace(printWriter);
			ex.printStackTrace(crashWriter);
			// Closing flushes the buffered writers; the stack file must be complete before it is
			// read back.
			printWriter.close();
			crashWriter.close();
			FileInputStream inputStream = new FileInputStream(crashFile);
			byte[] buffer = new byte[1024];
			int length = 0;
			StringBuffer sb = new StringBuffer();
			while ((length = inputStream.read(buffer)) != -1) {
				sb.append(new String(buffer, 0, length, "UTF-8"));
			}
			inputStream.close();
			String stackTrace = sb.toString();
			// quote escapes quotes and newlines so the multi-line trace becomes one valid JSON
			// string value.
			logBuffer.append("\"stackTrace\":" + JSONObject.quote(stackTrace) + "}]");
			String stackinfo = logBuffer.toString();
			Log.e("CrashHandler","stackinfo:"+stackinfo);
			params.put("stackinfo",stackinfo);
			// Sent on its own thread (the main thread may not use the network) and awaited, so the
			// upload ends before the default handler ends the process.
			Thread upload = new Thread(new Runnable() {
				@Override
				public void run() {
					try (Response response = HttpHelper
							.newGetBuilder()
							.url("https://api.example/?r=appserverapi/crashupload")
							.params(params)
							.build()
							.execute()) {
						Log.e("CrashHandler", response.isSuccessful() ? "成功了---" : "出错了---");
					} catch (IOException e) {
						Log.e("CrashHandler","出错了---");
					}
				}
			});
			upload.start();
			upload.join();
			// The upload thread catches its own IOException, so both files are deleted after the
			// attempt whether or not it succeeded.
			file.delete();
			crashFile.delete();
		} catch (Exception e) {
			Log.e("CrashHandler","dump crash info failed");
		}
	}

	/**
	 * Each value is recorded three times: as a line in the text file, as a field in logBuffer, and
	 * as an entry in params.
	 */
	private void writeDeviceInfo(PrintWriter printWriter) throws PackageManager.NameNotFoundException {
		PackageManager pm = context.getPackageManager();
		PackageInfo appInfo = pm.getPackageInfo(context.getPackageName(),
				PackageManager.GET_ACTIVITIES);
		printWriter.print("App Version: ");
		printWriter.print(appInfo.versionName);
		printWriter.print('_');
		printWriter.println(appInfo.versionCode);

		printWriter.print("OS Version: ");
		String osVersion = Build.VERSION.RELEASE;
		printWriter.print(osVersion);
		printWriter.print("_");
		int osCode = Build.VERSION.SDK_INT;
		printWriter.println(osCode);

		printWriter.print("Vendor: ");
		String vendor = Build.MANUFACTURER;
		printWriter.println(vendor);

		printWriter.print("Model: ");
		String model = Build.MODEL;
		printWriter.println(model);

		printWriter.print("CPU ABI: ");
		String cpu_abi = Build.CPU_ABI;
		printWriter.println(cpu_abi);

		//下面输出不准确，但是又没好的办法
		printWriter.print("MaxMemory(M): ");
		printWriter.println(DeviceUtils.getMaxMemory() / 1024);
		printWriter.print("FreeMemory(M): ");
		printWriter.println(DeviceUtils.getFreeMemory() / 1024);
		printWriter.print("TotalMemory(M): ");
		printWriter.println(DeviceUtils.getTotalMemory() / 1024);

		// Every field ends with a comma because saveCrashInfo appends stackTrace as the final
		// field of the object.
		logBuffer.append("\"App Version\":\"" + appInfo.versionName + '_' + appInfo.versionCode + "\",");
		logBuffer.append("\"Android OS Version\":\"" + osVersion + "_" + osCode + "\",");
		logBuffer.append("\"Vendor\":\"" + vendor + "\",");
		logBuffer.append("\"Model\":\"" + model + "\",");
		logBuffer.append("\"CPU ABI\":\"" + cpu_abi + "\",");
		logBuffer.append("\"MaxMemory(M)\":\"" + DeviceUtils.getMaxMemory() / 1024 + "\",");
		logBuffer.append("\"FreeMemory(M)\":\"" + DeviceUtils.getFreeMemory() / 1024 + "\",");
		logBuffer.append("\"TotalMemory(M)\":\"" + DeviceUtils.getTotalMemory() / 1024 + "\",");

		params.put("app_version",appInfo.versionName + '_' + appInfo.versionCode);
		// The server value gets an "android" prefix, for example "android_" + release + "_" + SDK
		// level.
		params.put("os_version","android" + "_" + osVersion + "_" + osCode);
		params.put("vendor",vendor);
		params.put("Model",model);
		params.put("CPU_API",cpu_abi);
		params.put("MaxMemory",(DeviceUtils.getMaxMemory() / 1024)+"");
		params.put("FreeMemory",(DeviceUtils.getFreeMemory() / 1024)+"");
		params.put("TotalMemory",(DeviceUtils.getTotalMemory() / 1024)+"");
	}

	public static CrashHandler getInstance(){
		return INSTANCE;
	}

	/**
	 * 初始化
	 * @param context
	 */
	public void init(Context context){
		// The previous handler is saved before this one replaces it, so uncaughtException can pass
		// crashes on to it afterward.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		// The application context is kept rather than the caller's, since this singleton lives as
		// long as the process.
		this.context = context.getApplicationContext();
		logBuffer = new StringBuffer();
	}

	/**
	 * The report is saved first, and only then is the crash passed on, because the default handler
	 * normally ends the process.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			saveCrashInfo(ex);
		} catch (IOException e) {
			e.printStackTrace();
		}
		//输出异常信息
		ex.printStackTrace();
		//如果系统提供了默认的异常处理器，则交给系统去结束我们的程序，否则就由我们自己结束自己
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		} else {
			Process.killProcess(Process.myPid());
		}
	}
}
