/*
 * Walks the More tab after sign-in. It covers the user line, the message switch that stops or
 * restarts MessageService and greys the interval row, and the interval dialog's checks and saving.
 * It also covers the Wi-Fi-only update check, customer service with and without the workbench
 * package, the feedback and about screens, and switching account through a new sign-in. Each click
 * idles the main looper, so dialogs, toasts and started components are recorded before the checks.
 * Service starts and stops come from Robolectric's records, and each read consumes one entry.
 */
package com.torvenia.app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvenia.app.AppConfig;
import com.torvenia.app.AppContext;
import com.torvenia.app.R;
import com.torvenia.standin.StandInServer;
import com.torvenia.standin.StartDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {

	@Test
	public void settings() throws Exception {
		StandInServer server = StandInServer.start();
		try {
			AppContext app = (AppContext) RuntimeEnvironment.getApplication();
			Activity main = StartDriver.startToMain();
			click(main, R.id.main_footbar_more);
			assertEquals("[托维尼亚旗舰店]", ((TextView) main.findViewById(R.id.cur_user)).getText().toString());
			// Drops the service start made at sign-in, so the next started service seen is the one
			// a switch causes.
			shadowOf(app).clearStartedServices();

			// polling off: closed switch, grey interval, service stopped; the interval row is shut
			ImageView sw = main.findViewById(R.id.button_acceptmsg);
			TextView interval = main.findViewById(R.id.set_interval);
			assertEquals("30分钟", interval.getText().toString());
			sw.performClick();
			// getCreatedFromResId tells which drawable resource the switch image was set from.
			assertEquals(R.drawable.btn_switch_close, shadowOf(sw.getDrawable()).getCreatedFromResId());
			assertEquals(Color.GRAY, interval.getCurrentTextColor());
			assertEquals("消息提醒已关闭", ShadowToast.getTextOfLatestToast());
			assertFalse(app.isAcceptMessage());
			assertEquals(MessageService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
			click(main, R.id.set_acceptmsg_interval);
			// With polling off, the interval row opens no dialog.
			assertNull(ShadowAlertDialog.getLatestAlertDialog());

			// polling on again: open switch, blue interval, service started with the user
			sw.performClick();
			assertEquals(R.drawable.btn_switch_open, shadowOf(sw.getDrawable()).getCreatedFromResId());
			assertEquals(main.getResources().getColor(R.color.listitem_blue), interval.getCurrentTextColor());
			assertEquals("消息提醒已开启", ShadowToast.getTextOfLatestToast());
			// The restart carries the logged-in user as a serializable extra.
			assertNotNull(shadowOf(app).getNextStartedService().getSerializableExtra("loginuser"));

			// the interval: empty and out of range refused, 60 saved and the service restarted
			assertEquals("请输入间隔时间", enterInterval(main, ""));
			assertEquals("请输入间隔时间10-300分钟", enterInterval(main, "9"));
			assertEquals("请输入间隔时间10-300分钟", enterInterval(main, "301"));
			// Refused input saves nothing and starts no service.
			assertEquals(0, AppConfig.getAcceptMessageInterval());
			assertNull(shadowOf(app).getNextStartedService());
			enterInterval(main, "60");
			assertEquals("60分钟", interval.getText().toString());
			assertEquals(60, AppConfig.getAcceptMessageInterval());
			// A valid interval stops the running service and starts it again with the user.
			assertNotNull(shadowOf(app).getNextStoppedService());
			assertNotNull(shadowOf(app).getNextStartedService().getSerializableExtra("loginuser"));
			// The three-digit limit turns 12345678901 into 123, which lies inside 10 to 300 and is
			// saved.
			enterInterval(main, "12345678901"); // the field keeps three digits
			assertEquals("123分钟", interval.getText().toString());

			// update check: Main allows it on Wi-Fi only
			click(main, R.id.set_update);
			assertEquals("亲，请切换到WIFI下再更新", ShadowToast.getTextOfLatestToast());
			// UmengUpdateAgent.update answers 2 (not on Wi-Fi) until the active network is
			// connected Wi-Fi, and 1 (no update) after.
			shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
			click(main, R.id.set_update);
			assertEquals("亲，您的推广助手已经是最新版本了", ShadowToast.getTextOfLatestToast());

			// customer service: download offer without the workbench, a chat handed to it with it
			click(main, R.id.set_service);
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("尚未安装卖家工作台，现在去下载吗？", shadowOf(offer).getMessage().toString());
			// Accepting the offer starts a view intent for the download page.
			offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("http://workbench-download.example/", shadowOf(app).getNextStartedActivity().getDataString());
			// Installing a package with this name switches the next click to the chat broadcast.
			PackageInfo jdy = new PackageInfo();
			jdy.packageName = "com.taobao.qianniu";
			shadowOf(app.getPackageManager()).installPackage(jdy);
			click(main, R.id.set_service);
			Intent chat = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
			assertEquals("WANGWANG_CHAT", chat.getStringExtra("command"));
			assertEquals("推广助手客服", chat.getStringExtra("chatNick"));

			click(main, R.id.set_feedback);
			assertEquals(FeedBack.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
			click(main, R.id.set_about);
			assertEquals(About.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

			// switch account: sign-in page, Main closed, login cleared; signing in reaches Main again
			click(main, R.id.set_login);
			// Opening the sign-in page also finishes Main and clears the login at once.
			Intent signIn = shadowOf(app).getNextStartedActivity();
			assertTrue(signIn.getDataString().startsWith("http://oauth.example/authorize?"));
			assertTrue(main.isFinishing());
			assertNull(app.getLoginUNick());
			// Replays the sign-in intent and waits until Main runs again, which stores the nick
			// anew.
			StartDriver.launchAndWait(app, signIn, Main.class.getName());
			assertEquals("托维尼亚旗舰店", app.getLoginUNick());
		} finally {
			server.stop();
		}
	}

	/**
	 * Idles after the click, so fragment changes, dialogs and posted update answers take effect
	 * before the caller checks.
	 */
	private static void click(Activity main, int id) {
		main.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the latest toast. After valid input this may be an older toast, so callers check the
	 * saved value instead.
	 */
	private static String enterInterval(Activity main, String minutes) {
		click(main, R.id.set_acceptmsg_interval);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.edit_interval)).setText(minutes);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}
}
