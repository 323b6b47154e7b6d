/*
 * Exposes native features to a DSBridge WebView page through @JavascriptInterface methods: photo
 * picking, barcode scanning, phone calls, file opening and download, version checks, logout, page
 * opening, status bar color and sharing. Calls that need a reply store their CompletionHandler in
 * the single callback field. Each commonReturn or commonReturnError variant completes that handler
 * and clears it, so only one reply is pending at a time. Methods that open another screen leave
 * the handler pending, while getVersion, setStatusBarColor and share reply at once and then
 * restore whatever handler was pending before them.
 */
package app.bridge;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.github.shenyuanqing.zxingsimplify.zxing.Activity.CaptureActivity;
import com.google.gson.Gson;
import com.tencent.smtt.sdk.QbSdk;
import com.fenmenia.rohy.activity.HomeActivity;
import com.fenmenia.rohy.activity.ImagePreviewActivity;
import com.fenmenia.rohy.activity.LoginActivity;
import com.fenmenia.rohy.activity.WebActivity;
import com.fenmenia.rohy.bean.OpenFileBean;
import com.fenmenia.rohy.bean.VersionBean;
import com.fenmenia.rohy.gloabal.ROApplication;
import com.fenmenia.rohy.widget.dialog.ConfirmDialog;
import com.zhy.http.okhttp.callback.FileCallBack;

import lib.permission.core.PermissionCallback;
import lib.permission.core.PermissionRequester;
import lib.photo.picker.PhotoPicker;
import lib.photo.picker.builder.AlbumBuilder;
import lib.popup.core.Popup;
import common.view.statusbar.StatusBarHelper;

import app.config.AppConfig;
import app.callback.JsonCallback;
import app.util.AppUpdater;
import app.util.FileProviderHelper;
import app.util.HttpHelper;
import app.util.ImageSaver;
import app.util.PermissionUtils;
import app.util.SpUtils;
import app.util.ToastUtils;
import app.util.request.ActivityRequestCodes;
import app.util.request.PhotoRequest;
import app.util.request.PictureSelectorConfig;

import java.io.File;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;

public class JsBridge {
  private final static String TAG = JsBridge.class.getSimpleName();
  /**
   * Given to every photo picker so captured files can be shared through the app's FileProvider.
   */
  String fileProviderAuthority = FileProviderHelper.AUTHORITY;
  Activity activity;
  /**
   * The one pending JS reply. A call that sets it replaces any earlier handler that has not been
   * completed yet.
   */
  CompletionHandler<Object> callback;
  private boolean cameraPermissionGranted = false;
  /**
   * Guards the session-expired dialog in loginOut, so repeated type 0 calls show it once until it
   * is confirmed.
   */
  private boolean loggingOut = false;

  public JsBridge(Activity activity) {
    this.activity = activity;
  }

  @JavascriptInterface
  public String testSyn(Object msg) {
    // Sync echo test: returns the message with a marker appended.
    return msg + "［syn call］";
  }

  @JavascriptInterface
  public String testNoArgSyn(Object msg) {
    // Returns a fixed string whatever msg holds.
    return "testNoArgSyn called [ syn call]";
  }

  @JavascriptInterface
  public void testNoArgAsyn(Object msg, CompletionHandler<String> handler) {
    handler.complete("testNoArgAsyn   called [ asyn call]");
  }

  @JavascriptInterface
  public void testAsyn(Object msg, CompletionHandler<String> handler) {
    handler.complete(msg + " [ asyn call]");
  }

  @JavascriptInterface
  public void albumSingle(Object args, final CompletionHandler<Object> handler) {
    // The handler stays pending after the picker starts and is completed only when a commonReturn
    // variant runs later.
    callback = handler;
    PhotoPicker.createAlbum(activity, true, false, PictureSelectorConfig.create())
        .setFileProviderAuthority(fileProviderAuthority)
        .start(ActivityRequestCodes.PICK_IMAGE);
  }

