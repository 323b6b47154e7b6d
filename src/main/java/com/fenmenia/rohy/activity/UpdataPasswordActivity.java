/*
 * Lets a logged-in user change the password. A tap on the commit button runs local checks, then
 * posts the old and new password, along with the stored user_code and access_token, to a server
 * page. When the server replies with iRet 200, the saved "pwd" value is cleared and the screen
 * closes; SplashActivity treats an empty pwd as logged out, so the next launch goes to the login
 * screen. Every other outcome only shows a toast and leaves the form open.
 */
package com.fenmenia.rohy.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.fenmenia.rohy.R;
import com.zhy.http.okhttp.callback.StringCallback;

import common.view.statusbar.StatusBarHelper;
import app.util.ClickUtils;
import app.util.HttpHelper;
import app.util.SpUtils;
import app.util.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdataPasswordActivity extends AppCompatActivity implements View.OnClickListener {
	private static final String TAG = UpdataPasswordActivity.class.getSimpleName();
	/**
	 * Requires at least 8 characters, with at least one letter, one digit and one of #!@$%^*-, and
	 * only letters, digits and those symbols overall. For example, "abc12345" fails for lacking a
	 * symbol, while "abc1234!" passes.
	 */
	public static String PASSWORD_PATTERN = "^(?=.*[A-Za-z])(?=.*\\d)(?=.*?[#!@$%^*-])[A-Za-z\\d$@$!%^*#-]{8,}$";
	private EditText oldPwdEdit,newPwdEdit,confirmPwdEdit;
	private Button commitButton;
	private ImageButton backButton;
	private TextView titleView;
	private String userCode;

	/**
	 * matches() tests the whole string, not a substring; the pattern is compiled again on every
	 * call.
	 */
	public static boolean isValidPassword(String password) {
		Pattern pattern = Pattern.compile(PASSWORD_PATTERN);
		Matcher matcher = pattern.matcher(password);
		return matcher.matches();
	}

	private void initListeners() {
		// user_code is the account saved by SplashActivity after a successful login; if none was
		// saved, an empty account is sent.
		userCode = SpUtils.getString(this, "user_code", "");
		commitButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	private void initViews() {
		titleView = findViewById(R.id.toolbar_title);
		oldPwdEdit = findViewById(R.id.update_old_pwd);
		newPwdEdit = findViewById(R.id.update_pwd);
		confirmPwdEdit = findViewById(R.id.update_comfirm);
		commitButton = findViewById(R.id.update_commit);
		titleView = findViewById(R.id.tv_pwd_title);
		backButton = findViewById(R.id.ib_pwd_arrow);
		titleView.setText("修改密码");
	}



	/**
	 * The checks run in this order and stop at the first failure, each with its own toast. By the
	 * time old and confirm are compared, new already equals confirm, so this rejects a new
	 * password that is the same as the old one.
	 */
	private void updatePassword(String oldPwd,String newPwd,String confirmPwd){
		if (TextUtils.isEmpty(oldPwd)) {
			ToastUtils.showToast("初始密码不能为空！");
			return;
		}
		if (TextUtils.isEmpty(newPwd)) {
			ToastUtils.showToast("新密码不能为空！");
			return;
		}
		if (TextUtils.isEmpty(confirmPwd)) {
			ToastUtils.showToast("确认新密码不能为空！");
			return;
		}
		if (!newPwd.equals(confirmPwd)) {
			ToastUtils.showToast("新密码两次输入不一致！");
			return;
		}
		if (oldPwd.equals(confirmPwd)) {
			ToastUtils.showToast("新密码和初始密码一致！");
			return;
		}

		// A password that breaks the format rule gets both a toast and a dialog that stays until
		// the user confirms it.
		if (!isValidPassword(confirmPwd)) {
			ToastUtils.showToast("密码至少8个字符，包括字母和数字和特殊字符(!@#$%^*-)！");
			showPasswordTip("密码至少8个字符，包括字母和数字和特殊字符(!@#$%^*-)！");
			return;
		}

		String token = SpUtils.getString(this, "access_token", "");

		Log.e(TAG, "updatePwd:" + "https://api.example/pages/change_pwd.html" + ", account:" + userCode);

		// The form sends both passwords as the user typed them after trimming, the stored token,
		// and cType fixed at "1".
		HttpHelper.newPostFormBuilder().url("https://api.example/pages/change_pwd.html")

				.addParams("account", userCode)
				.addParams("oldPWD", oldPwd)
				.addParams("newPWD", newPwd)

				.addParams("token", token)
				.addParams("cType", "1")

				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						Log.e(TAG, e.toString());
						e.printStackTrace();
						ToastUtils.showToast("修改密码失败~");
					}

					@Override
					public void onResponse(String response, int id) {
						try {

							JSONObject object = new JSONObject(response);
							Log.e(TAG, "UPDATEPWD:" + response);

							// Success is iRet 200. Any other code is shown with its message, for
							// example code 500 with message m shows "500:m". A reply that is not
							// valid JSON, or lacks iRet or sMsg, falls into the catch block.
							int iRet = object.getInt("iRet");
							String sMsg = object.getString("sMsg");
							if (iRet != 200) {
								ToastUtils.showToast(iRet+":"+sMsg);

							} else {
								ToastUtils.showToast("修改密码成功");
								// Clearing pwd forces a manual login next time, since the stored
								// password no longer matches the server's.
								SpUtils.putString(UpdataPasswordActivity.this, "pwd", "");
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtils.showToast("修改密码失败~");

						}

					}
				});
	}

	/**
	 * Cannot be dismissed by back or by tapping outside; the OK button's empty listener just lets
	 * the default dismissal close it.
	 */
	protected void showPasswordTip(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("密码提示");
		builder.setCancelable(false);
		builder.setMessage(msg);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_pwd_arrow:
			finish();
			break;
		case R.id.update_commit:
			// When ClickUtils reports a fast click, the tap is ignored, so a quick second tap
			// sends no second request.
			if(ClickUtils.isFastClick()){
				return;
			}
			// Input is trimmed, so a field containing only spaces counts as empty in
			// updatePassword.
			String oldPassword = oldPwdEdit.getText().toString().trim();
			String password = newPwdEdit.getText().toString().trim();
			String confirmpwd = confirmPwdEdit.getText().toString().trim();
			updatePassword(oldPassword, password, confirmpwd);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_pwd);
		StatusBarHelper.setColorDefault(this,getResources().getColor(R.color.white));
		StatusBarHelper.setLightMode(this);
		// initViews must run first because initListeners attaches listeners to the buttons it
		// finds.
		initViews();
		initListeners();
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home item closes the screen, and the event is still passed to the superclass.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

}
