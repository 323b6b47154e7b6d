package com.fenmenia.rohy.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.orhanobut.logger.Logger;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.fenmenia.rohy.R;
import com.fenmenia.rohy.bean.VideoInfo;
import com.fenmenia.rohy.gloabal.AppConstants;
import com.fenmenia.rohy.gloabal.ROApplication;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import lib.permission.core.PermissionCallback;
import lib.permission.core.PermissionRequester;

import app.config.AppConfig;
import app.bridge.BridgeTestHandler;
import app.bridge.JsBridge;
import app.util.AppUpdater;
import app.util.ClickUtils;
import app.util.DeviceUtils;
import app.util.FileProviderHelper;
import app.util.FileUtils;
import app.util.HttpHelper;
import app.util.PermissionUtils;
import app.util.SpUtils;
import app.util.ToastUtils;
import app.util.request.ActivityRequestCodes;
import app.ui.support.ActivityHelper;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.DWebView;

/**
 * A plain Activity that is also the click listener for the back, home and retry views, which
 * findViews registers against it.
 */
public class HomeActivity extends Activity implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Log tag shared by every log call in this activity and its inner classes.
     */
    private final String tag = "HomeActivity";
    /**
     * Built on first use in showLoading and reused after that; onPageFinished dismisses it once,
     * on the first finished page.
     */
    private Dialog loadingDialog;
    /**
     * The fullscreen video view handed over by onShowCustomView. It stays non-null while
     * fullscreen is active, and onShowCustomView refuses a second view while it is set.
     */
    private View customView;
    /**
     * Receives customView during fullscreen playback and is hidden again by onHideCustomView.
     */
    private FrameLayout videoContainer;

    /**
     * Parent of the WebView, which initWebView adds in code; hidden while a fullscreen video is
     * shown.
     */
    private FrameLayout homeContainer;//主页面容器
    private WebSettings webSettings;//网页设置
    RelativeLayout titleBar;
    /**
     * Created in onCreate rather than inflated from the layout, and set to null by onDestroy after
     * destroy().
     */
    public DWebView webView;//网页
    private TextView titleView;
    private TextView mainText;//主页面txt
    private TextView retryButton;//重试
    private ImageButton backButton;//返回上一页
    private ImageButton homeButton;//返回首页
    private ProgressBar progressBar;//进度条
    private ProgressDialog progressDialog;//进度条
    /**
     * Set to this in onCreate; openLocalFile and showattach use it to build file URIs and check
     * permissions.
     */
    private Context context;//当前主页面上下文
    /**
     * Callback from the legacy openFileChooser path; onActivityResult hands it the picked URI and
     * then clears it so it answers only once.
     */
    private ValueCallback fileCallback;//回调文件
    /**
     * Set by onPageFinished from the finished URL; onKeyDown finishes the activity instead of
     * stepping back when this is true.
     */
    private boolean onHomePage = false;//标记当前是否位于首页
    /**
     * Reset to false after every finished page; onKeyDown finishes the activity after a back step
     * when it is true.
     */
    private boolean exitOnBack = false;//是否需要退出页面
    private String appKey;
    /**
     * Makes onPageFinished dismiss the loading dialog only for the first page that finishes, not
     * for later navigations.
     */
    private boolean firstLoad = true;
    /**
     * A value of 1 makes the back and home buttons finish the activity and keeps the home button
     * hidden on inner pages.
     */
    private int pageMode = 0;
    private int pageType = 0;
    /**
     * Last URL reported by onPageFinished; only read for logging in onPause and onResume.
     */
    private String loadingUrl = "";
    /**
     * When non-empty, onClick and onKeyDown load this URL instead of using WebView history;
     * shouldOverrideUrlLoading empties it on every intercepted navigation.
     */
    private String backUrl = "";
    /**
     * Counts finished upload callbacks, successes and errors alike, for the current photo batch;
     * reset to 0 when each PICK_IMAGE result arrives.
     */
    private int uploadCount;
    /**
     * Access token read from shared preferences in initWebView and refreshed in onResume; sent as
     * a header on API calls and as a query parameter on the home URL.
     */
    private String token;
    private Timer timer = new Timer();
    /**
     * Rebuilt from scratch on each showvideo call and passed whole to the player activity.
     */
    private List<VideoInfo> videoList = new ArrayList<>();
    /**
     * Set once in onCreate; every download writes here, and isInsideDownloadDir checks requested
     * file names against it.
     */
    private String downloadDir = "";

    /**
     * Registered as the default dsbridge object in configureWebSettings. onActivityResult returns
     * scan and photo results through it, which works because onCreate creates it before any result
     * can arrive.
     */
    private JsBridge nativeWebBridge;

    /**
     * Built during field initialization on the main thread, so posted messages are handled there.
     * Codes: 100 toasts and logs obj, 200 starts a permission-checked download, 300 only logs, 1
     * and 6 show failure toasts; any other code is ignored.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    ToastUtils.showToast(msg.obj.toString());
                    Log.e(tag, msg.obj.toString());
                    break;
                case 200:
                    // Code 200 carries its data in the message bundle, not in obj; the sender must
                    // put both url and ext there.
                    String url = msg.getData().getString("url");
                    String ext = msg.getData().getString("ext");
                    downloadWithPermission(url, ext);
                    break;
                case 300:
                    Log.e(tag, "RoPermissionUtils.setInstallPermission");
                    break;
                case 1:
                    Toast.makeText(HomeActivity.this, "下载失败,请检查您的网络", Toast.LENGTH_LONG).show();
                    break;
                case 6:
                    Toast.makeText(HomeActivity.this, "分享失败,请检查您的网络", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
    /**
     * Pattern gives a fourteen-digit local timestamp used as the base name in downloadResource.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());

    /**
     * Removes every cookie held by the WebView cookie store; onDestroy calls it, so the next
     * launch starts without the previous session's cookies.
     */
    public static void clearCookies(Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    /**
     * The dialog is inflated only on the first call; later calls just replace the message text and
     * show the same instance again.
     */
    private void showLoading(String msg) {
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this, R.style.progress_dialog);
            loadingDialog.setContentView(R.layout.dialog_progress_loading);
            // A transparent window background lets only the layout's own content show around the
            // message.
            loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        TextView loadingText = loadingDialog.findViewById(R.id.id_tv_loadingmsg);
        loadingText.setText(msg);
        loadingDialog.show();
    }

    /**
     * Must run after findViews, because it adds the WebView to homeContainer and relies on
     * loadingDialog already existing for the first-load dismissal.
     */
    private void initWebView() {
        token = SpUtils.getString(ROApplication.appContext, "access_token", "");
        // The WebView built in onCreate has no parent yet, so it is attached here rather than
        // declared in the layout.
        homeContainer.addView(webView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging follows the FLAG_DEBUGGABLE bit of the installed app, so only
            // debuggable builds expose the WebView to a debugger.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        // Settings and JavaScript interfaces are applied before the first loadUrl, so the home
        // page has the bridges from its first script.
        configureWebSettings();
        // The home page receives the stored token as a query parameter; onResume reloads this URL
        // when the stored token changes.
        webView.loadUrl("https://portal.example/home.html?token=" + token); // 首页
        Log.d("test1", "https://portal.example/home.html");
        webView.setWebViewClient(new WebViewClient() {//网页加载情况
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(tag, " " + url);

                loadingUrl = url;
                // A prefix test, so the home URL still matches with its token or app_skey query
                // string attached.
                if (url.startsWith("https://portal.example/home.html")) {
                    backButton.setVisibility(View.GONE);
                    homeButton.setVisibility(View.GONE);
                    titleView.setText("首页");
                    onHomePage = true;
                } else {
                    backButton.setVisibility(View.VISIBLE);
                    // In pageMode 1 the home button stays hidden on inner pages because the home
                    // action would finish the activity.
                    if (pageMode == 1) {
                        homeButton.setVisibility(View.GONE);
                    } else {
                        homeButton.setVisibility(View.VISIBLE);
                    }
                    onHomePage = false;
                }
                exitOnBack = false;
                // Runs only once; later page loads leave the dialog alone.
                if (firstLoad) {
                    firstLoad = false;
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap icon) {
                super.onPageStarted(webView, url, icon);
                Log.d(tag, "开始加载的url " + url);
                if (url.contains("https://portal.example/")
                        || url.contains("portal2.example")
                        || url.contains("portal.example:8880")
                        || url.contains("meet.example")
                        || url.contains("meet2.example")
                ) {
                    titleBar.setVisibility(View.GONE);
                } else {
                    titleBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.e(tag, "html receive an error!");
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                //证书错误时取消加载
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                backUrl = "";//将url_back置空
                Log.d(tag, "onPageStarted url_back set to null");
                //处理中间页
                Log.d(tag, "shouldOverrideUrlLoading: " + url);
                //点击中间界面
                if ((url.startsWith("http:") || url.startsWith("https:") || url.startsWith("tel:"))) {
                    Log.e(tag, "url startwith :http/https/tel");
                    return handleUrl(url);
                }
                return false;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {//加载进度
            @Override
            public void onCloseWindow(WebView webView) {
                Log.d(tag, "关闭窗口了");
                super.onCloseWindow(webView);
            }

            @Override
            public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message message) {
                Log.d(tag, "打开新窗口了" + message.obj.toString());
                return super.onCreateWindow(webView, isDialog, isUserGesture, message);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
                // The prompt cannot be dismissed, so one of the two buttons must answer the
                // callback.
                new AlertDialog.Builder(HomeActivity.this).setMessage(origin + " 请求获取您的位置").setCancelable(false)
                        .setPositiveButton("允许", (dialog, which) -> callback.invoke(origin, true, false))
                        .setNegativeButton("拒绝", (dialog, which) -> callback.invoke(origin, false, false)).show();
            }

            @Override
            public void openFileChooser(ValueCallback uploadMsg, String acceptType, String capture) {
                fileCallback = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), WebActivity.FILE_CHOOSER_REQUEST_CODE_LEGACY_ON_ROOT);

            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    HomeActivity.this.filePathCallback = filePathCallback;
                    try {
                        Intent intent = fileChooserParams.createIntent();
                        startActivityForResult(intent, WebActivity.FILE_CHOOSER_REQUEST_CODE_ON_ROOT);
                    } catch (Exception e) {
                        // If the chooser intent cannot be built or started, the page gets null at
                        // once and the field is cleared, so the file input is not left waiting.
                        filePathCallback.onReceiveValue(null);
                        HomeActivity.this.filePathCallback = null;
                        return true;
                    }
                }
                return true;
            }


            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                builder.setTitle("温馨提示");
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                result.confirm();
                            }
                        });
                // The dialog cannot be cancelled, so the OK button is the only way to close it and
                // result.confirm is reached.
                builder.setCancelable(false);
                builder.create().show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                builder.setTitle("警告");
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                result.confirm();
                            }
                        });
                builder.setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                result.cancel();
                            }
                        });
                builder.create().show();
                return true;
            }

            private int originalOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            // Kept so onHideCustomView can tell the player that fullscreen has ended.
            private IX5WebChromeClient.CustomViewCallback customViewCallback;

            @SuppressLint("WrongConstant")
            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
                // if a view already exists then immediately terminate the new one
                if (customView != null) {
                    // A second fullscreen request while one is active is closed at once through
                    // its own callback.
                    callback.onCustomViewHidden();
                    return;
                }
                customView = view;
                customViewCallback = callback;
                originalOrientation = getRequestedOrientation();
                // The page container is hidden so only the video is visible; bringToFront keeps
                // videoContainer above any sibling.
                homeContainer.setVisibility(View.GONE);
                // set the content and show the custom view
                videoContainer.addView(customView);
                videoContainer.setVisibility(View.VISIBLE);
                videoContainer.bringToFront();
                titleBar.setVisibility(View.GONE);

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                HomeActivity.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            @Override
            public void onHideCustomView() {
                homeContainer.setVisibility(View.VISIBLE);
                if (customView == null) {
                    return;
                }
                videoContainer.removeView(customView);
                customView = null;
                videoContainer.setVisibility(View.GONE);
                try {
                    // Exceptions from the player callback are swallowed so the orientation, title
                    // bar and window flags are restored regardless.
                    customViewCallback.onCustomViewHidden();
                } catch (Exception e) {
                }
                // show the content view
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                titleBar.setVisibility(View.VISIBLE);
                WindowManager.LayoutParams params = getWindow().getAttributes();
                // Masks out only the FULLSCREEN bit and keeps every other window flag as it was.
                params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                HomeActivity.this.getWindow().setAttributes(params);
                HomeActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                if (title.contains("商城接口返回")) {
                    titleView.setText("无权限");
                } else if (title.contains("找不到网页")) {
                    titleView.setText("首页");
                } else {
                    titleView.setText(title);
                }
            }
        });
        // File downloads the page triggers itself go through ROWebViewDownloadListener, separate
        // from the intercepted attachment URLs in handleUrl.
        webView.setDownloadListener(new ROWebViewDownloadListener());
        // Polling and the login report start only after the clients are installed; both use the
        // token read at the top of this method.
        startPolling();
        uploadLoginInfo();
    }

    /**
     * Runs checkTodoCount on the timer thread immediately and then every 60000 ms, one minute,
     * until onDestroy cancels the timer.
     */
    private void startPolling() {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // 轮询待办数量
                checkTodoCount();
            }
        }, 0, 60000); // 第一个参数为延迟，第二个参数为周期，单位都是毫秒
    }

    /**
     * Called from onCreate before initWebView, which uses these views; it also opens the loading
     * dialog that the first finished page dismisses.
     */
    private void findViews() {
        homeContainer = findViewById(R.id.fl_home);
        mainText = findViewById(R.id.tv_main_activity);
        retryButton = findViewById(R.id.tv_flv_retry);
        backButton = findViewById(R.id.ib_home_arrow);
        homeButton = findViewById(R.id.ib_home_btn);
        titleView = findViewById(R.id.tv_home_title);
        progressBar = findViewById(R.id.progressBar1);
        backButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        videoContainer = findViewById(R.id.fl_video);
        titleBar = findViewById(R.id.rl_home_title);
        showLoading("加载中");
    }

    /**
     * 拦截url链接
     */
    private boolean handleUrl(String url) {
        // Matching uses the lower-cased copy, but the original url is what gets opened or dialed,
        // so the case of path and query is kept.
        String url_low = url.toLowerCase();
        // Only URLs whose path contains this download marker are intercepted as attachments; any
        // other http or https URL returns false and loads normally.
        if (url_low.contains("/ncapprove/download/file/")) {
            LogUtils.i("test1", "拦截" + url_low);
            String ext = "";
            // Longer extensions are tested before their prefixes: for a.docx, contains(".doc")
            // would also be true, so docx must come first; xlsx, pptx and tiff follow the same
            // rule. The first match anywhere in the URL wins, so a.pdf?x=b.png gives pdf.
            if (url_low.contains(".docx")) {
                ext = "docx";
            } else if (url_low.contains(".doc")) {
                ext = "doc";
            } else if (url_low.contains(".xlsx")) {
                ext = "xlsx";
            } else if (url_low.contains(".xls")) {
                ext = "xls";
            } else if (url_low.contains(".pptx")) {
                ext = "pptx";
            } else if (url_low.contains(".ppt")) {
                ext = "ppt";
            } else if (url_low.contains(".pdf")) {
                ext = "pdf";
            } else if (url_low.contains(".jpg")) {
                ext = "jpg";
            } else if (url_low.contains(".jpeg")) {
                ext = "jpeg";
            } else if (url_low.contains(".bmp")) {
                ext = "bmp";
            } else if (url_low.contains(".tiff")) {
                ext = "tiff";
            } else if (url_low.contains(".tif")) {
                ext = "tif";
            } else if (url_low.contains(".png")) {
                ext = "png";
            }
            // The WebView is told the URL is handled, so it does not navigate; with no listed
            // extension matched, ext stays empty.
            openAttachment(url, ext, null);
            return true;
        } else if (url.startsWith("tel:")) {
            // Strips the scheme, so tel:123 passes 123 to dialPhone, which builds a new tel: URI
            // from it.
            dialPhone(url.substring("tel:".length()));
            return true;
        } else {
            return false;
        }
    }

    /**
     * 查询待办数量，并按机型更新角标或通知
     */
    private void checkTodoCount() {
        // Request body asks for the pimessage count only, with hasDetail sent as the string false
        // rather than a boolean.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("dataList", "pimessage");
            jsonObject.put("hasDetail", "false");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs on the caller's thread, the timer thread for the poll or the main thread when
        // onPause calls it; the token is read from the field at call time.
        HttpHelper.newPostStringBuilder()
                .addHeader("token", token)
                .url("https://portal.example/mapi/common/todoCount")
                .content(jsonObject.toString())
                .mediaType(AppConstants.jsonMediaType)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @SuppressLint("WrongConstant")
                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            // Reads data.pimessage.total; any missing key or non-JSON body throws
                            // and is caught at the end, leaving the badge unchanged.
                            JSONObject responseObject = new JSONObject(response);
                            JSONObject dataObject = responseObject.getJSONObject("data");
                            JSONObject pimessageObject = dataObject.getJSONObject("pimessage");
                            int total = pimessageObject.getInt("total");

                            // Badge updates differ by device brand string, with three branches; a
                            // device matching none of them gets no badge or notification.
                            if ("xiaomi".equalsIgnoreCase(DeviceUtils.getBrand())) {
                                Intent intent = new Intent(HomeActivity.this, HomeActivity.class);
                                PendingIntent pending = PendingIntent.getActivity(HomeActivity.this, 0, intent, 0);
                                Notification notification = null;

                                // For this brand the notification is built only on API R and
                                // above, and it carries total as its number.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    notification = new Notification.Builder(HomeActivity.this, "channel")
                                            .setSmallIcon(R.mipmap.logo)
                                            .setContentTitle(getString(R.string.app_name))
                                            .setContentText("当前有" + total + "条未处理待办")
                                            .setNumber(total)
                                            .setFlag(Notification.FLAG_AUTO_CANCEL, true)
                                            .setContentIntent(pending)
                                            .build();
                                }
                                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                // Channels are required from API O, so the channel named channel
                                // is created before posting.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    NotificationChannel channel = new NotificationChannel("channel", "1", NotificationManager.IMPORTANCE_DEFAULT);
                                    notificationManager.createNotificationChannel(channel);
                                }
                                // Both notification branches use id 1, so each new count replaces
                                // the previous notification instead of stacking.
                                notificationManager.notify(1, notification);
                            } else if ("Huawei".equalsIgnoreCase(DeviceUtils.getBrand())) {
                                Bundle extras = new Bundle();
                                extras.putString("package", getPackageName());
                                extras.putString("class", "com.fenmenia.ro.activity.SplashActivity");
                                extras.putInt("badgenumber", total);
                                // The badge is set through the launcher's content provider with
                                // the package, launcher class name and count in extras; it is
                                // updated even when total is 0.
                                getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, extras);
                                // A notification is posted only when there is at least one item,
                                // and only on API O and above where the channel can be created.
                                if (total > 0) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        Intent intent = new Intent(HomeActivity.this, HomeActivity.class);
                                        PendingIntent pending = PendingIntent.getActivity(HomeActivity.this, 0, intent, 0);
                                        Notification notification = new Notification.Builder(HomeActivity.this, "huawei")
                                                .setSmallIcon(R.mipmap.logo)
                                                .setContentTitle(getString(R.string.app_name))
                                                .setContentIntent(pending)
                                                .setOnlyAlertOnce(true)
                                                .setContentText("当前有" + total + "条未读代办消息")
                                                .build();
                                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            NotificationChannel channel = new NotificationChannel("huawei", "1", NotificationManager.IMPORTANCE_DEFAULT);
                                            notificationManager.createNotificationChannel(channel);
                                        }
                                        notificationManager.notify(1, notification);
                                    }
                                }
                            } else if ("vivo".equalsIgnoreCase(DeviceUtils.getBrand())) {
                                // This brand receives the count as a launcher broadcast carrying
                                // the package name, a launcher class name and the number.
                                Intent senderV = new Intent();
                                senderV.setAction("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
                                senderV.addFlags(16777216);
                                senderV.putExtra("packageName", getPackageName());
                                senderV.putExtra("className", "com.fenmenia.ro.LoginActivity");
                                senderV.putExtra("notificationNum", total);
                                sendBroadcast(senderV);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 配置webView设置
     */
    private void configureWebSettings() {
        // Caches the settings object in webSettings; it is called from initWebView before the
        // first page load.
        webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // The database and geolocation stores live under the app cache directory, so clearing app
        // cache removes them.
        webSettings.setDatabasePath(getApplicationContext().getCacheDir().getAbsolutePath());
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed content is blocked on API 21 and above, so an https page cannot load http
            // subresources.
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webSettings.setDatabaseEnabled(true);
        webSettings.setGeolocationEnabled(true);
        String geolocationDatabasePath = getCacheDir() + "/baidudata";
        webSettings.setGeolocationDatabasePath(geolocationDatabasePath);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // Wide viewport plus overview mode fits the page width to the screen; built-in zoom stays
        // on while the on-screen zoom buttons are hidden.
        webSettings.setUseWideViewPort(true);//将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小

        // 设置自适应屏幕，两者合用
        webSettings.setDisplayZoomControls(false);//隐藏缩放按钮
        // Page script calls window.rojsplugin and window.iotjsplugin for the native methods
        // defined in the inner classes below.
        RoJsPlugin roJsPlugin = new RoJsPlugin();
        webView.addJavascriptInterface(roJsPlugin, "rojsplugin");//添加js交互接口类
        IotJsPlugin iotJsPlugin = new IotJsPlugin();
        webView.addJavascriptInterface(iotJsPlugin, "iotjsplugin");//添加iot原生交互类
        nativeWebBridge = new JsBridge(this);
        // A null namespace registers the bridge as dsbridge's default object, next to the echo
        // object added in onCreate.
        webView.addJavascriptObject(nativeWebBridge, null);
    }

    /**
     * @desc 分享图片
     */
    private void shareImage(File file, String title) {
        // Shares through a content URI from FileProviderHelper; if none can be made for the file,
        // the share is dropped after logging.
        Uri imageUri = FileProviderHelper.getUriForFile(this, file);
        if (imageUri == null) {
            Log.e(tag, "share image file open failed!");
            return;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        // The title is shown on the system chooser, which lets the user pick the target app each
        // time.
        startActivity(Intent.createChooser(shareIntent, title));
    }

    /**
     * 上传登录信息
     */
    private void uploadLoginInfo() {

        // Reports device, memory and account details once per initWebView; the user code comes
        // from shared preferences and both device ids use the Android ID.
        String userCode = SpUtils.getString(ROApplication.appContext, "v_user_code", "");
        JSONObject jsonUserRole = new JSONObject();
        try {
            jsonUserRole.put("sourceIp", NetworkUtils.getIPAddress(true));
            jsonUserRole.put("appVersion", DeviceUtils.getVersionName(ROApplication.appContext));
            jsonUserRole.put("osVersion", DeviceUtils.getOsName() + DeviceUtils.getOsVersion());
            jsonUserRole.put("mobileVendor", DeviceUtils.getBrand());
            jsonUserRole.put("mobileModel", DeviceUtils.getModel());
            jsonUserRole.put("cpuUsage", "" + DeviceUtils.getDefaultFloat());
            jsonUserRole.put("usedMemory", "" + DeviceUtils.getMemoryClass());
            jsonUserRole.put("freeMemory", "" + DeviceUtils.getFreeMemory());
            jsonUserRole.put("totalMemory", "" + DeviceUtils.getTotalMemory());
            jsonUserRole.put("userAccount", userCode);
            jsonUserRole.put("userState", 1);
            jsonUserRole.put("deviceToken", DeviceUtils.getAndroidId());
            jsonUserRole.put("createTime", TimeUtils.getNowString());
            jsonUserRole.put("deviceId", DeviceUtils.getAndroidId());
            jsonUserRole.put("jgToken", AppConfig.sessionToken);

            // The request is built inside the try, so a JSONException while filling the body skips
            // the upload; the server reply and network errors are both ignored.
            OkHttpUtils.postString()
                    .url("https://portal.example/mapi/mobile/loginUpload")
                    .addHeader("token", token)
                    .content(jsonUserRole.toString())
                    .mediaType(AppConstants.jsonMediaType)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                        }

                        @Override
                        public void onResponse(String response, int id) {

                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * @desc 带权限检测的文件下载
     */
    public void downloadWithPermission(String attach_url, String ext) {
        // Checks only the write permission but requests read and write together; with permission
        // already held the download starts directly.
        if (!PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionRequester.with(this).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .request(new PermissionCallback() {

                        @Override
                        public void onDenied(List<String> permissionsDenied, boolean never) {
                            // On a permanent denial the settings screen opens with a hint; an
                            // ordinary denial does nothing, so the page must ask again.
                            if (never) {
                                PermissionRequester.openSettings(HomeActivity.this, permissionsDenied);
                                ToastUtils.showToast("请先授予应用访问文件存储的权限");
                                return;
                            }
                        }

                        @Override
                        public void onGranted(List<String> permissionsGranted, boolean isAll) {
                            downloadResource(attach_url, ext);
                        }
                    });

        } else {
            downloadResource(attach_url, ext);
        }
    }


    /**
     * Resolves both the base directory and the requested name to canonical paths, so .. segments
     * and links are resolved before comparing; null or unresolvable names return false.
     */
    private boolean isInsideDownloadDir(String filename) {
        if (filename == null) {
            return false;
        }
        try {
            String base = new File(downloadDir).getCanonicalPath();
            String target = new File(downloadDir, filename).getCanonicalPath();
            // With base .../Download/rohy, a.pdf gives .../Download/rohy/a.pdf and passes;
            // ../a.pdf gives .../Download/a.pdf and fails; ../rohyx/a fails too because the
            // separator is part of the prefix.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Downloads under the name supplied by the page, which must resolve inside downloadDir, shows
     * progress and opens the file when done.
     */
    protected void downloadNamedFile(String attach_url, String filename) {
        if (!isInsideDownloadDir(filename)) {
            Log.e(tag, "downLoadResourceOAWithName invalid filename:" + filename);
            return;
        }
        // Each download creates a new dialog and overwrites progressDialog, so callbacks dismiss
        // whichever dialog was created last.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("正在打开");
        progressDialog.setCancelable(true);
        progressDialog.show();

        Log.e(tag, "downLoadResourceOAWithName:" + attach_url + ",, filename:" + filename);

        HttpHelper.newGetBuilder()
                .url(attach_url)
                .build()
                .execute(new FileCallBack(downloadDir, filename) {
                    @Override
                    public void onResponse(File file, int id) {
                        Log.e(tag, file.getAbsolutePath());
                        // Opens through openAttachment with a local file, so the storage
                        // permission is checked again before the viewer starts.
                        openAttachment(null, null, file);
                        progressDialog.dismiss();
                    }

                    @Override
                    public void inProgress(float progress, long totalSize, int id) {
                        progressDialog.setMax(100);
                        // Progress is treated as a fraction of one: 0.456 becomes 45 against a
                        // maximum of 100.
                        progressDialog.setProgress((int) (progress * 100));
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Logger.d(e.getMessage());
                        progressDialog.dismiss();
                        // Failure is reported through the handler as code 1, which shows the
                        // network-failure download toast on the main thread.
                        Message msgError = Message.obtain();
                        msgError.what = 1;
                        msgError.obj = 406;
                        handler.sendMessage(msgError);
                    }
                });
    }

    /**
     * Downloads an image under the file name taken from its URL and opens the share chooser;
     * unlike the other downloads it shows no progress dialog.
     */
    protected void downloadAndShareImage(String attach_url, String title) {
        String filename = FileUtils.getFileNameFromUrl(attach_url);
        Log.e(tag, "shareImg downLoadImage:" + attach_url + ",, filename:" + filename);
        // The URL-derived name passes the same containment check before any request is made, so a
        // name with .. segments is rejected.
        if (!isInsideDownloadDir(filename)) {
            Log.e(tag, "shareImg invalid filename:" + filename);
            return;
        }

        HttpHelper.newGetBuilder()
                .url(attach_url)
                .build()
                .execute(new FileCallBack(downloadDir, filename) {
                    @Override
                    public void onResponse(File file, int id) {
                        Log.e(tag, file.getAbsolutePath());
                        shareImage(file, title);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Logger.d(e.getMessage());
                        Message msgError = Message.obtain();
                        // Code 6 makes the handler show the share-failed toast.
                        msgError.what = 6;
                        msgError.obj = 407;
                        handler.sendMessage(msgError);
                    }
                });
    }


    /**
     * Opens a downloaded file with whatever app handles its MIME type, using a content URI from
     * FileProviderHelper.
     */
    protected void openLocalFile(File file) {
        Log.e(tag, "open file " + file.getAbsolutePath());
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            // The MIME type comes from the file, so a name from downloadResource such as a
            // timestamp plus .pdf is opened as a PDF.
            String type = FileProviderHelper.getMimeType(file);
            Log.e(tag, "open file getMIMEType " + type);
            Uri fileUri = FileProviderHelper.getUriForFile(context, file);
            intent.setDataAndType(fileUri, type);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // With no app for the type, ActivityNotFoundException is caught and a toast tells the
            // user to install a suitable app.
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast("附件不能打开，请下载相关软件！");
            e.printStackTrace();
        }
    }

    /**
     * Opens the dialer with the number; if CALL_PHONE is not held, the number is dialed only after
     * PermissionRequester reports a grant.
     */
    public void dialPhone(String mobile) {
        if (!PermissionUtils.hasPermission(this, Manifest.permission.CALL_PHONE)) {
            PermissionUtils.requestCallPhonePermission(this, 1);
        }
        // Any failure to start the dial intent is caught and reported as a toast and log entry.
        if (!PermissionUtils.hasPermission(this, Manifest.permission.CALL_PHONE)) {
            PermissionRequester.with(this)
                    .permission(Manifest.permission.CALL_PHONE)
                    .request(new PermissionCallback() {
                        @Override
                        public void onDenied(List<String> permissionsDenied, boolean never) {
                            if (never) {
                                PermissionRequester.openSettings(HomeActivity.this, permissionsDenied);
                                ToastUtils.showToast("请先授予应用拨打电话的权限");
                            } else {
                                ToastUtils.showToast("未授予应用拨打电话的权限");
                            }
                        }

                        @Override
                        public void onGranted(List<String> permissionsGranted, boolean isAll) {
                            // 所有权限被允许
                            try {
                                // ACTION_VIEW with a tel: URI opens the dialer with the number
                                // filled in; it does not place the call.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + mobile));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtils.showToast("抱歉，当前设备不支持拨号功能！");
                                Log.e(tag, "抱歉，当前设备不支持拨号功能！");
                            }
                        }
                    });
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + mobile));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showToast("抱歉，当前设备不支持拨号功能！");
                Log.e(tag, "抱歉，当前设备不支持拨号功能！");
            }
        }
    }

    /**
     * Opens either a remote attachment, when localFile is null, through JsBridge.openFile, or a
     * local file through openLocalFile; both paths first need storage permission.
     */
    public void openAttachment(String attach_url, String ext, File localFile) {
        if (!PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionRequester.with(this).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .request(new PermissionCallback() {
                        @Override
                        public void onDenied(List<String> permissionsDenied, boolean never) {
                            if (never) {
                                ToastUtils.showToast("请先授予应用访问文件存储的权限");
                                PermissionRequester.openSettings(HomeActivity.this, permissionsDenied);
                            }
                        }

                        @Override
                        public void onGranted(List<String> permissionsGranted, boolean isAll) {
                            // A remote attachment is described to JsBridge as JSON with url,
                            // isOpen true, empty knowledgeId and localPath, and the ext found by
                            // the caller.
                            if (localFile == null) {
                                JsBridge jsBridge = new JsBridge(HomeActivity.this);
                                JSONObject params = new JSONObject();
                                try {
                                    params.put("url", attach_url);
                                    params.put("knowledgeId", "");
                                    params.put("isOpen", true);
                                    params.put("localPath", "");
                                    params.put("ext", ext);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // A fresh JsBridge is used here instead of nativeWebBridge; the
                                // null second argument passes no completion handler.
                                jsBridge.openFile(params.toString(), null);
                            } else {
                                openLocalFile(localFile);
                            }
                        }
                    });

        } else {
            if (localFile == null) {
                JsBridge jsBridge = new JsBridge(this);
                JSONObject params = new JSONObject();
                try {
                    params.put("url", attach_url);
                    params.put("knowledgeId", "");
                    params.put("isOpen", true);
                    params.put("localPath", "");
                    params.put("ext", ext);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsBridge.openFile(params.toString(), null);
            } else {
                openLocalFile(localFile);
            }
        }
    }


    /**
     * Downloads to downloadDir under a timestamp name, shows progress and opens the file on
     * success; it is reached through handler code 200 and downloadWithPermission.
     */
    public void downloadResource(String attach_url, String ext) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("正在打开");
        progressDialog.setCancelable(true);
        progressDialog.show();

        Date date = new Date(System.currentTimeMillis());//获得系统时间
        String nowTimeStr = dateFormat.format(date);//格式化当前时间
        // Name is the fourteen-digit timestamp, a dot and ext, such as yyyyMMddHHmmss.pdf; two
        // downloads with the same ext in the same second get the same name, and a null ext becomes
        // the text null.
        String filename = nowTimeStr + "." + ext;
        Log.e(tag, "downLoadResourceOA:" + attach_url + ",, filename:" + filename);

        HttpHelper.newGetBuilder()
                .url(attach_url)
                .build()
                .execute(new FileCallBack(downloadDir, filename) {
                    // Opens the finished file first and then closes the progress dialog.
                    @Override
                    public void onResponse(File file, int id) {
                        Log.e(tag, file.getAbsolutePath());
                        openAttachment(null, null, file);
                        progressDialog.dismiss();
                    }

                    @Override
                    public void inProgress(float progress, long totalSize, int id) {
                        progressDialog.setMax(100);
                        progressDialog.setProgress((int) (progress * 100));
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Logger.d(e.getMessage());
                        progressDialog.dismiss();
                        Message msgError = Message.obtain();
                        msgError.what = 1;
                        msgError.obj = 406;
                        handler.sendMessage(msgError);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.e(tag, "step into onActivityResult");
        // A barcode scan result is returned to the page as barcode and format; a cancel or failure
        // sends empty strings with a cancel message instead.
        if (requestCode == ActivityRequestCodes.SCAN_CODE) {
            JSONObject result = new JSONObject();
            String msg = "";
            if (resultCode == RESULT_OK) {
                String code = intent.getStringExtra("barCode");
                String format = intent.getStringExtra("format");
                try {
                    result.put("barcode", code);
                    result.put("format", format);
                    msg = "二维码获取成功";
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            } else {
                try {
                    result.put("barcode", "");
                    result.put("format", "");
                    msg = "取消扫描";
                } catch (JSONException ex) {
                    msg = "取消扫描";
                    ex.printStackTrace();
                }
            }
            // Results go back through nativeWebBridge, the bridge the page called, and the return
            // stops the other request-code checks.
            nativeWebBridge.commonReturn(result, msg);
            return;
        }
        // Picked photos are each uploaded, and the page gets one combined reply once every upload
        // has finished.
        if (requestCode == ActivityRequestCodes.PICK_IMAGE) {
            // Reset before the uploads start, because every callback of this batch increments it.
            uploadCount = 0;
            JSONArray result = new JSONArray();
            if (resultCode == RESULT_OK) {
                // The picker puts its selection under this extra key; null or empty lists fall
                // through to the cancel reply.
                ArrayList<Photo> resultPhotos = intent.getParcelableArrayListExtra("keyOfEasyPhotosResult");
                // 结果回调
                if (resultPhotos != null && resultPhotos.size() > 0) {
                    for (Photo photo : resultPhotos) {
                        Map<String, String> headerMap = new HashMap<>();
                        headerMap.put("ctype", "1");
                        headerMap.put("token", token);
                        File file = new File(photo.path);
                        // Uploads run in parallel, one request per photo, with the token and ctype
                        // header and the session user as the application name.
                        HttpHelper.newPostFormBuilder()
                                .url("https://portal.example/minio/minio/file_upload")
                                .headers(headerMap)
                                .addFile("upload_file", file.getName(), file)
                                .addParams("application_name", AppConfig.sessionUser)
                                .build()
                                .execute(new StringCallback() {
                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        Log.d("test1", e.toString());
                                        // A failure counts as finished; if it is the last
                                        // callback, the page gets the failure message.
                                        if (++uploadCount == resultPhotos.size()) {
                                            nativeWebBridge.commonReturnError("照片上传失败");
                                        }
                                    }

                                    @Override
                                    public void onResponse(String response, int id) {
                                        Log.d("test1", response);
                                        JSONObject single = new JSONObject();
                                        try {
                                            single.put("name", photo.name);
                                            single.put("path", response);
                                            single.put("size", photo.size);
                                            single.put("type", photo.type);
                                            single.put("isOriginal", photo.selectedOriginal);
                                            // Entries are added in completion order, which can
                                            // differ from the order the photos were picked.
                                            result.put(single);
                                            uploadCount++;
                                            // With three photos and one failure, the count reaches
                                            // 3 with only 2 results, so whichever callback
                                            // finishes last sends the failure reply; only three
                                            // successes send the list.
                                            if (uploadCount == resultPhotos.size()) {
                                                if (result.length() == uploadCount) {
                                                    nativeWebBridge.commonReturn(result, "拍照成功");
                                                } else {
                                                    nativeWebBridge.commonReturnError("照片上传失败");
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    }
                    // Returns at once so the cancel reply below is not sent while uploads are
                    // still running.
                    return;
                }
            }
            // Cancel, an empty selection and a missing list all reply with an empty array.
            nativeWebBridge.commonReturn(result, "取消选择");
            return;
        }
        // The legacy chooser gets the picked URI, or null when there is no data or the result is
        // not OK, and the callback is then cleared.
        if (requestCode == WebActivity.FILE_CHOOSER_REQUEST_CODE_LEGACY_ON_ROOT) {
            if (fileCallback == null) {
                return;
            }
            Uri uri = null;
            if (intent != null && resultCode == RESULT_OK) {
                uri = intent.getData();
            }
            fileCallback.onReceiveValue(uri);
            fileCallback = null;
        } else if (requestCode == WebActivity.FILE_CHOOSER_REQUEST_CODE_ON_ROOT && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // parseResult converts the result into the Uri array the page expects; clearing the
            // field afterwards stops a second reply.
            filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.
                    parseResult(resultCode, intent));
            filePathCallback = null;
        } else if (resultCode == AppConfig.requestCode) {
            webView.reload();
        } else if (resultCode == ActivityRequestCodes.STORAGE_IMAGE) {
            Log.d(tag, "resultCode STORAGE_IMAGE: " + resultCode);
        } else if (resultCode == ActivityRequestCodes.STORAGE_FILE) {
            Log.d(tag, "resultCode STORAGE_IMAGE: " + resultCode);
        } else if (resultCode == ActivityRequestCodes.STORAGE_VideoJsCall) {
            Log.d(tag, "resultCode STORAGE_VideoJsCall2: " + resultCode);
        } else if (resultCode == ActivityRequestCodes.CALL) {
            Log.d(tag, "resultCode CALL: " + resultCode);
        } else if (resultCode == ActivityRequestCodes.LOCATION) {
            Log.d(tag, "resultCode LOCATION: " + resultCode);
        } else if (resultCode == ActivityRequestCodes.INSTALL_PACKAGE) {
            Log.d(tag, "resultCode INSTALL_PACKAGE: " + resultCode);
        }
    }

    /**
     * Set by onShowFileChooser and answered and cleared in onActivityResult.
     */
    public ValueCallback<Uri[]> filePathCallback;

    public class RoJsPlugin {
        @JavascriptInterface
        public int isythro() {
            // Returns the constant 1 to the calling page script.
            return 1;
        }

        @JavascriptInterface
        public void setbackurl(String url) {
            Log.d(tag, "setbackurl url_back set to :" + backUrl);
        }

        @JavascriptInterface
        public void downloadattach(String attach_url, String filename) {
            runOnUiThread(() -> downloadNamedFile(attach_url, filename));
        }

        @JavascriptInterface
        public void showattach(String atta_url, String ext) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(HomeActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            }
            Log.e(tag, "showattach  atta_url：" + atta_url + ",ext:" + ext);
            /**
             * atta_url是附件路径
             * ext是附件后缀
             */
            openAttachment(atta_url, ext, null);
        }
    }

    /**
     * Exposed to page script as window.iotjsplugin; handles the video list and share-card calls.
     */
    public class IotJsPlugin {

        @JavascriptInterface
        public void showvideo(String videos, String orgName) {
            HomeActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e(tag, videos);
                    Log.e(tag, orgName);
                    try {
                        if (videoList.size() > 0) {
                            // The previous list is cleared, so only this call's videos reach the
                            // player.
                            videoList.clear();
                        }
                        JSONArray videoArray = new JSONArray(videos);
                        Log.e(tag, "length:" + videoArray.length() + ":::" + videoArray.toString());
                        for (int i = 0; i < videoArray.length(); i++) {
                            VideoInfo videoInfo = new VideoInfo();
                            JSONObject videoObject = (JSONObject) videoArray.get(i);
                            // getString throws JSONException when a key is missing, which ends the
                            // loop; entries already added stay in the list and are still shown.
                            String name = videoObject.getString("asset_name");
                            Log.e(tag, "assetName:" + name);
                            videoInfo.setName(name);
                            String url1 = videoObject.getString("prop7_val");
                            Log.e(tag, "prop7_val:" + url1);
                            videoInfo.setUrl1(url1);
                            String url2 = videoObject.getString("prop5_val");
                            Log.e(tag, "prop5_val:" + url1);
                            videoInfo.setUrl2(url2);
                            videoList.add(videoInfo);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // No player is started when nothing was parsed, for example for an empty array
                    // or malformed JSON.
                    if (videoList.size() > 0) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // The cast holds because videoList is an ArrayList, which implements
                        // Serializable.
                        bundle.putSerializable("video_info", (Serializable) videoList);
                        bundle.putString("org_name", orgName);
                        intent.putExtras(bundle);
                        intent.setClass(HomeActivity.this, JCPlayerActivity.class);
                        startActivity(intent);
                    }
                }
            });
        }

        @JavascriptInterface
        public void sharecard(String url) {
            downloadAndShareImage(url, "分享一下");
        }
    }

    /**
     * Handles downloads the WebView starts itself; external storage must be mounted, otherwise a
     * centered toast is shown and nothing is fetched.
     */
    private class ROWebViewDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Toast toast = Toast.makeText(HomeActivity.this,
                        "需要SD卡。", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            // The URL is handed to a background task, which forwards it to JsBridge.openFile.
            new DownloaderTask().execute(url);
        }
    }

    private class DownloaderTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String url = params[0];
            String ext = FileProviderHelper.getExtension(url);
            JsBridge jsBridge = new JsBridge(HomeActivity.this);
            JSONObject jsonObject = new JSONObject();
            Log.e(tag, "DownloaderTask:url:" + url);
            try {
                jsonObject.put("url", url);
                jsonObject.put("knowledgeId", "");
                jsonObject.put("isOpen", true);
                jsonObject.put("localPath", "");
                jsonObject.put("ext", ext);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsBridge.openFile(jsonObject.toString(), null);
            // No result is produced; onPostExecute and the other overrides only call their base
            // methods.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }


        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_home_arrow:
                if (pageMode == 1) {
                    finish();
                } else {
                    //没有当前URL
                    if (backUrl == null || backUrl.isEmpty()) {
                        Log.e(tag, "onClick isEmpty url_back:" + backUrl);
                        if (webView.canGoBack()) {
                            webView.goBack();
                        }
                    } else {
                        webView.loadUrl(backUrl);
                    }
                }
                if (ClickUtils.isFastClick()) {
                    return;
                }
                break;
            case R.id.ib_home_btn:
                if (pageMode == 1) {
                    finish();
                } else {
                    // Returns to the portal home with the app_skey parameter set from appKey, and
                    // restores the WebView while hiding the error text and retry button.
                    webView.loadUrl("https://portal.example/home.html?app_skey=" + appKey);
                    webView.setVisibility(View.VISIBLE);
                    mainText.setVisibility(View.INVISIBLE);
                    retryButton.setVisibility(View.INVISIBLE);
                }
                if (ClickUtils.isFastClick()) {
                    return;
                }
                break;
            case R.id.tv_flv_retry:
                // Reloads the current page and swaps the error text and retry button back to the
                // WebView.
                Log.e(tag, "click retry button");
                webView.reload();
                Log.e(tag, "webview reload");
                mainText.setVisibility(View.INVISIBLE);
                retryButton.setVisibility(View.INVISIBLE);
                webView.setVisibility(View.VISIBLE);
                break;
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Log.e(tag, "step into onCreate");
        // The WebView is built in code here and attached to the layout later in initWebView.
        webView = new DWebView(this);
        // Registers a BridgeTestHandler under the echo namespace, next to the default bridge
        // object registered in configureWebSettings.
        webView.addJavascriptObject(new BridgeTestHandler(), "echo");
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Uses reflection to turn universal access from file URLs off; if the method is
                // missing or the call fails, the exception is printed and onCreate continues.
                Class<?> clazz = webView.getSettings().getClass();
                Method method = clazz.getMethod(
                        "setAllowUniversalAccessFromFileURLs", boolean.class);
                if (method != null) {
                    method.invoke(webView.getSettings(), false);
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        ActivityHelper.setup(this);
        // Must be set before any attachment is opened, since openLocalFile builds its URI from
        // this field.
        context = this;
        appKey = "";
        AppUpdater.checkUpdate(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<>();
            // 网络权限，6.0不需要申请的
            permissionList.add(Manifest.permission.INTERNET);
            permissionList.add(Manifest.permission.ACCESS_NETWORK_STATE);
            permissionList.add(Manifest.permission.ACCESS_WIFI_STATE);
            String[] requestPermissions = new String[permissionList.size()];
            permissionList.toArray(requestPermissions);
            ActivityCompat.requestPermissions(this, requestPermissions, 1);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
        /**
         * 获取下载目录
         */
        File pathPublic = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Downloads go to a rohy subfolder of the public Downloads directory; the trailing slash
        // is removed again when isInsideDownloadDir makes paths canonical.
        downloadDir = pathPublic.getAbsolutePath() + File.separator + "rohy/";
        // The directory is created only if write permission is already held at startup.
        if (PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            DeviceUtils.createDir(downloadDir);
        }
        // findViews must come before initWebView, which needs the containers, title views and
        // loading dialog that findViews prepares.
        findViews();
        initWebView();
    }

    @Override
    protected void onDestroy() {
        Log.e(tag, "step into onDestroy");
        // Cookies are cleared on every destroy, so a recreated activity starts a fresh web
        // session.
        clearCookies(this);
        if (webView != null) {
            webView.clearHistory();
            webView.clearCache(true);
            // Detaches the WebView by clearing all of its parent's children before destroy() is
            // called.
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
            webView.removeAllViews();
            webView.destroy();
            // Dropping the reference after destroy() stops later code from reusing the destroyed
            // WebView.
            webView = null;
        }
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {//重写返回键事件
        //isNotEmpty
        if (backUrl != null && !backUrl.isEmpty()) {
            Log.e(tag, "isNotEmpty url_back:" + backUrl);
            if (onHomePage) {
                finish();
                Log.e(tag, "关闭整个activity了");
            } else {
                webView.loadUrl(backUrl);
            }
            return true;
        } else {
            Log.e(tag, "isEmpty url_back:" + backUrl);
            // Only the back key with WebView history goes back a page; on the home page it
            // finishes the activity instead.
            if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {//如果位于首页，那么直接退出整个activity
                if (onHomePage) {
                    finish();
                    Log.e(tag, "关闭整个activity了");
                } else {
                    webView.goBack();
                    Log.e(tag, "回退了..");
                }
                // Runs after the back step, so exitOnBack set true would finish the activity even
                // after going back a page.
                if (exitOnBack) {
                    finish();
                }
                return true;
            }
        }
        Log.e(tag, "onKeyDown: onBackPressed");
        // A back key with no history and no backUrl reaches the default handling, which finishes
        // the activity.
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onPause() {
        super.onPause();
        Log.e(tag, "step == webView getUrl url: " + webView.getUrl());
        Log.e(tag, "step == webView url_loading url: " + loadingUrl);
        webView.onPause();
        webView.pauseTimers();
        Log.e(tag, "step into onPause");
        // Triggers an immediate count request on the main thread, in addition to the timer's
        // regular schedule.
        checkTodoCount();
    }

    @Override
    protected void onResume() {
        Log.e(tag, "step into onResume");
        super.onResume();
        webView.resumeTimers();
        webView.onResume();
        Log.e(tag, "step == onResume webView getUrl url2: " + webView.getUrl());
        Log.e(tag, "step == onResume webView url_loading url2: " + loadingUrl);
        String accessToken = SpUtils.getString(ROApplication.appContext, "access_token", "");
        // If another screen changed the stored access token, the home page is reloaded with the
        // new value; on the first resume after onCreate the values match and nothing is reloaded.
        if (!TextUtils.equals(accessToken, token)) {
            token = accessToken;
            webView.loadUrl("https://portal.example/home.html?token=" + token);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e(tag, "step into onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e(tag, "step into onStop");
    }

}
