/*
 * Tests LoginProc, which signs a seller in and downloads the account before opening Main, against
 * the data held by a StandInServer. A fresh server is started in @Before and stopped in @After for
 * each test. AppContext is read back to check what sign-in stored: user properties and cached
 * objects for campaigns, the report and messages. Three outcomes are covered: a full download, a
 * sign-in failure that clears the login and opens nothing, and a later step failing while Main
 * still opens.
 */
package com.torvenia.app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvenia.app.AppContext;
import com.torvenia.app.R;
import com.torvenia.app.bean.Message;
import com.torvenia.standin.StandInServer;
import com.torvenia.standin.StandInStore;
import com.torvenia.standin.StartDriver;

import java.time.LocalDate;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginProcTest {
	private StandInServer server;
	private AppContext app;

	@Before
	public void start() throws Exception {
		server = StandInServer.start();
		app = (AppContext) RuntimeEnvironment.getApplication();
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void signInDownloadsTheAccountStepByStepAndOpensMain() throws Exception {
		StandInStore.Seller s = server.store().sellers.get(0);
		s.id = 3000000001L; // an account id above the int range
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// The launcher intent lets the app route itself to LoginProc, and launchAndWait returns
		// that LoginProc activity.
		Activity login = StartDriver.launchAndWait(app, launch, LoginProc.class.getName());
		// LoginProc finishes itself after its last step, so isFinishing marks the end of the
		// download.
		StartDriver.waitUntil(login::isFinishing);
		// every step moved the bar; the last tip names the health check
		assertEquals(100, ((ProgressBar) login.findViewById(R.id.download_progress)).getProgress());
		assertEquals("解析直通车账户体检结果...", ((TextView) login.findViewById(R.id.download_tips)).getText().toString());
		assertEquals(Main.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertNull(ShadowToast.getTextOfLatestToast());
		// the SOAP service and the API only over HTTPS
		assertFalse(server.plainHosts.contains("soap-service.example") || server.plainHosts.contains("gw.api.example"));

		// Compared as a string, so an id above Integer.MAX_VALUE (2147483647), such as 3000000001,
		// shows the id was kept whole.
		assertEquals(String.valueOf(s.id), app.getProperty("user.uid"));
		// The stored session key must map back to this same seller object in the server's session
		// table.
		assertSame(s, server.store().sessions.get(app.getProperty("user.sessionkey")));
		assertEquals(s.nick, app.getProperty("user.nick"));
		assertEquals(s.avatar, app.getProperty("user.avatar"));
		assertEquals(s.balance, app.getProperty("user.balance"));
		assertEquals(s.subwayToken, app.getProperty("user.subwaytoken"));
		assertEquals(3, ((List<?>) app.readObject("campaigns")).size());
		List<double[]> rpt = (List<double[]>) app.readObject("custaccountrpt");
		// Adds index 0 of yesterday's daily row for every ad group of s. Index 29 of the report's
		// first row must equal this total.
		long impressions = 0;
		for (StandInStore.AdGroup a : server.store().adGroups(s)) {
			impressions += a.daily.get(LocalDate.now().minusDays(1))[0];
		}
		assertEquals(5, rpt.size());
		// A delta of 0 makes the double comparison exact.
		assertEquals(impressions, rpt.get(0)[29], 0);
		List<Message> messages = (List<Message>) app.readObject("custmessages");
		assertEquals("日限额不足下线", messages.get(0).getTitle());
		// The unread count saved at sign-in; MainTest expects the badge to start from this value
		// of 1.
		assertEquals("1", app.getProperty("user.initmsgcount"));
	}

	@Test
	public void failedSignInClosesAndClearsTheLogin() throws Exception {
		// a callback carrying an error, and a seller without an ad account
		String[][] cases = { { "无此卖家", "授权失败，请重新登录" }, { "小林杂货铺", "您尚未开通直通车，不能使用该服务。" } };
		for (String[] c : cases) {
			// A uid is set before each case, so the null check below proves LoginProc removed it
			// rather than that it was never set.
			app.setProperty("user.uid", "1");
			// Clears recorded toasts, so the second case cannot pass on the first case's toast.
			ShadowToast.reset();
			Activity login = Robolectric.buildActivity(LoginProc.class,
					new Intent(Intent.ACTION_VIEW, Uri.parse(server.signIn(c[0])))).setup().get();
			StartDriver.waitUntil(login::isFinishing);
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
			assertNull(app.getProperty("user.uid"));
			// Nothing is started on failure, so Main never opens.
			assertNull(shadowOf(app).getNextStartedActivity());
		}
	}

	@Test
	public void laterStepFailingStillOpensMain() throws Exception {
		// the ad account answers without a balance
		server.store().sellers.get(0).balance = null;
		Activity login = Robolectric.buildActivity(LoginProc.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(server.signIn(null)))).setup().get();
		StartDriver.waitUntil(login::isFinishing);
		// A failing later step shows the ignore-error toast instead of clearing the login.
		assertEquals(app.getString(R.string.global_error_ignore), ShadowToast.getTextOfLatestToast());
		Activity main = Robolectric.buildActivity(Main.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// With no balance stored, the account tab shows a dash before the unit.
		assertEquals("-元", ((TextView) main.findViewById(R.id.account_price)).getText().toString());
	}
}
