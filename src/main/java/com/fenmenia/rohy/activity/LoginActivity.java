/*
 * Runs a login screen that can switch into a password-reset form, keeping the account, password,
 * remember flag and privacy consent in shared preferences. onCreate builds the views in initViews,
 * which restores the saved account and password and may call submit straight away. It then runs
 * base, which resets the form to login mode 300 ms later. The step field (1 login, 2 reset) is the
 * shared state: switchMode sets it, and submit, onKeyDown and the keyboard listener branch on it.
 * A successful login stores the token and account and opens HomeActivity, or opens a
 * change-password web page when the server asks for one. Reset mode requests a verification code,
 * with a 60-second countdown, and then posts the reset request.
 */
package com.fenmenia.rohy.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.fenmenia.rohy.R;
import com.fenmenia.rohy.bean.CommonBean;
import com.fenmenia.rohy.gloabal.AppConstants;
import com.fenmenia.rohy.gloabal.ROApplication;
import com.fenmenia.rohy.widget.ClearableEditText;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import common.view.statusbar.StatusBarHelper;
import lib.popup.core.GlideImageLoader;
import lib.popup.core.Popup;
import app.config.AppConfig;
import app.callback.JsonCallback;
import app.util.ClickUtils;
import app.util.DeviceUtils;
import app.util.FileProviderHelper;
import app.util.Md5Utils;
import app.util.SoftKeyboardHelper;
import app.util.SpUtils;
import app.util.ToastUtils;
import app.util.X5Initializer;
import app.ui.support.ActivityHelper;
import app.util.request.ActivityRequestCodes;
import client.core.app.util.photo.PhotoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {

    private ClearableEditText etUsername;
    private ClearableEditText etPassword;
    private String userCode;
    private String password;
    private String account;
    /**
     * Boxed, but initViews fills it from the "rememb" preference with a default of false before it
     * is unboxed, so it is never null when read.
     */
    private Boolean remember;
    private Button btLogin;
    private TextView tvForPwd;
    private TextView tvReturn;
    private TextView tvLoginVersion;
    private TextView tvVerCodeTime;
    private View llCode;
    private LinearLayout llPwd;
    private LinearLayout llVerCode;
    private LinearLayout llPhone;
    private LinearLayout llAccount;
    private LinearLayout llRbPwd;
    private CheckBox cbRememberPwd;
    private EditText etVerCode;
    private EditText etPhone;
    /**
     * Loaded from the "pwd" preference. That preference holds the last submitted password only
     * while the remember checkbox was checked, and holds "" otherwise.
     */
    private String savedPassword;
    // 设置下载保存位置
    private String downloadDir = "";
    private ScrollView scBg;
    /**
     * Seconds left before another verification code may be requested. 0 means idle, and
     * sendVerifyCode returns early while it is non-zero.
     */
    private int countdown = 0;
    /**
     * Drives the once-a-second countdown. It is replaced on each successful code request and
     * cancelled in onDestroy.
     */
    private Timer countdownTimer;
    private ImageView ivBg;
    private TextView tvPrivacy;
    private TextView tvUserAgreement;
    private ImageView ivCode;
    private String token;
    /**
     * Created lazily by showProgress and reused across requests. The network callbacks dismiss it
     * on every outcome they handle.
     */
    Dialog progressDialog;
    private int userId;
    private String userName;
    private static final String TAG = LoginActivity.class.getSimpleName();
    private int step = 1;//1-登陆，2-忘记密码
    /**
     * JSON array text built from the login response, with each organisation reduced to id, name
     * and defaultFlag keys.
     */
    private String orgInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        StatusBarHelper.setColor(this, getResources().getColor(R.color.blue), 0);
        StatusBarHelper.setLightMode(this);
        ActivityHelper.setup(this);
        initViews();
        requestPermissions();
        // This reads the current grant state. requestPermissions above asks only for network
        // permissions and returns without waiting, so it does not affect this check.
        if (PermissionUtils.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Log.e(TAG, "获取文件管理权限，清空临时文件夹");
            downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + "ro/";
            // The directory is created first, so clearDir always has a folder to work on. The
            // folder's contents are cleared on every launch that has the permission.
            DeviceUtils.createDir(downloadDir);
            FileProviderHelper.clearDir(new File(downloadDir));
        } else {
            Log.e(TAG, "无法获取文件管理权限， 暂不清空临时文件夹");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the TimerTask from posting more UI updates after the activity is gone.
        // Setting the field to null lets a later check see that no timer is active.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In reset mode the back key returns to the login form instead of closing the screen.
        // Returning true consumes the event so the activity stays open.
        if (step == 2 && keyCode == KeyEvent.KEYCODE_BACK) {
            switchMode(1);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void requestPermissions() {
        // Runtime permissions exist from API 23 on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.INTERNET);
            permissions.add(Manifest.permission.ACCESS_NETWORK_STATE);
            permissions.add(Manifest.permission.ACCESS_WIFI_STATE);
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refills the password each time the activity comes back to the front, for example after
        // returning from WebActivity. It does this only while the remember checkbox is checked.
        if (cbRememberPwd.isChecked()) {
            etPassword.setText(SpUtils.getString(ROApplication.appContext, "pwd", ""));
        }
    }

    /**
     * Mode 1 shows the account and password rows, the remember row and the code row, with the form
     * 150 dp from the top. Mode 2 shows the account, phone and verification-code rows, with the
     * form 50 dp down and the background image hidden. Both modes clear the username field, so
     * callers that want it filled must set it afterwards, as base does. Any other value changes
     * nothing, including step.
     */
    public void switchMode(int switchType) {
        switch (switchType) {
            case 1:
                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) scBg.getLayoutParams();
                params1.setMargins(0, SizeUtils.dp2px(150.0f), 0, 0);
                // setMargins changes the existing params object in place. Without requestLayout
                // the new margin would not be applied until some later layout pass.
                scBg.requestLayout();
                ivBg.setVisibility(View.VISIBLE);
                llAccount.setVisibility(View.VISIBLE);
                llPwd.setVisibility(View.VISIBLE);
                llVerCode.setVisibility(View.GONE);
                llPhone.setVisibility(View.GONE);
                tvForPwd.setVisibility(View.VISIBLE);
                tvReturn.setVisibility(View.GONE);
                llRbPwd.setVisibility(View.VISIBLE);
                etUsername.setText("");
                etPassword.setText("");
                btLogin.setText("登录");
                llCode.setVisibility(View.VISIBLE);
                // step is set after the views, and the back-key handler and the keyboard listener
                // read it to decide what to do.
                step = 1;
                break;
            case 2:
                ivBg.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) scBg.getLayoutParams();
                params2.setMargins(0, SizeUtils.dp2px(50.0f), 0, 0);
                scBg.requestLayout();
                llAccount.setVisibility(View.VISIBLE);
                llPwd.setVisibility(View.GONE);
                llVerCode.setVisibility(View.VISIBLE);
                llPhone.setVisibility(View.VISIBLE);
                tvForPwd.setVisibility(View.GONE);
                tvReturn.setVisibility(View.VISIBLE);
                llRbPwd.setVisibility(View.GONE);
                etUsername.setText("");
                etPhone.setText("");
                etVerCode.setText("");
                btLogin.setText("提交");
                llCode.setVisibility(View.GONE);
                step = 2;
                break;
        }

    }

    private void initViews() {
        remember = SpUtils.getBoolean(ROApplication.appContext, "rememb", false);
        tvLoginVersion = findViewById(R.id.tv_login_version);
        etUsername = findViewById(R.id.et_username);
        etPassword = findViewById(R.id.et_password);
        // The helper reports soft-keyboard show and hide events for this activity to the listener
        // below.
        SoftKeyboardHelper helper = new SoftKeyboardHelper();
        helper.attach(this);
        ivBg = findViewById(R.id.iv_bg);
        helper.setListener(new SoftKeyboardHelper.KeyboardListener() {
            @Override
            public void onKeyboardChanged(boolean isShow) {
                // Only login mode reacts. When the keyboard opens, the form moves to the top and
                // the image hides so the fields stay visible. When it closes, the same 150 dp
                // layout that switchMode(1) uses is restored.
                if (step == 1) {
                    if (isShow) {
                        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) scBg.getLayoutParams();
                        params1.setMargins(0, SizeUtils.dp2px(0.0f), 0, 0);
                        scBg.requestLayout();
                        ivBg.setVisibility(View.GONE);
                    } else {
                        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) scBg.getLayoutParams();
                        params1.setMargins(0, SizeUtils.dp2px(150.0f), 0, 0);
                        scBg.requestLayout();
                        ivBg.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        tvForPwd = findViewById(R.id.tv_for_pwd);
        cbRememberPwd = findViewById(R.id.cb_rb_pwd);
        cbRememberPwd.setChecked(remember);
        cbRememberPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The checkbox state is saved as soon as it changes, without waiting for a login.
                // This makes it the remember flag that the next launch reads.
                SpUtils.putBoolean(ROApplication.appContext, "rememb", isChecked);
            }
        });

        llVerCode = findViewById(R.id.ll_verCode);
        etVerCode = findViewById(R.id.et_verCode);
        tvVerCodeTime = findViewById(R.id.tv_verCodeTime);
        etPhone = findViewById(R.id.et_phone);
        llPhone = findViewById(R.id.ll_phone);
        llAccount = findViewById(R.id.ll_account);
        llPwd = findViewById(R.id.ll_pwd);
        tvReturn = findViewById(R.id.tv_return);
        llRbPwd = findViewById(R.id.ll_rbPwd);
        scBg = findViewById(R.id.sc_bg);
        llCode = findViewById(R.id.ll_code);
        ivCode = findViewById(R.id.iv_code);
        tvPrivacy = findViewById(R.id.tv_privacy);
        CheckBox cbPrivacy = findViewById(R.id.cb_privacy);
        tvUserAgreement = findViewById(R.id.tv_userAgreement);
        llVerCode.setVisibility(View.GONE);
        llPhone.setVisibility(View.GONE);

        btLogin = findViewById(R.id.bt_login);
        btLogin.setOnClickListener(this);
        tvForPwd.setOnClickListener(this);
        tvReturn.setOnClickListener(this);
        tvVerCodeTime.setOnClickListener(this);
        ivCode.setOnClickListener(this);
        tvPrivacy.setOnClickListener(this);
        tvUserAgreement.setOnClickListener(this);
        // The box reflects stored consent. doLogin refuses to send a request unless this flag is
        // true.
        cbPrivacy.setChecked(SPUtils.getInstance().getBoolean(AppConfig.agreePrivacyFlag, false));
        cbPrivacy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPUtils.getInstance().put(AppConfig.agreePrivacyFlag, isChecked);
                if (isChecked) {
                    // The X5 initializer runs only when consent is given and
                    // AppConfig.firstLaunchDone is false.
                    if (!AppConfig.firstLaunchDone) {
                        X5Initializer.init(ROApplication.appContext);
                    }
                }
            }
        });
        userCode = SpUtils.getString(ROApplication.appContext, "user_code", "");
        //如果没有保存隐私账号，则自动记录账号录入
        String vUserCode = SpUtils.getString(ROApplication.appContext, "v_user_code", "");
        // Example: if "v_user_code" is empty and an earlier login stored "user_code" as "abc",
        // both keys now hold "abc" and "abc" goes into the username field.
        if (StringUtils.isEmpty(vUserCode)) {
            vUserCode = SpUtils.getString(ROApplication.appContext, "user_code", "");
            SpUtils.putString(ROApplication.appContext, "v_user_code", vUserCode);
        }
        savedPassword = SpUtils.getString(ROApplication.appContext, "pwd", "");
        etUsername.setText(vUserCode);
        if (remember) {
            etPassword.setText(savedPassword);
        }
        boolean loginOut = getIntent().getBooleanExtra(AppConfig.logoutFlag, false);
        // Auto-login needs three things: remember on, no logout flag in the launching intent, and
        // stored privacy consent. A launch carrying the logout flag therefore only fills the form.
        if (remember && !loginOut) {
            if (SPUtils.getInstance().getBoolean(AppConfig.agreePrivacyFlag, false)) {
                //直接登录
                userCode = SpUtils.getString(ROApplication.appContext, "v_user_code", "");
                savedPassword = SpUtils.getString(ROApplication.appContext, "pwd", "");
                // In login mode, submit reads the username and password from the text fields
                // filled just above.
                submit();
            }

        }
        // base runs even when auto-login has started, so the form is reset and refilled after 300
        // ms either way.
        base();
    }

    /**
     * Resets the form to login mode shortly after start and shows any message passed in.
     */
    private void base() {
        // A Handler created without arguments uses this thread's looper, which is the main one
        // here, so the runnable touches views on the UI thread. The delay lets the view setup
        // above finish before the reset.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // switchMode(1) clears both fields, so the account and, if remembered, the
                // password are written back right after it.
                switchMode(1);
                etUsername.setText(SpUtils.getString(ROApplication.appContext, "v_user_code", ""));
                if (cbRememberPwd.isChecked()) {
                    etPassword.setText(SpUtils.getString(ROApplication.appContext, "pwd", ""));
                }
                String message = getIntent().getStringExtra(AppConfig.loginMessage);
                // A message extra that is null or empty is skipped, so a toast appears only when
                // the launching intent supplied text.
                if (message != null && !TextUtils.equals("", message)) {
                    ToastUtils.showToast(message);
                }
            }
        }, 300);
    }

    private void submit() {
        switch (step) {
            case 1:
                // Rapid repeat taps are ignored in login mode. The reset branch has no such check.
                if (ClickUtils.isFastClick()) return;
                // validate
                String username = etUsername.getText().toString().trim();
                password = etPassword.getText().toString().trim();
                if (TextUtils.isEmpty(username)) {
                    ToastUtils.showToast("用户名不能为空!");
                    return;
                }

                if (TextUtils.isEmpty(password)) {
                    ToastUtils.showToast("密码不能为空!");
                    return;
                }
                // The account is saved before the request, so it is kept even if the login fails.
                // "pwd" becomes "" when the box is unchecked, which erases any earlier stored
                // password.
                SpUtils.putString(ROApplication.appContext, "v_user_code", username);
                SpUtils.putString(ROApplication.appContext, "pwd", cbRememberPwd.isChecked() ? password : "");
                // doLogin may still refuse without privacy consent, after the values above have
                // already been saved.
                this.doLogin(username, password);
                break;
            case 2:
                // Checks run in this order: code, then username, then phone. Only the first
                // failure is shown.
                if (etVerCode.getText().toString().isEmpty()) {
                    ToastUtils.showToast("请输入验证码");
                    return;
                }
                if (etUsername.getText().toString().isEmpty()) {
                    ToastUtils.showToast("请输入用户名");
                    return;
                }
                if (!RegexUtils.isMobileSimple(etPhone.getText().toString())) {
                    ToastUtils.showToast("请输入手机号");
                    return;
                }
                // The progress dialog must exist before the request, because onResponse dismisses
                // it.
                showProgress("提交中");
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("account", etUsername.getText().toString().trim());
                    jsonObject.put("mobile", etPhone.getText().toString().trim());
                    jsonObject.put("verifyCode", etVerCode.getText().toString().trim());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                OkHttpUtils.postString()
                        .url("https://service.example/mapi/system/resetPwd")
                        .content(jsonObject.toString())
                        .mediaType(AppConstants.jsonMediaType)
                        .build()
                        .execute(new JsonCallback<CommonBean>() {
                            @Override
                            public void onResponse(CommonBean response, int id) {
                                // The server message is shown whatever the result. Only code 0
                                // sends the user back to the login form.
                                ToastUtils.showToast(response.getMsg());
                                progressDialog.dismiss();
                                if (response.getCode() == 0) {
                                    switchMode(1);
                                }
                            }
                        });
                break;
        }
    }

    private void doLogin(String username, String password) {
        // Consent is checked before the dialog is shown, so a refusal leaves no dialog to dismiss.
        if (!SPUtils.getInstance().getBoolean(AppConfig.agreePrivacyFlag, false)) {
            ToastUtils.showToast("请查看并同意用户隐私和隐私政策");
            return;
        }
        showProgress("正在登录");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("account", username);
            // The password is sent as an upper-case MD5 hex digest. Md5Utils.md5 output is
            // upper-cased, so the raw password does not appear in the request body.
            jsonObject.put("password", Md5Utils.md5(password).toUpperCase());
            jsonObject.put("sysId", 1012);
            jsonObject.put("ctype", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils.postString()
                .url("https://service.example/mapi/system/login")
                .content(jsonObject.toString())
                .mediaType(AppConstants.jsonMediaType)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showToast("网络连接错误，请稍候再试！");
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            Log.e("test1", "login response received");
                            JSONObject responseJson = new JSONObject(response);
                            // getInt throws if "code" is missing, and the catch below turns that
                            // into the generic failure toast.
                            int code = responseJson.getInt("code");
                            if (code == 0) {
                                int isExpire = responseJson.getJSONObject("data").getInt("changePwd");
                                //需要修改密码
                                if (isExpire == 1) {
                                    openChangePwdPage(responseJson.getJSONObject("data").getString("token"));
                                    progressDialog.dismiss();
                                } else {
                                    JSONObject dataObj = responseJson.getJSONObject("data");
                                    JSONArray orgInfos = dataObj.getJSONArray("orgInfos");
                                    JSONArray orgInfosResult = new JSONArray();
                                    // Each entry is renamed key by key. Example:
                                    // {"orgId":5,"orgName":"A","isDefault":1} becomes
                                    // {"id":5,"name":"A","defaultFlag":1}. A missing key throws
                                    // and ends the whole login through the catch.
                                    for (int i = 0; i < orgInfos.length(); i++) {
                                        JSONObject orgInfo = orgInfos.getJSONObject(i);
                                        int orgId = orgInfo.getInt("orgId");
                                        String name = orgInfo.getString("orgName");
                                        int defaultFlag = orgInfo.getInt("isDefault");
                                        Log.e(TAG, "login:id:" + orgId + ",name:" + name + ",defaultFlag:" + defaultFlag);
                                        JSONObject orgInfoResult = new JSONObject();
                                        orgInfoResult.put("id", orgId);
                                        orgInfoResult.put("name", name);
                                        orgInfoResult.put("defaultFlag", defaultFlag);
                                        orgInfosResult.put(orgInfoResult);
                                    }
                                    orgInfo = orgInfosResult.toString();
                                    Log.e(TAG, "response received");
                                    Log.e(TAG, "orgInfo:" + orgInfo);
                                    token = dataObj.getString("token");
                                    userId = dataObj.getInt("userId");
                                    userName = dataObj.getString("userName");
                                    account = dataObj.getString("account");
                                    // 清除erp账户
                                    SpUtils.putString(ROApplication.appContext, "erp_account", "");
                                    // The token and server-side account are stored for later
                                    // screens. The "user_code" written here also seeds
                                    // "v_user_code" on a later launch when that key is empty.
                                    SpUtils.putString(ROApplication.appContext, "access_token", token);
                                    SpUtils.putString(ROApplication.appContext, "user_code", account);
                                    progressDialog.dismiss();
                                    Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                                    startActivity(intent);
                                    overridePendingTransition(0, 0);
                                    // finish removes the login screen from the back stack, so back
                                    // from HomeActivity does not return here. The overridden
                                    // finish also suppresses the exit animation.
                                    finish();
                                }
                            } else {
                                String msg = responseJson.getString("msg");
                                ToastUtils.showToast(msg);
                                progressDialog.dismiss();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showToast("登录失败，请稍候再试！");
                            progressDialog.dismiss();
                        }

                    }
                });
    }

    private void sendVerifyCode() {
        // A running countdown blocks new requests, so taps on the label are ignored until it
        // reaches 0.
        if (countdown != 0) {
            return;
        }
        // The phone is checked before the username, which is the reverse of the order submit uses.
        if (!RegexUtils.isMobileSimple(etPhone.getText().toString())) {
            ToastUtils.showToast("请输入手机号");
            return;
        }
        if (etUsername.getText().toString().isEmpty()) {
            ToastUtils.showToast("请输入用户名");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("account", etUsername.getText().toString().trim());
            jsonObject.put("mobile", etPhone.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils.postString()
                .url("https://service.example/mapi/system/sendVerifyCode")
                .content(jsonObject.toString())
                .mediaType(AppConstants.jsonMediaType)
                .build()
                .execute(new JsonCallback<CommonBean>() {

                    @Override
                    public void onResponse(CommonBean response, int id) {
                        ToastUtils.showToast(response.getMsg());
                        if (response.getCode() == 0) {
                            // The label shows 60 at once. The timer's first tick comes after 1 s
                            // and then repeats every second.
                            countdown = 60;
                            tvVerCodeTime.setText(countdown + "");
                            // Any earlier timer is cancelled before a new one is created, so only
                            // one timer ever updates the label.
                            if (countdownTimer != null) {
                                countdownTimer.cancel();
                            }
                            countdownTimer = new Timer();
                            countdownTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // Timer runs its task on a background thread, so the decrement
                                    // and the label update are moved to the UI thread. This keeps
                                    // countdown changed on that one thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            countdown--;
                                            tvVerCodeTime.setText(countdown + "");
                                            // Trace: 60 ticks take it from 60 to 0. At 0 the label
                                            // becomes "获取", the timer is cancelled, and the guard
                                            // in sendVerifyCode lets a new request through.
                                            if (countdown <= 0) {
                                                tvVerCodeTime.setText("获取");
                                                countdownTimer.cancel();
                                            }
                                        }
                                    });
                                }
                            }, 1000, 1000);
                        }
                    }
                });
    }

    private void openChangePwdPage(String userToken) {

        Intent intent = new Intent(LoginActivity.this, WebActivity.class);
        // The account is URL-encoded before it goes into the query string, and the token is
        // appended as received.
        intent.putExtra("url", "https://service.example/pages/change_pwd.html?account=" + Uri.encode(etUsername.getText().toString().trim()) + "&token=" + userToken);
        intent.putExtra("isTitle", false);
        // Request code 1 is used, and the page opens with its title bar turned off.
        startActivityForResult(intent, 1);
    }

    // 显示进度条
    private void showProgress(String msg) {
        if (progressDialog == null) {
            // Built only once. Later calls reuse the same dialog and replace just its message
            // text.
            progressDialog = new Dialog(this, R.style.progress_dialog);
            progressDialog.setContentView(R.layout.dialog_progress_loading);
            // A transparent window background means only the loading layout itself is visible.
            progressDialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
        }
        TextView msgText = progressDialog
                .findViewById(R.id.id_tv_loadingmsg);
        msgText.setText(msg);
        progressDialog.show();

    }

    @Override
    public void onClick(View v) {
        // Clicks are routed by view id, since every clickable view registered in initViews shares
        // this listener.
        switch (v.getId()) {
            case R.id.bt_login:
                submit();
                break;
            case R.id.tv_for_pwd:
                // The image is hidden here as well as in switchMode(2), which hides it too.
                ivBg.setVisibility(View.GONE);
                switchMode(2);
                break;
            case R.id.tv_return:
                switchMode(1);
                break;
            case R.id.tv_verCodeTime:
                sendVerifyCode();
                break;
            case R.id.iv_code:
                // Opens a full-screen viewer that starts from ivCode and shows the bundled
                // app_code image, loaded with Glide.
                new Popup.Builder(LoginActivity.this).asImageViewer(ivCode, R.mipmap.app_code, new GlideImageLoader()).show();
                break;
            case R.id.tv_privacy:
                // The privacy and agreement links both open the same in-app WebActivity, each with
                // its own page URL.
                Intent intent1 = new Intent(this, WebActivity.class);
                intent1.putExtra("url", "https://service.example/privacy.html");
                startActivity(intent1);
                break;
            case R.id.tv_userAgreement:
                Intent intent2 = new Intent(this, WebActivity.class);
                intent2.putExtra("url", "https://service.example/serve.html");
                startActivity(intent2);
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        //关闭窗体动画显示
        //设置Activity的切换效果
        overridePendingTransition(0, 0);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only PICK_IMAGE results are handled. Other request codes, including the one from the
        // change-password page, fall through with no effect.
        if (requestCode == ActivityRequestCodes.PICK_IMAGE) {
            ArrayList<PhotoItem> selectedPhotos = new ArrayList<>();
            //保存结果
            if (resultCode == RESULT_OK) {
                // The EasyPhotos result list is read from its extra key. A null or empty list just
                // produces no items.
                ArrayList<Photo> resultPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
                if (resultPhotos != null && resultPhotos.size() > 0) {
                    for (Photo resultPhoto : resultPhotos) {
                        // Each Photo is copied into a PhotoItem field by field: name, path, size,
                        // type and whether the original was selected.
                        PhotoItem item = new PhotoItem();
                        item.setName(resultPhoto.name);
                        Log.d("test1", resultPhoto.name);
                        item.setPath(resultPhoto.path);
                        item.setSize(resultPhoto.size);
                        item.setType(resultPhoto.type);
                        item.setSelectedOriginal(resultPhoto.selectedOriginal);
                        selectedPhotos.add(item);
                    }
                }
            }
        }
    }
}
