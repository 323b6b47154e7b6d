/*
 * Shows a launch screen, then decides where the user goes. If the saved account, password or
 * access token is empty, it opens LoginActivity directly; otherwise it sends a silent login
 * request whose reply opens HomeActivity or LoginActivity. onCreate sets up the screen, then
 * prepareStorageAndDelay clears a download folder and schedules checkLoginStatus 300 ms later,
 * which may call login. Each route ends by starting one activity and calling finish, so this
 * screen does not remain behind the next one. A successful login reply also rewrites the stored
 * token and account code that other screens read.
 */
package com.fenmenia.rohy.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.fenmenia.rohy.R;
import com.fenmenia.rohy.gloabal.AppConstants;
import com.fenmenia.rohy.gloabal.ROApplication;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import common.view.statusbar.StatusBarHelper;
import app.config.AppConfig;
import app.util.FileProviderHelper;
import app.util.Md5Utils;
import app.util.DeviceUtils;
import app.util.SpUtils;
import app.util.ToastUtils;

import java.io.File;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless between launches: everything it decides comes from SpUtils values and the login reply.
 */
public class SplashActivity extends Activity {
    private static final String TAG = SplashActivity.class.getSimpleName();
    /**
     * Created lazily by showLoading and reused, so repeated calls update the text of one dialog
     * instead of stacking several.
     */
    Dialog loadingDialog;
    /**
     * Holds the JSON array text built from the login reply, in the form
     * [{"id":..,"name":..,"defaultFlag":..}, ...]; it is empty until login succeeds.
     */
    private String orgInfo;

    private void initData() {
    }

