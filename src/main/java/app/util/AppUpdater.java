/*
 * Checks the server for the newest release and, if it is newer than the installed version, offers
 * to download and install it. The request asks the common query endpoint for one record of query
 * "5001", ordered by appid descending, and sends the token stored under "access_token".
 * checkUpdate runs the whole flow: query, version comparison, a non-cancelable dialog, and then
 * downloadApk. queryVersion sends the same request but leaves the response to the caller.
 * downloadApk saves the APK under the app's external data directory while showing progress, then
 * passes the file to DeviceUtils.installApk.
 */
package app.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.LogUtils;
import com.fenmenia.rohy.bean.VersionBean;
import com.fenmenia.rohy.gloabal.AppConstants;
import com.fenmenia.rohy.gloabal.ROApplication;
import com.zhy.http.okhttp.callback.FileCallBack;

import app.callback.JsonCallback;

import java.io.File;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdater {
    public static void checkUpdate(Activity activity) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sqlId", "5001");
            jsonObject.put("params", "");
            jsonObject.put("params2", "{app_device:1,app_status:0}");
            jsonObject.put("pagenum", "0");
            // pagerows 1 combined with the descending appid order selects only the record with the
            // highest appid.
            jsonObject.put("pagerows", "1");
            jsonObject.put("orderby", "ORDER BY appid DESC");
            HttpHelper.getDefault().newPostStringBuilder()
                    .url("https://api.example/mapi/common/query")
                    .addHeader("token",
                            SpUtils.getString(ROApplication.appContext, "access_token",""))
                    .mediaType(AppConstants.jsonMediaType)
                    .content(jsonObject.toString())
                    .build()
                    .execute(new JsonCallback<VersionBean>() {
                        @Override
                        public void onResponse(VersionBean response, int id) {
                            // A missing or empty result list ends the check silently, with no
                            // dialog.
                            if (response.getData() == null || response.getData().getData() == null ||
                                    response.getData().getData().size() == 0) {
                                return;
                            }

                            VersionBean.DataDTO.Data data = response.getData().getData().get(0);

                            PackageManager manager = activity.getPackageManager();
                            PackageInfo info;
                            try {
                                info = manager.getPackageInfo(activity.getPackageName(), 0);
                                String currentVersion = info.versionName;
                                // The installed versionName must have at least three dot-separated
                                // integer parts, such as "1.4.2"; only NameNotFoundException is
                                // caught here.
                                String[] versionSplit = currentVersion.split("\\.");
                                int vMajor = Integer.parseInt(versionSplit[0]);
                                int vMinor = Integer.parseInt(versionSplit[1]);
                                int vBug = Integer.parseInt(versionSplit[2]);
                                int nextMajor = data.getAppMajorVersion();
                                int nextMinor = data.getAppMinorVersion();
                                int nextBug = data.getAppReviseVersion();
                                // The parts are compared in order. For example, installed 1.4.2
                                // against server 1.5.0: the majors are equal and 5 > 4, so upgrade
                                // is true. Against server 1.4.2 every part is equal, so it is
                                // false.
                                boolean upgrade = (nextMajor > vMajor) || (nextMajor == vMajor && nextMinor > vMinor) ||
                                        (nextMajor == vMajor && nextMinor == vMinor && nextBug > vBug);
                                if (!upgrade) {
                                    return;
                                }
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setTitle("版本升级");
                                // With cancel disabled and only a positive button, the dialog can
                                // only be closed by starting the download.
                                builder.setCancelable(false);
                                builder.setMessage(data.getAppDesc());
                                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        downloadApk(activity, data);
                                    }
                                });
                                builder.create().show();
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same request body and token header as checkUpdate, but hands the parsed response
     * straight to the given callback.
     */
    public static void queryVersion(JsonCallback<VersionBean> jsonCallback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sqlId", "5001");
            jsonObject.put("params", "");
            jsonObject.put("params2", "{app_device:1,app_status:0}");
            jsonObject.put("pagenum", "0");
            jsonObject.put("pagerows", "1");
            jsonObject.put("orderby", "ORDER BY appid DESC");

            HttpHelper.getDefault().newPostStringBuilder()
                    .url("https://api.example/mapi/common/query")
                    .addHeader("token",
                            SpUtils.getString(ROApplication.appContext, "access_token",""))
                    .mediaType(AppConstants.jsonMediaType)
                    .content(jsonObject.toString())
                    .build()
                    .execute(jsonCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void downloadApk(Activity activity, VersionBean.DataDTO.Data data) {
        // The APK goes into the app's directory under Android/data on external storage, which is
        // also where FileProviderHelper must be able to map it.
        String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.fenmenia.rohy/";
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMessage("正在下载更新");
        dialog.setCancelable(true);
        dialog.show();

        LogUtils.i("test1", data.getAppDownloadUrl());
        HttpHelper.newGetBuilder()
                .url(data.getAppDownloadUrl())
                .build()
                .execute(new FileCallBack(baseDir,
                        data.getAppMajorVersion() + "-" + data.getAppReviseVersion() + "-" + data.getAppMinorVersion() + ".apk") {
                    @Override
                    public void inProgress(float progress, long total, int id) {
                        dialog.setMax(100);
                        // progress is a fraction from 0 to 1, so 0.37 is shown as 37 on the 0–100
                        // bar.
                        dialog.setProgress((int) (progress * 100));
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.i("test1", e.getMessage());
                        dialog.dismiss();
                        ToastUtils.showToast("下载失败，请检查网络");
                    }

                    @Override
                    public void onResponse(File response, int id) {

                        // The installer is launched first and the dialog is closed afterward; a
                        // failure to launch shows a toast from installApk.
                        DeviceUtils.installApk(response, activity);

                        dialog.dismiss();
                    }
                });
    }
}
