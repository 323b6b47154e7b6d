/*
 * Downloads a file named by the launching intent and shows it inside a TbsReaderView placed in the
 * root layout. onCreate must build the views before starting the download, because the download
 * callback opens the file in readerView. The file is saved under the app's external "Download"
 * folder with the current time in milliseconds as its base name. A horizontal progress dialog
 * tracks the download, and the back button closes the screen.
 */
package com.fenmenia.rohy.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.tencent.smtt.sdk.TbsReaderView;
import com.fenmenia.rohy.R;
import com.zhy.http.okhttp.callback.FileCallBack;

import common.view.statusbar.StatusBarHelper;
import app.util.FileProviderHelper;
import app.util.HttpHelper;
import app.util.ToastUtils;

import java.io.File;

import okhttp3.Call;

public class TbsActivity extends Activity {

    private RelativeLayout rootLayout;
    private TbsReaderView readerView;
    private ProgressDialog progressDialog;

    private void openFileFromUrl() {

        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("正在打开");
        progressDialog.setCancelable(true);
        progressDialog.show();


        String url = getIntent().getStringExtra("url");
        String ext = getIntent().getStringExtra("ext");
        LogUtils.i("test1", "网址：" + url);
        String path = url;
        // For URLs that contain this host string, the query string is dropped first, so any dots
        // after '?' cannot change the suffix.
        if (url.contains("yonyou.com")) {
            path = url.split("\\?")[0];
        }
        String[] sp = path.split("\\.");
        String suffix = sp[sp.length-1];
        if (suffix.contains("&")) {
            String[] sp1 = suffix.split("&");
            suffix = sp1[0];
        }

        // When "ext" is given, it is appended rather than replacing the suffix: "pdf" with ext
        // "bak" becomes "pdf.bak".
        if (ext != null) {
            suffix += "." + ext;
        }

        // The saved name is the current millis, a dot, and the suffix, for example
        // "1700000000000.pdf"; the time-based name keeps each download in a separate file.
        HttpHelper.newGetBuilder().url(url).build().execute(new FileCallBack(getExternalFilesDir("Download").getPath(), TimeUtils.getNowMills() +"." + suffix) {
            @Override
            public void onResponse(File response, int id) {
                Log.d("test1", id + "");
                progressDialog.dismiss();
                // The file is opened only for request id 0; preOpen checks the reader's support
                // for the type derived from the file name before openFile receives the path and a
                // temporary folder.
                if (id == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("filePath", response.getPath());
                    bundle.putString("tempPath", getExternalFilesDir("Download").getAbsolutePath());
                    boolean preOpen = readerView.preOpen(FileProviderHelper.getFileType(response.getName()),false);
                    if (preOpen) {
                        readerView.openFile(bundle);
                    } else {
                        ToastUtils.showToast("附件不能打开，请下载相关软件！");
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                progressDialog.dismiss();
                ToastUtils.showToast(e.toString());
            }

            @Override
            public void inProgress(float progress, long total, int id) {
                // progress arrives as a fraction from 0 to 1 and is scaled to a 0–100 bar, so
                // 0.375 shows as 37.
                progressDialog.setMax(100);
                progressDialog.setProgress((int) (progress * 100));
            }
        });
    }

    private void initViews() {
        // 根布局
        rootLayout = findViewById(R.id.root);
        // 返回按钮
        ImageButton backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 文件阅读view
        readerView = new TbsReaderView(this, new TbsReaderView.ReaderCallback() {
            @Override
            public void onCallBackAction(Integer actionType, Object args, Object result) {

            }
        });
        // readerView is added here in code to fill the root layout, so it already exists when the
        // download callback uses it.
        rootLayout.addView(readerView,new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tbs);
        StatusBarHelper.setColor(this, getResources().getColor(R.color.white), 0);
        StatusBarHelper.setLightMode(this);
        initViews();
        openFileFromUrl();
    }

    @Override
    protected void onDestroy() {
        // The reader is stopped after super.onDestroy, so it is released with the screen.
        super.onDestroy();
        // 销毁 文件阅读view
        readerView.onStop();
    }
}
