/*
 * Foreground service that keeps a permanent notification on the shared app channel, which opens
 * HomeActivity, and starts itself again when destroyed unless the isNormalStop preference is true.
 * onCreate reads the stored user code and calls startForeground. onStartCommand rereads the user
 * code and returns START_STICKY, so the system recreates the service after killing it. A handler
 * sums six unread counters into the launcher icon badge and removes the badge when all are zero.
 */
package com.fenmenia.rohy.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.fenmenia.rohy.R;
import com.fenmenia.rohy.activity.HomeActivity;
import com.fenmenia.rohy.gloabal.ROApplication;

import app.util.SpUtils;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Keeps the app in the foreground with a permanent notification, and restarts itself when
 * destroyed, unless it was stopped on purpose (isNormalStop set).
 */
public class ForegroundService extends Service {

	private static final String TAG = ForegroundService.class.getSimpleName();

	private static boolean running = false;
	private String userCode;

	private int unreadMessages;    //未读新消息数量
	private int unreadNotices;    //未读通知数量
	private int unreadFollows;    //未读关注数量
	private int unreadOrders;     //未读订单数量
	private int unreadReplies;    //未读回复数量
	private int unreadAlerts;    //未读预警数量

	private int totalUnread;    //总未读数
	private boolean stoppedNormally = false;


	//根据未读数量更新桌面图标角标
	Handler badgeHandler = new Handler() {
		// Any message recomputes the badge from the current counter values; the message's contents
		// are not read.
		public void handleMessage(Message msg) {

			stoppedNormally = SpUtils.getBoolean(ROApplication.appContext, "isNormalStop", false);

			//没有未读消息清除角标
			if (unreadMessages == 0 && unreadNotices == 0 && unreadFollows == 0 && unreadOrders == 0 && unreadReplies == 0 && unreadAlerts == 0) {

				ShortcutBadger.removeCount(getBaseContext());

			} else {
				// For example, 3 messages, 1 notice and 2 replies give a badge of 6.
				totalUnread = unreadMessages + unreadNotices + unreadFollows + unreadOrders + unreadReplies + unreadAlerts;
				Log.d(TAG, "总条数" + totalUnread);
				ShortcutBadger.applyCount(getBaseContext(), totalUnread);
			}

			super.handleMessage(msg);
		}
	};

	private String channelId = "xdzc_ro_channel_id";
	private String channelName = "xdzc_ro_notification_name";
	NotificationChannel notificationChannel = null;

	private void createForegroundNotification() {
		Notification.Builder builder = new Notification.Builder(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// 设置通知渠道
			//注意渠道ID的唯一性; 渠道名必须有且合理
			notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
			notificationChannel.enableLights(true);
			notificationChannel.setLightColor(Color.RED);
			notificationChannel.setShowBadge(true);
			notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			// 为该渠道创建通知（Notification）
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(notificationChannel);
			// Replaces the builder made above so the notification is tied to the channel just
			// created.
			builder = new Notification.Builder(this).setChannelId(channelId);
		}


		//图标
		builder.setSmallIcon(R.mipmap.icon);
		//时间
		builder.setWhen(System.currentTimeMillis());
		//消息可清除
		builder.setAutoCancel(true);
		//消息标题
		builder.setContentTitle("资源运营");
		//消息内容
		builder.setContentText("触摸可进入首页");

		boolean isMainActive = ActivityStack.isActivityAlive(HomeActivity.class);
		Log.e(TAG, "true isMainActivie:" + isMainActive);

		//点击通知进入首页
		Intent notificationIntent = new Intent(this, HomeActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		builder.setContentIntent(contentIntent);

		// decodeResource can return null, so the large icon is set only when decoding succeeds.
		Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon);
		if (icon != null) {
			builder.setLargeIcon(icon);
		}

		// Id 1 stays fixed; ROApplication's own notifications start at 2, so they do not replace
		// this one.
		startForeground(1, builder.build());
	}

	public ForegroundService() {
	}


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Empty string when no user code is stored.
		userCode = SpUtils.getString(ROApplication.appContext, "user_code", "");
		createForegroundNotification();
	}

	@Override
	public void onDestroy() {
		stopForeground(true);

		//服务被销毁时主动重新启动
		// A stop on purpose sets isNormalStop first, so the service stays stopped.
		stoppedNormally = SpUtils.getBoolean(ROApplication.appContext, "isNormalStop", false);
		if (stoppedNormally) {
			// 正常停止时不再重新启动
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// From Android O a background start must use startForegroundService, which this
			// service satisfies by calling startForeground in onCreate.
			startForegroundService(new Intent(ROApplication.appContext, ForegroundService.class));

		} else {
			startService(new Intent(ROApplication.appContext, ForegroundService.class));
		}

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		userCode = SpUtils.getString(ROApplication.appContext, "user_code", "");

		super.onStartCommand(intent, flags, startId);
		// With START_STICKY, a killed service is recreated and onStartCommand runs again, possibly
		// with a null intent, which this method does not read.
		return START_STICKY;
	}


}