    /**
     * Passing 0 for both animations makes every finish of this screen, including those from the
     * login callbacks, close without a transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e(TAG, "step into onCreate");
        setContentView(R.layout.activity_splash);
        StatusBarHelper.setColor(this, getResources().getColor(R.color.colorPrimary), 0);
        initData();
        prepareStorageAndDelay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG, "step into onPause");
    }

    @Override
    protected void onResume() {
        Log.e(TAG, "step into onResume");
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e(TAG, "step into onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e(TAG, "step into onStop");
    }

    /**
     * The message is set on each call, so the same dialog can show different tips; the dialog's
     * background is made transparent so only the layout's content shows.
     */
    private void showLoading(String tips) {
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this, R.style.progress_dialog);
            loadingDialog.setContentView(R.layout.dialog_progress_loading);
            loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        TextView loadingText = loadingDialog.findViewById(R.id.id_tv_loadingmsg);
        loadingText.setText(tips);
        loadingDialog.show();
    }

    /**
     * Reports bytes received by this app's uid, in whole kilobytes by integer division, for
     * example 5000 bytes gives 4; when the platform returns UNSUPPORTED the result is 0 rather
     * than a negative value.
     */
    private long getTrafficKb() {
        long size = TrafficStats.getUidRxBytes(getApplicationInfo().uid);
        return size == TrafficStats.UNSUPPORTED ? 0 : size / 1024;
    }
    /**
     * Baseline figures taken just before the delayed login check, set in prepareStorageAndDelay.
     */
    private long startRxKb = 0;
    private long startTime = 0;
    private void prepareStorageAndDelay() {
        // The folder is cleared only when the storage permission is held; without it, the step is
        // skipped and startup continues anyway.
        if (!DeviceUtils.lacksPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // The target is the "ro" subfolder of the public Downloads directory; createDir runs
            // first so that clearDir has a folder to work on.
            final String saveDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator +"ro/";
            DeviceUtils.createDir(saveDirectory);
            FileProviderHelper.clearDir(new File(saveDirectory));
            Log.e(TAG, "获取文件管理权限，清空临时文件夹");
        } else {
            Log.e(TAG, "无法获取文件管理权限， 暂不清空临时文件夹");
        }
        // Captured before the delay so the figures reflect the state at the start of the login
        // check.
        startRxKb = getTrafficKb();
        startTime = System.currentTimeMillis();
        // Created on the main thread during onCreate, so the posted runnable also runs on the main
        // thread and may safely start activities and show dialogs.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkLoginStatus();
            }
        }, 300);

    }
    /**
     * All three stored values must be non-empty to attempt an automatic login; any single empty
     * one, such as a password cleared after a password change, sends the user to the login screen.
     */
    private void checkLoginStatus() {

        String access_token = SpUtils.getString(ROApplication.appContext, "access_token", "");
        String account = SpUtils.getString(ROApplication.appContext, "v_user_code", "");
        String pwd = SpUtils.getString(ROApplication.appContext, "pwd", "");

        if (TextUtils.equals("", account) || TextUtils.equals("", pwd) || TextUtils.equals("", access_token)) {
            Intent intent = new Intent(this, LoginActivity.class);
            // The logout flag tells LoginActivity that it is being opened without a valid session.
            intent.putExtra(AppConfig.logoutFlag, true);
            startActivity(intent);
            // Setting the enter transition to null (API 21 and later) together with
            // overridePendingTransition(0, 0) removes every animation on the hand-off.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setEnterTransition(null);
            }
            overridePendingTransition(0, 0);
            finish();
        } else {
            login();
        }

    }

    /**
     * Reads the account and password again instead of receiving them from checkLoginStatus; the
     * loading dialog is shown before the request so that every callback branch can dismiss it.
     */
    private void login() {

        String account = SpUtils.getString(ROApplication.appContext, "v_user_code", "");
        String pwd = SpUtils.getString(ROApplication.appContext, "pwd", "");

        showLoading("正在登录");
        JSONObject obj = new JSONObject();
        try {
            obj.put("account", account);
            // The server receives the uppercased result of Md5Utils.md5 applied to the stored
            // password, never the password itself; sysId 1012 and ctype 1 are sent as fixed
            // values.
            obj.put("password", Md5Utils.md5(pwd).toUpperCase());
            obj.put("sysId", 1012);
            obj.put("ctype", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The request is asynchronous; the callbacks below run later and are the only place where
        // this screen moves on.
        OkHttpUtils.postString()
                .url("https://api.example/mapi/system/login")
                .content(obj.toString())
                .mediaType(AppConstants.jsonMediaType)
                .build()
                .execute(new StringCallback() {
                    // On a network failure, a toast appears and LoginActivity opens without the
                    // logout flag or a message.
                    @Override
                    public void onError(Call call, Exception e, int id) {

                        ToastUtils.showToast("网络连接错误，请稍候再试！");

                        loadingDialog.dismiss();

                        Intent intent = new Intent(ROApplication.appContext, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            Log.e("test1", "login:" + response);
                            JSONObject object = new JSONObject(response);
                            int code = object.getInt("code");
                            // Only code 0 counts as success; any other value goes to the else
                            // branch. A missing field makes getInt or getJSONObject throw, which
                            // leads to the catch branch.
                            if (code == 0) {
                                JSONObject data = object.getJSONObject("data");
                                JSONArray orgInfosArray = data.getJSONArray("orgInfos");
                                JSONArray orgInfoArray = new JSONArray();
                                // Renames each org entry's keys: orgId becomes id, orgName becomes
                                // name and isDefault becomes defaultFlag. For example,
                                // {"orgId":7,"orgName":"A","isDefault":1} becomes
                                // {"id":7,"name":"A","defaultFlag":1}.
                                for (int i = 0; i < orgInfosArray.length(); i++) {
                                    JSONObject orgInfo = orgInfosArray.getJSONObject(i);
                                    Log.e(TAG, "login:id:" + orgInfo.getInt("orgId") + ",name:" + orgInfo.getString("orgName") + ",defaultFlag:" + orgInfo.getInt("isDefault"));
                                    JSONObject obj = new JSONObject();
                                    obj.put("id", orgInfo.getInt("orgId"));
                                    obj.put("name", orgInfo.getString("orgName"));
                                    obj.put("defaultFlag", orgInfo.getInt("isDefault"));
                                    orgInfoArray.put(obj);
                                }

                                SplashActivity.this.orgInfo = orgInfoArray.toString();

                                Log.e(TAG, "response:" + response);
                                Log.e(TAG, "orgInfo:" + SplashActivity.this.orgInfo);

                                String token = data.getString("token");
                                int userId = data.getInt("userId");
                                String userName = data.getString("userName");
                                String account = data.getString("account");

                                // erp_account is reset to empty on every successful login.
                                SpUtils.putString(ROApplication.appContext, "erp_account", "");

                                // The new token replaces the stored one, and the account from the
                                // reply is saved as user_code, which UpdataPasswordActivity later
                                // sends as its account.
                                SpUtils.putString(ROApplication.appContext, "access_token", token);
                                SpUtils.putString(ROApplication.appContext, "user_code", account);

                                Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                                SplashActivity.this.startActivity(intent);
                                overridePendingTransition(0, 0);
                                SplashActivity.this.finish();

                                loadingDialog.dismiss();

                            } else {
                                // A non-zero code means the server rejected the stored
                                // credentials; LoginActivity gets the logout flag and a message
                                // asking the user to enter the name and password again.
                                loadingDialog.dismiss();
                                Intent intent = new Intent(ROApplication.appContext, LoginActivity.class);
                                intent.putExtra(AppConfig.logoutFlag, true);
                                intent.putExtra(AppConfig.loginMessage, "登录失败，请重新输入用户名和密码！");
                                startActivity(intent);
                                finish();
                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON or lacks an expected field also ends
                            // on the login screen, with a message asking the user to retry later.
                            e.printStackTrace();
                            loadingDialog.dismiss();
                            Intent intent = new Intent(ROApplication.appContext, LoginActivity.class);
                            intent.putExtra(AppConfig.logoutFlag, true);
                            intent.putExtra(AppConfig.loginMessage, "登录失败，请稍候再试！");
                            startActivity(intent);
                            finish();
                        }
                    }
                });
    }
}
