/*
 * Application class that publishes a static context and two handlers, registers crash handling,
 * and installs one OkHttp client with persisted cookies and header logging. Other code posts
 * messages with what 2000 or 2001 to messageHandler. The handler looks up the notification manager
 * and passes the message text to showNotification. showNotification builds a high-importance
 * notification on the app channel that opens SplashActivity when tapped, and gives each one a new
 * id.
 */
package com.fenmenia.rohy.gloabal;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.blankj.utilcode.util.SPUtils;
import com.fenmenia.rohy.R;
import com.fenmenia.rohy.activity.SplashActivity;
import com.fenmenia.rohy.widget.PersistentCookieStore;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.cookie.CookieJarImpl;

import app.config.AppConfig;
import app.crash.CrashHandler;
import app.util.X5Initializer;
import app.init.core.AppInitializer;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class ROApplication extends Application {

	public static Context appContext;
	public static Handler messageHandler, mainHandler;
	private NotificationManager notificationManager;

	/**
	 * Ids start at 2, apart from the id 1 that ForegroundService posts its foreground notification
	 * under. Each call adds one, so 2, 3, 4 each stay on screen instead of replacing one another.
	 */
	private int notificationId = 2;

	/**
	 * Same channel id and name as ForegroundService, so both post into one channel.
	 */
	private String channelId = "xdzc_ro_channel_id";
	private String channelName = "xdzc_ro_notification_name";
	NotificationChannel notificationChannel = null;
	private int lockscreenVisibility = Notification.VISIBILITY_PUBLIC;

	@SuppressLint("NewApi")
	public void showNotification(String content) {
		// 定义Notification的各种属性

		Notification.Builder builder = new Notification.Builder(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// 注意渠道ID的唯一性; 渠道名必须有且合理
			notificationChannel = new NotificationChannel(channelId,
					channelName, NotificationManager.IMPORTANCE_HIGH);
			notificationChannel.enableLights(true);
			notificationChannel.setLightColor(Color.RED);
			notificationChannel.setShowBadge(true);
			notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
				// 为该渠道创建通知（Notification）
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(notificationChannel);
			builder = new Notification.Builder(this).setChannelId(channelId);
		}

			// 设置通知 PendingIntent
		PendingIntent intent = PendingIntent.getActivity(this, 0, new Intent(
				this, SplashActivity.class), 0);

			// 设置通知图标
		builder.setSmallIcon(R.mipmap.notification4);
			// 设置通知图标下方提示文字
		builder.setTicker("你有一条新消息");
			// 设置应用时间
		builder.setWhen(System.currentTimeMillis());
			// 标题
		builder.setContentTitle("通知栏通知");
			// 内容
		builder.setContentText(content);
			// 设置点击事件
		builder.setContentIntent(intent);
			/*
			 * 值为：Notification.DEFAULT_VIBRATE ：添加默认震动提醒
			 * Notification.DEFAULT_SOUND ：添加默认声音提醒
			 * Notification.DEFAULT_LIGHTS ：添加默认三色灯提醒
			 * Notification.DEFAULT_ALL ：添加默认以上3种全部提醒
			 */
		builder.setDefaults(Notification.DEFAULT_ALL);

			// 自动取消
		builder.setAutoCancel(true);

		Notification notification =  builder.getNotification();

			// 将builder对象转换为普通的notification并利用notificationManager.notify()通知用户
		notificationManager.notify(notificationId, notification);

		notificationId++;

	}



	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else, because other code such as ForegroundService reads appContext
		// as soon as it runs.
		appContext = this;
		mainHandler = new Handler();
		Log.e("ROApplication", "step ROApplication: oncreate");
		//如果用户已同意协议，则初始化X5内核
		if(SPUtils.getInstance().getBoolean(AppConfig.agreePrivacyFlag, false)){
			X5Initializer.init(this);
		}
		AppInitializer.init(this);

			//消息通知设置
		messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Log.e("OkHttpUtils", "handleMessage");

				switch (msg.what) {
					case 2000:
						notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						showNotification(msg.obj.toString());
						break;
					case 2001:
						notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						showNotification(msg.obj.toString());
						break;
					default:
						break;
				}
			}
		};
			// 崩溃处理配置
		CrashHandler crashHandler = CrashHandler.getInstance();
			// 注册crashHandler
		crashHandler.init(getApplicationContext());

			// 创建自定义持久化cookie存储
		CookieJarImpl cookieJar = new CookieJarImpl(new PersistentCookieStore(
				getApplicationContext()));


			// 配置OkHttp客户端
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();

			//打印等级
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
		// The same logger is added at both levels, so each request's headers are logged twice:
		// once as the app built the request and once as it went over the network.
		OkHttpClient okHttpClient = new OkHttpClient.Builder()
				.cookieJar(cookieJar)
				.addInterceptor(loggingInterceptor)
				.addNetworkInterceptor(loggingInterceptor)
				.build();

		// Makes this client the one that OkHttpUtils requests go through.
		OkHttpUtils.initClient(okHttpClient);

	}
}
