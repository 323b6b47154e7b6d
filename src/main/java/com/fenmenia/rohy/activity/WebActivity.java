/*
 * Shows the web page named by the launching intent's "url" extra in a DWebView and links it to
 * native features: downloads, file opening, sharing, video playback, file choosing, photo upload
 * and app updates. onCreate sets the download directory and the JS return bridge, then calls
 * initViews and initWebView, which bind the layout, configure settings, register two JavaScript
 * interfaces and install the page and chrome clients. Every download is written under downloadDir,
 * checked first by isInsideDownloadDir, and the file is then opened, installed or shared. Failures
 * are posted to messageHandler, which shows toasts on the main thread. Results from other
 * activities go back to the page through jsReturner or the stored file-chooser callbacks.
 */
package com.fenmenia.rohy.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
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

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.huantansheng.easyphotos.models.album.entity.Photo;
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
import com.fenmenia.rohy.bean.UpdataInfo;
import com.fenmenia.rohy.bean.VideoInfo;
import com.fenmenia.rohy.gloabal.ROApplication;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import app.config.AppConfig;
import app.bridge.JsBridge;
import app.util.ClickUtils;
import app.util.FileProviderHelper;
import app.util.FileUtils;
import app.util.HttpHelper;
import app.util.SpUtils;
import app.util.ToastUtils;
import app.util.request.ActivityRequestCodes;
import app.ui.support.ActivityHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.DWebView;

/**
 * Full-screen web container that also handles the title-bar buttons through onClick. It receives
 * results from the scanner, photo picker and file choosers in onActivityResult.
 */