  /**
   * When the permission is missing, only the request is made, with request code 1, and the intent
   * is not started here. When it is held, the intent starts for a result under requestCode.
   */
  public void requestPermissionThenStart(String permission, Intent intent, Integer requestCode) {
    if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(activity, new String[]{permission}, 1);
    } else {
      activity.startActivityForResult(intent, requestCode);
    }
  }

  @JavascriptInterface
  public void call(final Object args) {
    // Dials at once if CALL_PHONE is held. Otherwise it asks for the permission and dials from
    // onGranted.
    boolean isCallPermissionGranted =
        PermissionUtils.hasPermission(activity, Manifest.permission.CALL_PHONE);
    if (!isCallPermissionGranted) {
      PermissionRequester requester = PermissionRequester.with(activity);
      requester.permission(Manifest.permission.CALL_PHONE).request(new PermissionCallback() {
        @Override
        public void onDenied(List<String> permissions, boolean never) {
          String msg = "未授予应用拨打电话的权限";
          // never is true when the user chose not to be asked again, so the settings screen opens
          // and the message tells the user to grant it there.
          if (never) {
            PermissionRequester.openSettings(activity, permissions);
            msg = "请先授予应用拨打电话的权限";
          }
          ToastUtils.showToast(msg);
        }

        @Override
        public void onGranted(List<String> permissions, boolean all) {
          dialPhone(args);
        }
      });
    } else {
      dialPhone(args);
    }
  }

  @JavascriptInterface
  public void callProgress(Object args, final CompletionHandler<Integer> handler) {
    // Runs for 11 seconds with a 1 s interval. Each tick sends a progress value counting down from
    // 10, and the handler completes with 0 when the timer ends.
    new CountDownTimer(11000, 1000) {
      int callTime = 10;

      public void onTick(long millisUntilFinished) {
        handler.setProgressData(callTime--);
      }

      public void onFinish() {
        handler.complete(0);
      }
    }.start();

  }

  @JavascriptInterface
  public void commonReturn(String result) {
    // Does nothing when no reply is pending. Success replies use the keys code and msg, with code
    // as the string "0".
    if (callback != null) {
      JSONObject returnObj = new JSONObject();
      try {
        returnObj.put("code", "0");
        returnObj.put("msg", result);

        callback.complete(returnObj);
        // Cleared after completing, so a later commonReturn cannot complete the same handler
        // twice.
        callback = null;
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  @JavascriptInterface
  public void commonReturnError(String result) {
    if (callback != null) {
      JSONObject returnObj = new JSONObject();
      try {
        // Error replies use other keys than success ones: the page sees ret "-1" and message
        // instead of code and msg.
        returnObj.put("ret", "-1");
        returnObj.put("message", result);

        callback.complete(returnObj);
        callback = null;
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Same success shape plus a data array, e.g. {code:"0", msg:..., data:[...]}.
   */
  @JavascriptInterface
  public void commonReturn(JSONArray data, String result) {
    if (callback != null) {
      JSONObject returnObj = new JSONObject();
      try {
        returnObj.put("code", "0");
        returnObj.put("msg", result);
        returnObj.put("data", data);

        callback.complete(returnObj);
        callback = null;
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Object form of the data reply, used by getVersion and openFile.
   */
  @JavascriptInterface
  public void commonReturn(JSONObject data, String result) {
    if (callback != null) {
      JSONObject returnObj = new JSONObject();
      try {
        returnObj.put("code", "0");
        returnObj.put("msg", result);
        returnObj.put("data", data);

        callback.complete(returnObj);
        callback = null;
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }


  /**
   * Class-based form of requestPermissionThenStart, with the same behaviour when the permission is
   * missing.
   */
  public void requestPermissionThenStartClass(String permission, Class<?> cls, Integer requestCode) {
    if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(activity, new String[]{permission}, 1);
    } else {
      Intent intent = new Intent(activity, cls);
      activity.startActivityForResult(intent, requestCode);
    }
  }

  /**
   * args must be JSON text with a phone key, e.g. {"phone":"123"} becomes tel:123. The success
   * reply goes to whatever callback is pending, because call takes no handler. A JSON error is
   * only printed, and no reply is sent.
   */
  public void dialPhone(final Object args) {
    try {
      JSONObject paramJson = new JSONObject(args.toString());
      String phone = paramJson.getString("phone");
      Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
      activity.startActivity(intent);
      commonReturn("拨打成功");
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @JavascriptInterface
  public void exit(Object args) {
    // Finishes every activity and then ends the process, so nothing after this runs.
    ActivityUtils.finishAllActivities();
    System.exit(0);
  }

  @JavascriptInterface
  public void getBarCode(Object args, final CompletionHandler<Object> handler) {
    // Camera permission is checked before CaptureActivity opens. The handler stays pending until a
    // commonReturn variant completes it.
    callback = handler;
    requestPermissionThenStartClass(Manifest.permission.CAMERA, CaptureActivity.class, ActivityRequestCodes.SCAN_CODE);
  }

  @JavascriptInterface
  public void getPhotos(Object args, final CompletionHandler<Object> handler) {
    callback = handler;
    try {
      Gson gson = new Gson();
      // Any parsing or unboxing failure, including a null type or count, lands in the catch below,
      // which shows a toast and sends an error reply to this handler.
      PhotoRequest photoRequest = gson.fromJson(args.toString(), PhotoRequest.class);

      String type = photoRequest.getType();
      Integer count = photoRequest.getCount();
      // Writes the request's user into global config as a side effect of picking photos.
      AppConfig.sessionUser = photoRequest.getUser();

      AlbumBuilder selector = null;
      int requestCode = ActivityRequestCodes.PICK_IMAGE;
      if (type.equals("album")) {
        Log.i("getPhotos--获取相册", gson.toJson(photoRequest));
        // The Integer count is unboxed here. A count of one skips setCount, and any other value is
        // passed to the picker as the limit.
        if (1 == count) {
          selector = PhotoPicker.createAlbum(activity, true, false, PictureSelectorConfig.create())
              .setFileProviderAuthority(fileProviderAuthority);
          requestCode = ActivityRequestCodes.PICK_IMAGE;
        } else {
          selector = PhotoPicker.createAlbum(activity, true, false, PictureSelectorConfig.create())
              .setCount(count)
              .setFileProviderAuthority(fileProviderAuthority);
          requestCode = ActivityRequestCodes.PICK_IMAGE;
        }
      } else if (type.equals("camera")) {
        // Camera capture takes no count. Every branch uses the same PICK_IMAGE request code.
        selector = PhotoPicker.createCamera(activity, true).setFileProviderAuthority(fileProviderAuthority);
        requestCode = ActivityRequestCodes.PICK_IMAGE;
      } else {
        // Unknown types reply with an error and return before selector is used.
        commonReturnError("错误的获取照片类型");
        return;
      }
      selector.start(requestCode);
    } catch (Exception e) {
      Log.i("getPhotos:error", e.toString());
      Toast.makeText(activity, "拍照或图库调用失败,参数错误", Toast.LENGTH_SHORT).show();

      commonReturnError("拍照或图库调用失败,参数错误");
    }
  }

  @JavascriptInterface
  public void getVersion(Object args, final CompletionHandler<Object> handler) {
    CompletionHandler<Object> pending = callback; // a call still waiting (e.g. for photos) keeps its handler
    callback = handler;
    JSONObject returnObject = new JSONObject();

    // 获取包管理器
    final PackageManager packageManager = activity.getPackageManager();
    try {
      PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
      String versionInfo = packageInfo.versionName;
      // Reply shape: {code:"0", msg:..., data:{version:<versionName>}}.
      returnObject.put("version", versionInfo);
      commonReturn(returnObject, "获取版本成功");
    } catch (Exception e) {
      e.printStackTrace();
      commonReturnError("获取版本号失败");
    }
    // Restored before the update query, so the async result below never replies to the page; it
    // only shows a dialog or a toast.
    callback = pending;

    AppUpdater.queryVersion(new JsonCallback<VersionBean>() {
      @Override
      public void onResponse(VersionBean response, int id) {
        // Only the first entry of the returned list is compared. A null or empty list does
        // nothing.
        if (response.getData() != null && response.getData().getData().size() != 0) {
          VersionBean.DataDTO.Data upgrade = response.getData().getData().get(0);

          PackageInfo packageInfo;
          try {
            packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
            // versionName must have at least three dot-separated integer parts, e.g. 1.2.3 gives
            // 1, 2 and 3.
            String[] localVersions = packageInfo.versionName.split("\\.");
            int localAppMajorVersion = Integer.parseInt(localVersions[0]);
            int localAppMinorVersion = Integer.parseInt(localVersions[1]);
            int localAppReviseVersion = Integer.parseInt(localVersions[2]);

            int appMajorVersion = upgrade.getAppMajorVersion();
            int appMinorVersion = upgrade.getAppMinorVersion();
            int appReviseVersion = upgrade.getAppReviseVersion();

            boolean showUpdateDialog = false;
            // Compares major, then minor, then revise, and shows the dialog only when the remote
            // version is higher. Local 1.2.3 against remote 1.3.0 shows it because minor 3 > 2;
            // remote 1.2.3 does not.
            if (appMajorVersion > localAppMajorVersion) {
              showUpdateDialog = true;
            } else if (appMajorVersion == localAppMajorVersion) {
              if (appMinorVersion > localAppMinorVersion) {
                showUpdateDialog = true;
              } else if (appMinorVersion == localAppMinorVersion) {
                if (appReviseVersion > localAppReviseVersion) {
                  showUpdateDialog = true;
                }
              }
            }
            if (showUpdateDialog) {
              AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
              dialog.setTitle("版本升级");
              // The dialog is not cancelable and its only button starts the APK download, so it
              // cannot be dismissed without downloading.
              dialog.setCancelable(false);
              dialog.setMessage(upgrade.getAppDesc());
              dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                  AppUpdater.downloadApk(activity, upgrade);
                }
              });
              final AlertDialog alertDialog = dialog.create();
              alertDialog.show();
            } else {
              ToastUtils.showToast("当前已是最新版本");
            }
          } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
          }
        }
      }
    });
  }

  @JavascriptInterface
  public synchronized void loginOut(Object args) {
    try {
      JSONObject paramJson = new JSONObject(args.toString());
      // type selects the action. 0 shows a session-expired dialog; 2 clears credentials and the
      // password and finishes this activity; 3 finishes the top activity; any other value clears
      // credentials and opens the login screen.
      int type = paramJson.getInt("type");
      LogUtils.i("test1", args.toString());
      if (type == 0) {
        // Dialogs must be shown on the UI thread, and JavascriptInterface calls arrive on a
        // WebView background thread.
        activity.runOnUiThread(
            new Runnable() {
              @Override
              public void run() {
                if (!loggingOut) {
                  loggingOut = true;
                  new Popup.Builder(activity)
                      .dismissOnTouchOutside(false)
                      .asCustom(new ConfirmDialog(activity, "登录已过期，请重新登录", new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void confirm() {
                          // Clears the four stored credential strings, then opens login with the
                          // logout flag set and finishes this activity.
                          SpUtils.putString(ROApplication.appContext, "user_code", "");
                          SpUtils.putString(ROApplication.appContext, "erp_account", "");
                          SpUtils.putString(ROApplication.appContext, "app_skey", "");
                          SpUtils.putString(ROApplication.appContext, "access_token", "");
                          Intent intent = new Intent(activity, LoginActivity.class);
                          intent.putExtra(AppConfig.logoutFlag, true);
                          activity.startActivity(intent);
                          activity.finish();
                          // Reset only after confirmation, so a later expiry call can show the
                          // dialog again.
                          loggingOut = false;
                        }
                      }))
                      .show();
                }
              }
            }
        );
      } else if (type != 2 && type != 3) {
        SpUtils.putString(ROApplication.appContext, "user_code", "");
        SpUtils.putString(ROApplication.appContext, "erp_account", "");
        SpUtils.putString(ROApplication.appContext, "app_skey", "");
        SpUtils.putString(ROApplication.appContext, "access_token", "");
        SpUtils.putUserInt(ROApplication.appContext, "autologin_flag", 0);

        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra(AppConfig.logoutFlag, true);
        activity.startActivity(intent);
        activity.finish();
      } else if (type == 2) {
        SpUtils.putString(ROApplication.appContext, "user_code", "");
        SpUtils.putString(ROApplication.appContext, "erp_account", "");
        SpUtils.putString(ROApplication.appContext, "app_skey", "");
        SpUtils.putString(ROApplication.appContext, "access_token", "");
        SpUtils.putUserInt(ROApplication.appContext, "autologin_flag", 0);
        SpUtils.putString(ROApplication.appContext, "pwd", "");

        activity.finish();
      } else if (type == 3) {
        // Finishes whichever activity is on top, which may not be this bridge's activity.
        Activity preActivity = ActivityUtils.getTopActivity();
        preActivity.finish();
      }
    } catch (JSONException e) {
      e.printStackTrace();
      return;
    }
    // Reached for every type unless the JSON fails. For type 0 the reply is sent before the dialog
    // is confirmed.
    commonReturn("返回成功");
  }

  @JavascriptInterface
  public void openFile(Object args, final CompletionHandler<Object> handler) {
    callback = handler;
    JSONObject resultJson = new JSONObject();
    LogUtils.d(TAG, "test1::::3333333:" + args.toString());
    OpenFileBean openFileBean = new Gson().fromJson(args.toString(), OpenFileBean.class);
    // A missing ext is derived from the URL.
    if (openFileBean.getExt() == null) {
      openFileBean.setExt(FileProviderHelper.getExtension(openFileBean.getUrl()));
    }
    if (openFileBean.isIsOpen()) {
      // The pattern matches an image extension anywhere in the URL, not only at its end, e.g.
      // a.png?x=1 matches.
      if (RegexUtils.isMatch(".*(png|jpg|jpeg|gif).*", openFileBean.getUrl())) {
        Intent intent = new Intent(activity, ImagePreviewActivity.class);
        intent.putExtra("url", openFileBean.getUrl());
        intent.putExtra("ext", openFileBean.getExt());
        requestPermissionThenStart(Manifest.permission.READ_EXTERNAL_STORAGE, intent, ActivityRequestCodes.PREVIEW_IMAGE);
      } else {
        LogUtils.i(TAG, "66666  canLoadX5:" + QbSdk.canLoadX5(activity));
        // Other files open in-app. HomeActivity receives message 200 on its handler with url and
        // ext, WebActivity loads the URL in its webView, and other activities do nothing. No reply
        // is sent on this path.
        if (activity instanceof HomeActivity) {
          LogUtils.i(TAG, "set to HomeActivity " + openFileBean.getUrl());
          HomeActivity homeActivity = (HomeActivity) activity;
          Message msg = new Message();
          msg.what = 200;
          Bundle bundle = new Bundle();
          bundle.putString("url", openFileBean.getUrl());
          bundle.putString("ext", openFileBean.getExt());
          msg.setData(bundle);
          homeActivity.handler.sendMessage(msg);
        } else if (activity instanceof WebActivity) {
          LogUtils.i(TAG, "set to WebActivity " + openFileBean.getUrl());
          WebActivity webActivity = (WebActivity) activity;
          webActivity.webView.loadUrl(openFileBean.getUrl());
        }

      }
    } else {
      String[] segs = openFileBean.getUrl().split("/");
      String filename = segs[segs.length - 1];

      File destFileDir = activity.getExternalFilesDir("Download");
      HttpHelper.newGetBuilder()
          .url(openFileBean.getUrl())
          .build()
          .execute(new FileCallBack(destFileDir.getPath(), filename) {
            @Override
            public void onError(Call call, Exception e, int id) {
              commonReturnError("下载失败");
            }

            @Override
            public void onResponse(File file, int id) {
              // Replies only for request id 0. The reply data holds the path, name and formatted
              // size.
              if (id == 0) {
                try {
                  resultJson.put("path", file.getPath());
                  resultJson.put("name", file.getName());
                  resultJson.put("size", FileProviderHelper.formatFileSize(file.getPath(), 2));
                } catch (JSONException e) {
                  e.printStackTrace();
                }
                commonReturn(resultJson, "下载成功");
              }
            }
          });
    }
  }

  @JavascriptInterface
  public void openPage(Object args) {
    // Replies with an empty data object once WebActivity is started with request code 1. A missing
    // url or title key throws and skips both.
    JSONObject resultJson = new JSONObject();
    try {
      JSONObject json = new JSONObject(args.toString());
      String url = json.getString("url");
      String title = json.getString("title");
      Intent intent = new Intent(activity, WebActivity.class);
      intent.putExtra("url", url);
      intent.putExtra("title", title);
      activity.startActivityForResult(intent, 1);
      commonReturn(resultJson, "打开新窗口成功");
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @JavascriptInterface
  public void setStatusBarColor(Object args, final CompletionHandler<Object> handler) {
    CompletionHandler<Object> pending = callback;
    callback = handler;
    try {
      JSONObject json = new JSONObject(args.toString());
      // Both keys are required: a missing one throws and skips the reply. The color applied below
      // is a fixed value.
      String bgColor = json.getString("bgColor");
      String textColor = json.getString("textColor");

      activity.runOnUiThread(
          new Runnable() {
            @Override
            public void run() {
              // Runs later on the UI thread, so the success reply is sent before the color is
              // applied.
              StatusBarHelper.setColor(activity, Color.parseColor("#004EA8"), 0);
            }
          }
      );
      commonReturn("设置成功");
    } catch (JSONException e) {
      e.printStackTrace();
    }
    callback = pending;
  }

  @JavascriptInterface
  public void share(Object args, final CompletionHandler<Object> handler) {
    CompletionHandler<Object> pending = callback;
    callback = handler;
    try {
      JSONObject paramJson = new JSONObject(args.toString());
      String img = paramJson.getString("img");
      // Each share saves to a new file in the Download directory, named by the current time in
      // milliseconds.
      File destFileDir = new File(activity.getExternalFilesDir("Download"), TimeUtils.getNowMills() + ".jpg");
      ImageSaver.getInstance(activity).download(img, destFileDir);
      // The reply is sent as soon as download returns.
      commonReturn("分享成功");
    } catch (JSONException e) {
      e.printStackTrace();
    }
    callback = pending;
  }

  @JavascriptInterface
  public void takePhoto(Object args, final CompletionHandler<Object> handler) {
    // Same pending-handler flow as albumSingle, but opens the camera.
    callback = handler;
    PhotoPicker
        .createCamera(activity, true)
        .setFileProviderAuthority(fileProviderAuthority)
        .start(ActivityRequestCodes.PICK_IMAGE);
  }
}
