/*
 * Sets up the Tencent X5 web core: downloads are allowed without Wi-Fi, and a listener logs
 * download progress, download result and install result. A second initX5Environment call is made
 * when the download result code is not 200. Initialization is started once directly, and the
 * callbacks only log. AppConfig.firstLaunchDone is set as soon as init has made these calls.
 */
package app.util;

import android.content.Context;
import android.util.Log;

import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;

import app.config.AppConfig;

public class X5Initializer {
  public static void init (Context context) {
    QbSdk.setDownloadWithoutWifi(true);
    QbSdk.setTbsListener(new TbsListener() {

      @Override
      public void onDownloadFinish(int resultCode) {
        // 下载完成
        Log.d("test1", "是否下载成功:" + resultCode);
        // Only a result code other than 200 triggers another initX5Environment call.
        if (resultCode != 200) {
          //预加载
          QbSdk.initX5Environment(context, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
              //X5内核加载完毕
              Log.d("test1", "内核加载完毕");
            }

            @Override
            public void onViewInitFinished(boolean isX5Core) {
              //X5内核初始化完成,无论失败还是成功都是回调该方法，isX5Core=true表示使用的是X5内核
              Log.d("test1", "是否使用X5内核" + isX5Core);
            }
          });
        }
      }

      @Override
      public void onDownloadProgress(int progress) {
        // 下载进度
        Log.d("test1", "加载内核进度:" + progress);
      }

      @Override
      public void onInstallFinish(int resultCode) {
        // 安装完成
        Log.d("test1", "是否安装成功:" + resultCode);
      }
    });

    //预加载
    QbSdk.initX5Environment(context, new QbSdk.PreInitCallback() {
      @Override
      public void onCoreInitFinished() {
        //X5内核加载完毕
        Log.d("test1", "内核加载完毕");
      }

      @Override
      public void onViewInitFinished(boolean isX5Core) {
        //X5内核初始化完成,无论失败还是成功都是回调该方法，isX5Core=true表示使用的是X5内核
        Log.d("test1", "是否使用X5内核" + isX5Core);
      }
    });
    AppConfig.firstLaunchDone = true;
  }
}