public class WebActivity extends Activity implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Created in onCreate, added to homeContainer in initWebView, and destroyed and set to null in
     * onDestroy, so lifecycle methods that run after onDestroy would find it null.
     */
    public DWebView webView;
    private WebSettings webSettings;
    /**
     * Parent of webView; it is hidden while a full-screen custom view, such as page video, is
     * shown and made visible again when that view is hidden.
     */
    private FrameLayout homeContainer;

    private TextView mainTitleView;
    private TextView retryButton;
    private ImageButton backButton;
    private ImageButton homeButton;
    private TextView titleView;

    /**
     * Creates the CookieSyncManager singleton before taking the CookieManager, then removes every
     * cookie the WebView SDK holds, not just this page's. onDestroy calls it, so each closed
     * WebActivity logs the user out of all web sessions.
     */
    public static void clearCookies(Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    /**
     * Registered as the WebView download listener in initWebView. Only the URL is used; user
     * agent, disposition, MIME type and length are ignored. With external storage mounted it
     * starts a DownloadFileTask; otherwise it shows a centered long toast and nothing is
     * downloaded.
     */
    private class DownloadStartListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {
            String externalStorageState = Environment.getExternalStorageState();
            if (externalStorageState.equals(Environment.MEDIA_MOUNTED)) {
                DownloadFileTask task = new DownloadFileTask();
                task.execute(url);
            }
            else {
                Toast toast = Toast.makeText(WebActivity.this, "需要SD卡。", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }

    /**
     * Runs the download for links the WebView hands to DownloadStartListener. onPreExecute shows
     * the spinner, doInBackground fetches on a worker thread and returns the saved name or null,
     * and onPostExecute, back on the main thread, removes the spinner and reports or opens the
     * file.
     */
    private class DownloadFileTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String downloadUrl = params[0];
            // The name is taken from the URL by FileUtils; when that is empty, the text after the
            // last "/" is URL-decoded instead.
            String fileName = FileUtils.getFileNameFromUrl(downloadUrl);
            if(StringUtils.isEmpty(fileName)) {
                fileName = URLDecoder.decode(downloadUrl.substring(downloadUrl.lastIndexOf("/")+1));
            }
            // Only the last ten characters are kept, which usually keeps the extension. Example:
            // "report%20final.pdf" decodes to "report final.pdf" (16 chars), and substring(6)
            // leaves " final.pdf".
            if (fileName.length() > 10) {
                fileName = fileName.substring(fileName.length() - 10);
            }
            // The decoded name may contain separators or "..", so it is resolved against
            // downloadDir and rejected if it points outside it. Returning null here makes
            // onPostExecute show the connection-error toast.
            if (!isInsideDownloadDir(fileName)) {
                return null;
            }

            File dir = new File(downloadDir);
            File newFile = new File(dir, fileName);
            // A file with the same truncated name is reused without downloading. Two URLs whose
            // last ten name characters match therefore open the same file.
            if (newFile.exists()) {
                Log.i(logTag, "The file has already exists.");
                return fileName;
            }

            HttpURLConnection conn = null;
            try {
                URL url = new URL(downloadUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                int resultCode = conn.getResponseCode();
                // Only HTTP 200 writes a file. Any other status, and any exception from connecting
                // or reading, falls through to return null.
                if(resultCode == 200) {
                    InputStream input = conn.getInputStream();
                    // writeStreamToFile deletes a partly written file on IOException and reports
                    // false, so a failed copy leaves no truncated file behind.
                    boolean written = writeStreamToFile(fileName, input);
                    input.close();
                    return written ? fileName : null;
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            finally {
                // Disconnects in finally so the connection is released on success, failure and
                // early return from the 200 branch.
                if (conn != null) {
                    conn.disconnect();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String newFileName) {
            super.onPostExecute(newFileName);
            dismissProgressDialog();
            if (newFileName == null) {
                Toast toast = Toast.makeText(WebActivity.this, "连接错误！请稍后再试！", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            else {
                Toast toast = Toast.makeText(WebActivity.this, "已保存到SD卡。", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                File dir = new File(downloadDir);
                File newFile = new File(dir, newFileName);
                openFile(newFile);
            }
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
            // Shows the shared spinner before the background work starts; showProgressDialog does
            // nothing if one is already showing.
            super.onPreExecute();
            showProgressDialog();
        }
    }

    /**
     * Spinner used by DownloadFileTask. It is null whenever no spinner is showing, because both
     * dismissProgressDialog and the dismiss listener reset it.
     */
    private ProgressDialog progressDialog;
    /**
     * Read from SpUtils in initWebView, with "" when absent. An empty value makes the back button
     * open LoginActivity before finishing, and the value is sent as the "token" header on photo
     * uploads.
     */
    private String accessToken;
    /**
     * From the "isTitle" extra, default true. onHideCustomView restores the title bar only when
     * this is true.
     */
    private boolean hasTitle;
    /**
     * Set in onCreate to a "ro" folder inside the public Downloads directory; every download path
     * in this class is built from it.
     */
    private String downloadDir;
    private Context appContext;
    /**
     * Both showUpdateDialog and downloadUpdate dereference it through getJData(), so it must be
     * set before either runs.
     */
    private UpdataInfo updateInfo;
    /**
     * Horizontal progress dialog shared by downloadUpdate, downloadAndOpen and downloadAttachment.
     * Each call replaces the reference, so callbacks from an earlier download dismiss or update
     * whichever dialog was created last.
     */
    private ProgressDialog downloadDialog;
    private WebActivity instance;
    /**
     * With versionCode it forms the update file name; for example, prefix "ro" and code 12 give
     * "ro12.apk".
     */
    private String apkNamePrefix;
    /**
     * Counts finished uploads, successes and failures alike, for the current photo batch; it is
     * reset to 0 whenever a PICK_IMAGE result arrives.
     */
    private int uploadCount;
    private int versionCode;
    private ProgressBar progressBar;
    RelativeLayout titleLayout;
    /**
     * JsBridge object registered with the DWebView in onCreate under the default namespace;
     * onActivityResult uses it to send scan and upload results back to the page.
     */
    private JsBridge jsReturner;
    /**
     * Non-null while a full-screen custom view is shown; onShowCustomView uses it to refuse a
     * second view, and onHideCustomView clears it.
     */
    private View customView;
    private FrameLayout videoContainer;
    /**
     * Callback from the older openFileChooser path; it is answered once in onActivityResult for
     * request code 101 and then cleared.
     */
    private ValueCallback legacyFileCallback;

    /**
     * Clearing the field makes the next showProgressDialog call build a new dialog instead of
     * reusing a dismissed one.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Resolves both paths canonically, which collapses "..", "." and symlinks. The target must
     * then start with the base plus a separator. Example: with downloadDir ".../Download/ro",
     * "a.pdf" gives ".../Download/ro/a.pdf" (true), while "../x.apk" gives ".../Download/x.apk"
     * (false). A sibling such as ".../Download/ro2" also fails because of the separator. Null,
     * empty or unresolvable names return false.
     */
    private boolean isInsideDownloadDir(String name) {
        if (name == null || name.isEmpty()) {
            return false;
        }
        try {
            String base = new File(downloadDir).getCanonicalPath();
            String target = new File(downloadDir, name).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Creates and shows the spinner only if none exists. It can be cancelled with the back key but
     * not by touching outside. The dismiss listener clears the field so a cancelled spinner does
     * not block later ones.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("正在加载 ，请等待...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    progressDialog = null;
                }
            });
            progressDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_home_arrow:{
                // The back button acts only when backUrl is empty. It steps back through WebView
                // history, and with no history it finishes the activity. When backUrl is set, this
                // button does not navigate.
                if (backUrl == null || backUrl.isEmpty()){
                    Log.e(logTag, "onClick isEmpty url_back:" + backUrl);
                    if (webView.canGoBack()){
                        webView.goBack(); // goBack()表示返回WebView的上一页面
                    } else {

                        // accessToken was filled in initWebView during onCreate, so it is ""
                        // rather than null here; "" leads to the login screen before this activity
                        // closes.
                        if (accessToken.isEmpty()) {
                            Intent intent = new Intent(this, LoginActivity.class);
                            startActivity(intent);
                        }
                        finish();
                    }
                }

                ClickUtils.isFastClick();
                break;
            }
            case R.id.ib_home_btn:{
                finish();
                ClickUtils.isFastClick();
                break;
            }
                // Reloads the current page and swaps the error views for the WebView, hiding the
                // main title text and the retry button.
                case R.id.tv_flv_retry: {
                    Log.e(logTag, "click retry button");
                    webView.reload();

                    Log.e(logTag, "webview reload");
                    mainTitleView.setVisibility(View.INVISIBLE);
                    retryButton.setVisibility(View.INVISIBLE);
                    webView.setVisibility(View.VISIBLE);
                    break;
                }
            default: break;

        }
    }

    /**
     * Non-cancelable dialog showing the update description, with a single confirm button that
     * starts downloadUpdate. messageHandler calls it for a message with what 4.
     */
    protected void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("版本升级");
        builder.setCancelable(false);
        builder.setMessage(updateInfo.getJData().getApp_desc());
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadUpdate();
                    }
                });
        builder.create().show();
    }

    /**
     * When it is 1, a what=5 message shows the no-new-version dialog and resets it to 0. When it
     * is 0, what=5 does nothing.
     */
    private int updateCheckState = 0;

    /**
     * 从输入流写入到SD卡文件
     * @param newName 文件名
     * @param inputStream 输入流
     * @return 是否写入成功
     */
    public boolean writeStreamToFile(String newName, InputStream inputStream) {
        // Returns false without creating a file when external storage is not mounted. The caller
        // keeps ownership of inputStream and closes it.
        boolean canWrite = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (!canWrite) {
            Log.i(logTag, "NO SDCard.");
            return false;
        }

        File dir = new File(downloadDir);
        File newFile = new File(dir, newName);
        // Copies in 2 KB chunks until read returns -1. try-with-resources closes the output on
        // every path, and an IOException deletes the partial file before returning false.
        int bufferSize = 2*1024;
        int count;

        try (FileOutputStream output = new FileOutputStream(newFile)) {

            byte[] bytes = new byte[bufferSize];
            while ((count = inputStream.read(bytes)) != -1) {
                output.write(bytes, 0, count);
            }
            output.flush();
            return true;
        }
        catch (IOException ex) {
            ex.printStackTrace();
            newFile.delete();
            return false;
        }
    }

    /**
     * Downloads the APK into downloadDir as apkNamePrefix + versionCode + ".apk" and then launches
     * the installer. Progress arrives as a 0..1 fraction and is scaled to 0..100; for example,
     * 0.375 shows as 37. On error the dialog is dismissed and a what=1 message shows the
     * network-failure toast.
     */
    protected void downloadUpdate() {
        downloadDialog = new ProgressDialog(this);
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadDialog.setMessage("正在下载更新");
        downloadDialog.setCancelable(true);
        downloadDialog.show();
        HttpHelper.newGetBuilder().url(updateInfo.getJData().getApp_download_url()).build()
                .execute(new FileCallBack(downloadDir, apkNamePrefix+versionCode+".apk")
                {
                    @Override
                    public void onResponse(File file, int id) {
                        installApk(file);
                        downloadDialog.dismiss();
                    }
                    @Override
                    public void inProgress(float progress, long total, int id) {
                        downloadDialog.setMax(100);
                        downloadDialog.setProgress((int)(progress*100));
                    }
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.i(e.getMessage());
                        downloadDialog.dismiss();
                        Message message = Message.obtain();
                        message.what = 1;
                        message.obj = 406;
                        messageHandler.sendMessage(message);
                    }
                });
    }

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    ToastUtils.showToast(msg.obj.toString());
                    break;
                case 4:
                    showUpdateDialog();
                    break;
                case 5:
                    if (updateCheckState == 1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(WebActivity.this);
                        builder.setCancelable(false);
                        builder.setTitle("提示：");
                        builder.setMessage("没有发现新版本！");
                        builder.setNegativeButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                    }
                                });
                        builder.show();
                        updateCheckState = 0;
                    }
                    break;
                case 1:
                    Toast.makeText(WebActivity.this, "下载失败,请检查您的网络", Toast.LENGTH_LONG).show();
                    break;
                case 6:
                    Toast.makeText(WebActivity.this, "分享失败,请检查您的网络", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Gets a content Uri from FileProviderHelper and grants read permission on it, so the package
     * installer can read the APK from downloadDir. A device without a handler for the APK type
     * gets a toast instead of a crash.
     */
    protected void installApk(File file) {
        Uri uri = FileProviderHelper.getUriForFile(this, file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            startActivity(intent);
        }catch (ActivityNotFoundException e){
            Toast.makeText(this, "自动安装失败", Toast.LENGTH_SHORT).show();
            Log.e(logTag, "自动安装失败" + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Registered as "rojsplugin" in configWebSettings. Methods marked JavascriptInterface are
     * called on a WebView background thread, so the download methods post their work to the UI
     * thread before creating dialogs.
     */
    public class JsPluginBridge {
        @JavascriptInterface
        public int isythro() {
            // Returns the constant 1 to the page's script.
            return 1;
        }

        @JavascriptInterface
        public void showattach(String url, String ext) {
            runOnUiThread(() -> downloadAndOpen(url, ext));
        }

        @JavascriptInterface
        public void downloadattach(String url, String fileName) {
            runOnUiThread(() -> downloadAttachment(url, fileName));
        }

        @JavascriptInterface
        public void setbackurl(String url_back) {
            Log.d("WebActivity", "setbackurl url_back set to :" + backUrl);
        }


    }

    /**
     * Saves to downloadDir under a 14-digit timestamp plus "." plus ext, then opens it. Two calls
     * in the same second produce the same name. The dialog is shown before the check, so the
     * reject path must dismiss it and post what=1 to show the failure toast.
     */
    protected void downloadAndOpen(String url, String ext) {
        downloadDialog = new ProgressDialog(this);
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadDialog.setMessage("正在打开");
        downloadDialog.setCancelable(true);
        downloadDialog.show();
        Date date = new Date(System.currentTimeMillis());
        String filename = dateFormat.format(date) + "." + ext;
        Log.e(logTag, "downLoadResourceOA:" + url + ",, filename:" + filename);
        if (!isInsideDownloadDir(filename)) {
            downloadDialog.dismiss();
            Message message = Message.obtain();
            message.what = 1;
            message.obj = 406;
            messageHandler.sendMessage(message);
            return;
        }
        HttpHelper.newGetBuilder().url(url).build().execute(
                new FileCallBack(downloadDir, filename)
                {
                    @Override
                    public void onResponse(File file, int id)
                    {
                        Log.e(logTag, file.getAbsolutePath());
                        openFile(file);
                        downloadDialog.dismiss();
                    }
                    @Override
                    public void inProgress(float progress, long total, int id)
                    {
                        downloadDialog.setMax(100);
                        // progress is a 0..1 fraction; multiplying by 100 and truncating matches
                        // the setMax(100) scale, so 0.999 shows as 99.
                        downloadDialog.setProgress((int)(progress*100));
                    }
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.i(e.getMessage());
                        downloadDialog.dismiss();
                        Message message = Message.obtain();
                        message.what = 1;
                        message.obj = 406;
                        messageHandler.sendMessage(message);
                    }
                });
    }

    /**
     * Same flow as downloadAndOpen but with the name supplied by the page. A null, empty or
     * escaping name closes the dialog and shows the download-failure toast without sending a
     * request.
     */
    protected void downloadAttachment(String url, String fileName) {
        downloadDialog = new ProgressDialog(this);
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadDialog.setMessage("正在打开");
        downloadDialog.setCancelable(true);
        downloadDialog.show();
        Log.e(logTag, "downLoadResourceOAWithName:" + url + ",, filename:" + fileName);
        if (!isInsideDownloadDir(fileName)) {
            downloadDialog.dismiss();
            Message message = Message.obtain();
            message.what = 1;
            message.obj = 406;
            messageHandler.sendMessage(message);
            return;
        }
        HttpHelper.newGetBuilder().url(url).build().execute(
                new FileCallBack(downloadDir, fileName)
                {
                    @Override
                    public void onResponse(File file, int id)
                    {
                        Log.e(logTag, file.getAbsolutePath());
                        openFile(file);
                        downloadDialog.dismiss();
                    }
                    @Override
                    public void inProgress(float progress, long total, int id)
                    {
                        downloadDialog.setMax(100);
                        downloadDialog.setProgress((int)(progress*100));
                    }
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.i(e.getMessage());
                        downloadDialog.dismiss();
                        Message message = Message.obtain();
                        message.what = 1;
                        message.obj = 406;
                        messageHandler.sendMessage(message);
                    }
                });
    }

    /**
     * Registered as "iotjsplugin" in configWebSettings; it passes video lists to JCPlayerActivity
     * and shares card images.
     */
    public class IotJsBridge {
        @JavascriptInterface
        public void showvideo(String videoList, String orgName) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e(logTag, videoList);
                    Log.e(logTag, orgName);
                    try {
                        // The list is reused between calls, so it is emptied first to avoid
                        // appending to the previous batch.
                        if (videoInfoList.size() > 0){
                            videoInfoList.clear();
                        }
                        JSONArray videoListArray = new JSONArray(videoList);
                        Log.e(logTag, "length:" + videoListArray.length() + ":::" + videoListArray.toString());
                        for (int i = 0; i < videoListArray.length(); i++) {
                            VideoInfo videoInfo = new VideoInfo();
                            JSONObject videoItem = (JSONObject) videoListArray.get(i);
                            String name = videoItem.getString("asset_name");
                            Log.e(logTag, "assetName:" + name);
                            videoInfo.setName(name);
                            String prop7Val = videoItem.getString("prop7_val");
                            Log.e(logTag, "prop7_val:" + prop7Val);
                            videoInfo.setUrl1(prop7Val);
                            String prop5Val = videoItem.getString("prop5_val");
                            Log.e(logTag, "prop5_val:" + prop5Val);
                            videoInfo.setUrl2(prop5Val);
                            videoInfoList.add(videoInfo);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The player is started only when at least one item parsed; an empty or fully
                    // malformed array does nothing visible.
                    if (videoInfoList.size() > 0){
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // The cast works because videoInfoList is an ArrayList, which implements
                        // Serializable; the player receives it as "video_info" together with
                        // "org_name".
                        bundle.putSerializable("video_info", (Serializable) videoInfoList);
                        bundle.putString("org_name", orgName);
                        intent.putExtras(bundle);
                        intent.setClass(WebActivity.this, JCPlayerActivity.class);
                        startActivity(intent);
                    }

                }
            });
        }

        @JavascriptInterface
        public void sharecard(String imgUrl) {
            // Shares the downloaded image with a fixed chooser title.
            downloadAndShareImage(imgUrl, "分享一下");
        }
    }

    /**
     * The image name comes from the URL. A null, empty or escaping name posts what=6 and shows the
     * share-failure toast without a request. No progress dialog is shown; success goes straight to
     * shareImage.
     */
    protected void downloadAndShareImage(String url, String title) {
        String imgName = FileUtils.getFileNameFromUrl(url);
        Log.e(logTag, "shareImg downLoadImage:" + url + ",, filename:" + imgName);
        if (!isInsideDownloadDir(imgName)) {
            Message message = Message.obtain();
            message.what = 6;
            message.obj = 407;
            messageHandler.sendMessage(message);
            return;
        }
        HttpHelper.newGetBuilder().url(url).build().execute(
                new FileCallBack(downloadDir, imgName)
                {
                    @Override
                    public void onResponse(File file, int id)
                    {
                        Log.e(logTag, file.getAbsolutePath());
                        shareImage(file, title);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.i(e.getMessage());
                        Message message = Message.obtain();
                        message.what = 6;
                        message.obj = 407;
                        messageHandler.sendMessage(message);
                    }
                });
    }

    private void shareImage(File file, String title) {
        Uri uri = FileProviderHelper.getUriForFile(this, file);
        if (uri == null) {
            Log.e(logTag, "share image file open failed!");
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(intent, title));
    }

    protected void openFile(File file) {
        Log.e(logTag, "open file " + file.getAbsolutePath());
        try{
            Intent intent=new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            String type = FileProviderHelper.getMimeType(file);
            Log.e(logTag, "open file getMIMEType " + type);
            intent.setDataAndType(Uri.fromFile(file), type);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }catch (ActivityNotFoundException e){
            ToastUtils.showToast("附件不能打开，请下载相关软件！");
            e.printStackTrace();
        }
    }

    private final String logTag = "WebActivity";
    /**
     * When true, back navigation finishes the activity instead of going back a page;
     * onPageFinished resets it to false after each load.
     */
    private boolean closeWindowOnBack = false;
    private ArrayList<String> urlList = new ArrayList<String>();
    private int pageCount = 0;

    /**
     * Checked in onKeyDown after a history step; when true, the activity also finishes.
     * onPageFinished resets it.
     */
    private boolean finishPending = false;
    /**
     * Runs from onCreate after initViews, because it adds webView to homeContainer. The token is
     * read first. Settings and both JavaScript interfaces are configured before loadUrl so the
     * first page can see them. Then the page client, chrome client and download listener are
     * attached.
     */
    private void initWebView() {
        accessToken = SpUtils.getString(this,"access_token", "");
        homeContainer.addView(webView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging follows the app's own debuggable flag, so release builds keep it
            // off.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0); //可调试版本开启远程调试模式
        }
        configWebSettings(); //配置webView

        Intent intent = getIntent();
        // A missing "url" extra makes this null, which is passed to loadUrl unchanged.
        String url = intent.getStringExtra("url");
        webView.loadUrl(url);

        webView.setWebViewClient(new WebViewClient() {
            /**
             * 页面开始加载
             */
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d(logTag, "开始加载的url " + url);

            }

            /**
             * 页面结束加载
             */
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(logTag, "加载的url " + url);
                // Each finished load shows the back button and clears both back flags, so they
                // apply only to the page that set them.
                backButton.setVisibility(View.VISIBLE);
                closeWindowOnBack = false;
                finishPending = false;
            }
            /***
             * 加载网页资源异常处理
             */
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.e(logTag, "html receive an error!");
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                sslErrorHandler.cancel();
            }

            // http, https and tel links are passed to handleUrl; everything else stays in the WebView
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every intercepted navigation clears backUrl, so the back key falls back to
                // WebView history. Returning handleUrl's result keeps document, image and tel
                // links out of the WebView, while other http(s) links and other schemes return
                // false and load normally.
                backUrl = "";
                Log.d(logTag, "onPageStarted url_back set to null");
                Log.d(logTag, "shouldOverrideUrlLoading: " + url);
                if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("tel:")){
                    Log.e(logTag, "url startwith :http/https/tel");
                    return handleUrl(url);
                }
                return false;
            }
        });

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                Log.d(logTag, "打开新窗口了" + resultMsg.obj.toString());
                // New windows are logged and left to the default handling in super.
                return super.onCreateWindow(webView, isDialog, isUserGesture, resultMsg);
            }

            @Override
            public void onCloseWindow(WebView webView) {
                Log.d(logTag, "关闭窗口了");
                super.onCloseWindow(webView);
            }

            @Override
            public boolean onJsAlert(WebView webView, String url, String message, final JsResult result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(WebActivity.this);
                builder.setTitle("温馨提示");
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                });
                builder.setCancelable(false);
                builder.create().show();
                return true;
            }

            /**
             * 覆盖默认的window.confirm()
             */
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(WebActivity.this);
                builder.setTitle("警告");
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        });
                builder.setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        });
                builder.create().show();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // 在这里控制进度条
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (title.contains("商城接口返回")){
                    titleView.setText("无权限");
                } else if (title.contains("找不到网页")){
                    titleView.setText("首页");
                } else {
                    titleView.setText(title);
                }
            }

            @Override
            @SuppressLint("WrongConstant")
            public void onShowCustomView(final View view, final IX5WebChromeClient.CustomViewCallback myCallback) {
                if (customView != null) {
                    myCallback.onCustomViewHidden();
                    return;
                }
                customView = view;
                customViewCallback = myCallback;
                originalOrientation = getRequestedOrientation();


                homeContainer.setVisibility(View.GONE);
                videoContainer.addView(customView);
                videoContainer.setVisibility(View.VISIBLE);
                videoContainer.bringToFront();

                // Hide title bar
                titleLayout.setVisibility(View.GONE);

                // Change orientation
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            // Fields of the anonymous chrome client, shared by onShowCustomView and
            // onHideCustomView.
            private IX5WebChromeClient.CustomViewCallback customViewCallback;
            private int originalOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

            @Override
            public void onHideCustomView() {
                homeContainer.setVisibility(View.VISIBLE);
                if (customView == null)
                    return;

                videoContainer.removeView(customView);
                customView = null;

                videoContainer.setVisibility(View.GONE);
                try {
                    customViewCallback.onCustomViewHidden();
                } catch (Exception e) {
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                if (hasTitle) {
                    titleLayout.setVisibility(View.VISIBLE);
                }
                // Show status bar and title bar
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getWindow().setAttributes(attrs);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
                new AlertDialog.Builder(WebActivity.this).setMessage(origin + " 请求获取您的位置").setCancelable(false)
                        .setPositiveButton("允许", (dialog, which) -> callback.invoke(origin, true, false))
                        .setNegativeButton("拒绝", (dialog, which) -> callback.invoke(origin, false, false)).show();

            }


            /**
             * file chooser impl
             */
            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // 5.0+
                    fileChooserCallback = filePathCallback;

                    try {
                        Intent intent = fileChooserParams.createIntent();
                        startActivityForResult(intent, FILE_CHOOSER_REQUEST_CODE_ON_ROOT);
                    } catch (Exception e) {
                        filePathCallback.onReceiveValue(null);
                        fileChooserCallback = null;
                    }
                }

                return true;
            }

            @Override
            public void openFileChooser(ValueCallback uploadFile,
                                        String acceptType, String capture) {
                legacyFileCallback = uploadFile;

                // choose pictures
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                WebActivity.this.startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILE_CHOOSER_REQUEST_CODE_LEGACY_ON_ROOT);
            }
        });

        webView.setDownloadListener(new DownloadStartListener());
    }

    /**
     * onActivityResult tests SCAN_CODE and PICK_IMAGE before these two codes, so those constants
     * must differ from 100 and 101 or these branches are never reached.
     */
    final static int FILE_CHOOSER_REQUEST_CODE_LEGACY_ON_ROOT = 101;
    final static int FILE_CHOOSER_REQUEST_CODE_ON_ROOT = 100;
    /**
     * Set in onShowFileChooser, then answered and cleared in onActivityResult for code 100.
     */
    public ValueCallback<Uri[]> fileChooserCallback;

    /**
     * Must run after setContentView, since every field comes from the inflated layout. When the
     * "isTitle" extra is false the title bar keeps its visibility from the layout.
     */
    private void initViews() {
        homeContainer = findViewById(R.id.fl_home);
        mainTitleView = findViewById(R.id.tv_main_activity);
        retryButton = findViewById(R.id.tv_flv_retry);
        backButton = findViewById(R.id.ib_home_arrow);
        homeButton = findViewById(R.id.ib_home_btn);
        titleView = findViewById(R.id.tv_home_title);
        progressBar = findViewById(R.id.progressBar1);
        backButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);

        videoContainer = findViewById(R.id.fl_video);
        titleLayout = findViewById(R.id.rl_home_title);
        Intent intent = getIntent();
        hasTitle = intent.getBooleanExtra("isTitle", true);

        if (hasTitle){
            titleLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * When non-empty, the back key loads this URL instead of using history;
     * shouldOverrideUrlLoading resets it to "" on every intercepted navigation.
     */
    private String backUrl = "";
    private String cancelUrl = "";

    /**
     * Requests read-storage permission if it is missing, then goes on without waiting for the
     * answer. Document and image links are opened through a new JsBridge with a JSON object
     * holding the url, an empty knowledgeId, isOpen true and an empty localPath. tel: links go to
     * the dialer. Returning true stops the WebView from loading; false lets it load.
     */
    private boolean handleUrl(String url) {
        if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0x01);
        }

        String url_low = url.toLowerCase();

        JsBridge jsBridge = new JsBridge(WebActivity.this);
        JSONObject knowledge = new JSONObject();
        try{
            knowledge.put("url",url);
            knowledge.put("knowledgeId","");
            knowledge.put("isOpen",true);
            knowledge.put("localPath","");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtils.i("test1", "拦截" + url_low);

        if (url_low.contains(".doc") ||
                url_low.contains(".docx") ||
                url_low.contains(".xls")) {
            jsBridge.openFile(knowledge.toString(), null);
            return true;

        } else if (url_low.contains(".xlsx")) {
            LogUtils.i("test1", "url_low");
            jsBridge.openFile(knowledge.toString(), null);
            return true;

        } else if (url_low.contains(".ppt") ||
                url_low.contains(".pptx")) {
            jsBridge.openFile(knowledge.toString(), null);
            return true;

        } else if (url_low.contains(".pdf")) {
            LogUtils.i("WebActivity", "到了pdf");
            jsBridge.openFile(knowledge.toString(), null);
            return true;

        } else if ((url_low.contains(".jpg") ||
                url_low.contains(".jpeg") ||
                url_low.contains(".bmp") ||
                url_low.contains(".tiff") ||
                url_low.contains(".tif") ||
                url_low.contains(".png"))) {
            jsBridge.openFile(knowledge.toString(), null);
            return true;

        } else if (url.startsWith("tel:")) {
            try {
                // ACTION_VIEW with a tel: Uri opens the dialer with the number filled in, without
                // placing the call. Any failure shows a toast, and true is still returned so the
                // WebView never tries to load tel:.
                Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showToast("抱歉，当前设备不支持拨号功能！");
                Log.e(logTag, "抱歉，当前设备不支持拨号功能！");
            }
            return true;

        } else {
            return false;
        }
    }

    /**
     * Turns on JavaScript, DOM storage and the database with its path in the app cache, allows
     * script-opened windows and file access, blocks mixed content on 5.0+ and enables geolocation
     * with its database under the cache. It then registers both JavaScript interfaces. It must run
     * before loadUrl so the first page sees "rojsplugin" and "iotjsplugin".
     */
    private void configWebSettings() {
        webSettings = webView.getSettings();
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);//提高渲染的优先级
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //启用支持 JavaScript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Enable database
        webSettings.setDatabaseEnabled(true);
        String databasePath = getApplicationContext().getCacheDir()
                .getAbsolutePath();
        webSettings.setDatabasePath(databasePath);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);//提高渲染的优先级

        webSettings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW); // never allow mixed content
        }
        webSettings.setDatabaseEnabled(true);
        webSettings.setGeolocationEnabled(true);
        String dir = getCacheDir() + "/baidudata"; //设置定位的数据库路径
        webSettings.setGeolocationDatabasePath(dir);

        JsPluginBridge jsPluginBridge = new JsPluginBridge();
        webView.addJavascriptInterface(jsPluginBridge, "rojsplugin");
        IotJsBridge iotJsBridge = new IotJsBridge();
        webView.addJavascriptInterface(iotJsBridge, "iotjsplugin");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // On RESULT_OK, the "barCode" and "format" extras are returned; otherwise both are empty
        // strings with a cancel message. The intent is read only on success, so a null intent on
        // cancel is not touched.
        if (requestCode == ActivityRequestCodes.SCAN_CODE) {
            JSONObject barcode_inf = new JSONObject();
            String msg = "";
            if (resultCode == RESULT_OK) {
                String bar_code = intent.getStringExtra("barCode");
                String format = intent.getStringExtra("format");
                try {
                    barcode_inf.put("barcode", bar_code);
                    barcode_inf.put("format", format);
                    msg = "二维码获取成功";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    barcode_inf.put("barcode", "");
                    barcode_inf.put("format", "");
                    msg = "取消扫描";
                } catch (JSONException e) {
                    msg = "取消扫描";
                    e.printStackTrace();
                }
            }
            jsReturner.commonReturn(barcode_inf, msg);
        } else if (requestCode == ActivityRequestCodes.PICK_IMAGE) {
            // Uploads every selected photo at once as a multipart form. uploadCount rises on each
            // success or error, and when it reaches the selection size one final result is sent.
            // Example: three photos where one fails give a count of 3 and an array of length 2, so
            // whichever callback comes last reports the upload failure. Only when all three
            // succeed is the array returned.
            uploadCount = 0;
            JSONArray arrayUpload = new JSONArray();
            if (resultCode == RESULT_OK) {
                ArrayList<Photo> resultPhotos = intent.getParcelableArrayListExtra("keyOfEasyPhotosResult");
                if (resultPhotos != null && resultPhotos.size() > 0) {
                    for (final Photo photo : resultPhotos) {
                        Map<String, String> headersMap = new HashMap<>();
                        headersMap.put("ctype", "1");
                        headersMap.put("token", accessToken);
                        File file = new File(photo.path);
                        HttpHelper.newPostFormBuilder().url("https://files.example/minio/minio/file_upload")
                                .headers(headersMap)
                                .addFile("upload_file", file.getName(), file)
                                .addParams("application_name", AppConfig.sessionUser)
                                .build()
                                .execute(new StringCallback() {
                                    @Override
                                    public void onResponse(String photo_url, int id) {
                                        Log.d("test1", photo_url);
                                        JSONObject mJsonObj = new JSONObject();
                                        try {
                                            mJsonObj.put("name", photo.name);
                                            mJsonObj.put("path", photo_url);
                                            mJsonObj.put("size", photo.size);
                                            mJsonObj.put("type", photo.type);
                                            mJsonObj.put("isOriginal", photo.selectedOriginal);
                                            arrayUpload.put(mJsonObj);
                                            uploadCount++;
                                            if (uploadCount == resultPhotos.size()) {
                                                if (arrayUpload.length() == uploadCount) {
                                                    jsReturner.commonReturn(arrayUpload, "拍照成功");
                                                } else {
                                                    jsReturner.commonReturnError("照片上传失败");
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        Log.d("test1", e.toString());
                                        if (++uploadCount == resultPhotos.size()) {
                                            jsReturner.commonReturnError("照片上传失败");
                                        }
                                    }
                                });
                    }
                    // Returning here stops the cancel result below from being sent while uploads
                    // are pending; the callbacks answer the page instead.
                    return;
                }
            }
            // Reached on cancel or an empty selection; the page gets an empty array with a cancel
            // message.
            jsReturner.commonReturn(arrayUpload, "取消选择");
        } else if (requestCode == FILE_CHOOSER_REQUEST_CODE_LEGACY_ON_ROOT) {
            if (null == legacyFileCallback) return;
            // A cancelled pick or a missing intent gives null, which tells the page no file was
            // chosen.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            legacyFileCallback.onReceiveValue(result);
            legacyFileCallback = null;
        } else if (requestCode == FILE_CHOOSER_REQUEST_CODE_ON_ROOT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // 5.0+
                // parseResult returns null for a non-OK result code, so cancelling also releases
                // the page's pending chooser request.
                fileChooserCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                fileChooserCallback = null;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        webView = new DWebView(this);
        jsReturner = new JsBridge(WebActivity.this);
        webView.addJavascriptObject(jsReturner, null);
        downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + "ro";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Class<?> clazz = webView.getSettings().getClass();
                // getMethod throws NoSuchMethodException instead of returning null, so a settings
                // class without this method is handled by the catch below.
                Method method = clazz.getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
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
        appContext = this;

        int currentapiVersion = Build.VERSION.SDK_INT;
        // From 6.0 on, a runtime permission request is made; of these four, only
        // WRITE_EXTERNAL_STORAGE needs user approval, and the others are granted at install.
        if (currentapiVersion >= Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<>();
            permissionList.add(Manifest.permission.INTERNET);
            permissionList.add(Manifest.permission.ACCESS_NETWORK_STATE);
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissionList.add(Manifest.permission.ACCESS_WIFI_STATE);
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), 1);
        }

        if (currentapiVersion >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
        if (instance == null){
            instance = this;
        }
        // Writes false to the "isNormalStop" preference each time this activity is created.
        SpUtils.putBoolean(ROApplication.appContext,"isNormalStop",false);
        initViews();
        initWebView();
    }

    @Override
    protected void onDestroy() {
        clearCookies(WebActivity.this);
        if (webView != null) {
            webView.clearHistory();
            webView.clearCache(true);
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
            webView.removeAllViews();
            webView.destroy();

            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (backUrl != null && !backUrl.isEmpty()) {
            Log.e(logTag, "isNotEmpty url_back:" + backUrl);
            if (closeWindowOnBack) {
                finish();
                Log.e(logTag, "关闭整个activity了");
            } else {
                webView.loadUrl(backUrl);
            }
            return true;
        }
        Log.e(logTag, "isEmpty url_back:" + backUrl);

        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            if (closeWindowOnBack) {
                finish();
                Log.e(logTag, "关闭整个activity了");
            } else {
                webView.goBack();
                Log.e(logTag, "回退了..");
            }
            // After a history step, a pending finish also closes the activity.
            if (finishPending) {
                finish();
            }
            return true;
        }
        Log.e(logTag, "onKeyDown: onBackPressed");
        // With no backUrl and no history, the default handling runs, and for the back key this
        // finishes the activity.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
        // pauseTimers affects JavaScript timers and layout for every WebView in the process, so it
        // is paired with resumeTimers in onResume.
        webView.pauseTimers();
        Log.e(logTag, "step into onpause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        webView.resumeTimers();
    }

    /**
     * Formats down to seconds, giving 14 digits; downloadAndOpen uses it for file names, so names
     * are unique only once per second.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());

    /**
     * Filled by showvideo and passed whole to JCPlayerActivity; each call clears it before
     * parsing.
     */
    private List<VideoInfo> videoInfoList = new ArrayList<>();


    int retryIndex = 0;
}
