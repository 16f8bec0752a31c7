/*
 * Runs a repeating account check for the logged-in user in the background. onStart reads the
 * polling interval from AppConfig and the user from the start intent, then schedules a TimerTask
 * on the Timer created in onCreate. Each tick downloads the balance and campaign list through
 * CommonHelper and turns them into account-check messages. It saves those messages under
 * "custmessages", posts a notification when any exist, and broadcasts the count. onDestroy cancels
 * the Timer. balance, campaigns and newmessages keep the last successful values, so a failed
 * download reuses the previous tick's data.
 */
package com.torvenia.app.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.torvenia.app.AppConfig;
import com.torvenia.app.AppContext;
import com.torvenia.app.R;
import com.torvenia.app.bean.Campaign;
import com.torvenia.app.bean.Message;
import com.torvenia.app.bean.TopConnectResult;
import com.torvenia.app.bean.User;
import com.torvenia.app.common.CommonHelper;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MessageService extends Service {

	private AppContext appContext;
	private String TAG = "MessageService";
	private User mLoginUser;
	/**
	 * Static, so every instance shares it; both downloads in a tick overwrite it in turn.
	 */
	private static TopConnectResult topResult;
	private ArrayList<Campaign> campaigns = new ArrayList<Campaign>();
	private ArrayList<Message> newmessages = new ArrayList<Message>();
	private int newmsgcount = 0;
	private int oldmsgcount = 0;
	private Notification noti;
	private String balance;
	/**
	 * Default of 30 minutes in milliseconds (1,800,000), replaced in onStart when the configured
	 * interval is nonzero.
	 */
	private long timeInterval = 30 * 60 * 1000;
	private boolean isStop = true;

	private Timer timer;

	private TimerTask task;

	/**
	 * Returning null means the service can only be started, never bound.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// One Timer per service instance; once cancelled in onDestroy it cannot schedule again, so
		// a later start needs a new instance.
		timer = new Timer();
		appContext = (AppContext) getApplication();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// A null intent carries no user, so nothing is scheduled.
		if (intent == null) {
			return;
		}
		try {
			long conf_msg_interval = AppConfig.getAcceptMessageInterval();
			// The configured value is in minutes, e.g. 15 gives 1000 * 60 * 15 = 900,000 ms; zero
			// keeps the default.
			if (conf_msg_interval != 0) {
				timeInterval = 1000 * 60 * conf_msg_interval;
			}
			// If the intent has no extras this throws, the catch below runs, and no task is
			// scheduled.
			mLoginUser = (User) intent.getExtras().getSerializable("loginuser");
			task = new TimerTask() {
				@Override
				public void run() {
					initSimbaMessages();
				}
			};
			// First run after one second, then every timeInterval; each onStart call adds another
			// task to the same Timer.
			timer.schedule(task, 1000, timeInterval);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}

	/**
	 * 获取账户余额和推广计划，生成账户体检消息并通知
	 */
	private void initSimbaMessages() {

		// Each step has its own try, so a failed balance download does not stop the campaign
		// download or the save and broadcast.
		try {
			topResult = CommonHelper.downloadAccountBalance(
					mLoginUser.getNick(), mLoginUser.getSessionkey());
			if (!topResult.getIsAPIError() && !topResult.getIsLocalError()) {
				balance = topResult.getSoapObject().getProperty("Balance").toString();
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			e.printStackTrace();
		}

		try {
			topResult = CommonHelper.downloadAccountSimbaCampaigns(
					mLoginUser.getNick(), mLoginUser.getSessionkey());
			if (!topResult.getIsAPIError() && !topResult.getIsLocalError()) {
				campaigns = CommonHelper.parseCampaigns(topResult.getSoapObject());
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			e.printStackTrace();
		}

		try {
			// If balance was never loaded, parsing throws; the notification is skipped, and the
			// save and broadcast below still use the previous messages and count.
			newmessages = CommonHelper.parseAccountMessages(campaigns, Double.parseDouble(balance));
			newmsgcount = newmessages.size();
			if (newmsgcount != 0) {
				initNotification("淘快车新账户体检结果","亲，您有"+newmsgcount+"条新账户体检结果未阅读");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Runs on the Timer thread, after all three steps whether or not they succeeded.
		appContext.saveObject(newmessages, "custmessages");
		//发广播通知首页更新消息条数
		Intent intent = new Intent();
		intent.putExtra("msgcount", newmsgcount);
		// The count travels under "msgcount" with this action so a receiver on the main screen can
		// update its badge.
		intent.setAction("android.intent.action.Main");
		sendBroadcast(intent);
	}

	/**
	 * 初始化通知
	 */
	private void initNotification(CharSequence notititle, String notimsg) {
		int icon = R.drawable.icon;// 通知图标
		long when = System.currentTimeMillis();// 通知产生的时间，会在通知信息里显示
		/**
		 * 创建一个通知，属性有3个
		 * 
		 * @param icon
		 *            图标
		 * @param tickerText
		 *            状态栏显示的通知文本提示
		 * @param when
		 *            时间
		 */
		noti = new Notification(icon, notititle, 10000 + when);
		/** 持续提醒直到用户响应 */
		noti.flags = Notification.FLAG_INSISTENT;

		Notification mNotification = new Notification();
		// 设置通知显示的图标
		mNotification.icon = R.drawable.icon;
		// 设置通知的内容
		mNotification.tickerText = notititle;
		// 设置通知发生的时间
		mNotification.when = System.currentTimeMillis();
		// 通知默认的声音 震动
		mNotification.defaults = Notification.DEFAULT_VIBRATE
				| Notification.DEFAULT_SOUND;
		// 点击后自动清除，只提醒一次
		mNotification.flags = Notification.FLAG_AUTO_CANCEL
				| Notification.FLAG_ONLY_ALERT_ONCE;

		/**
		 * Notification的PendingIntent为当用户点击通知图标时候，所启动的Activity
		 */
		Intent intent = new Intent(this, Main.class);
		// tabindex 2 in the extras tells Main which tab to open when the notification is tapped.
		Bundle bundle = new Bundle();
		bundle.putInt("tabindex", 2);
		intent.putExtras(bundle);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				intent, 0);
		mNotification.contentIntent = contentIntent;
		// Title and body go into the extras, since only the ticker text is set on the fields
		// above.
		mNotification.extras.putCharSequence(Notification.EXTRA_TITLE, notititle);
		mNotification.extras.putCharSequence(Notification.EXTRA_TEXT, notimsg);
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
		// The fixed id 2 makes each new notification replace the previous one instead of stacking.
		mNotificationManager.notify(2, mNotification);

	}
}
