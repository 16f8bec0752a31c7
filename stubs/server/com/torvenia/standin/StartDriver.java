/*
 * The start command of the README: runs the app under Robolectric (the host) against the
 * stand-in server, as Android and a browser would, and prints what the main screen shows.
 * Run with: mvn -B -q test -Dtest=StartDriver -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.torvenia.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torvenia.app.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartDriver {

	@Test
	public void start() throws Exception {
		StandInServer server = StandInServer.start();
		try {
			Activity main = startToMain();
			StringBuilder tabs = new StringBuilder();
			for (int id : new int[] { R.id.main_footbar_account, R.id.main_footbar_campaign,
					R.id.main_footbar_message, R.id.main_footbar_more }) {
				tabs.append(((RadioButton) main.findViewById(id)).getText()).append(' ');
			}
			TextView badge = (TextView) main.findViewById(R.id.main_tab_new_message_tv);
			System.out.println("账户: " + ((TextView) main.findViewById(R.id.account_name)).getText());
			System.out.println("余额: " + ((TextView) main.findViewById(R.id.account_price)).getText());
			System.out.println("标签: " + tabs.toString().trim());
			System.out.println("消息: " + (badge.getVisibility() == View.VISIBLE ? badge.getText() : "0"));
		} finally {
			server.stop();
		}
	}

	/** Starts the launcher Activity as Android would and signs in, up to the main screen. */
	public static Activity startToMain() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		return launchAndWait(app, launch, "com.torvenia.app.ui.Main");
	}

	/**
	 * Starts the Activity the intent resolves to, then follows every Activity it starts (playing
	 * the browser for http pages) until one of the wanted class is shown.
	 */
	public static Activity launchAndWait(Application app, Intent intent, String wanted) throws Exception {
		long end = System.currentTimeMillis() + 120000;
		while (System.currentTimeMillis() < end) {
			if (intent != null && intent.getData() != null && intent.getData().getScheme().equals("http")) {
				intent = browse(intent.getData());
				continue;
			}
			if (intent != null) {
				ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
				String name = intent.getComponent() != null ? intent.getComponent().getClassName()
						: info.activityInfo.name;
				Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent)
						.setup().get();
				if (name.equals(wanted)) {
					shadowOf(Looper.getMainLooper()).idle();
					return activity;
				}
			}
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			intent = shadowOf(app).getNextStartedActivity();
		}
		throw new AssertionError("did not reach " + wanted);
	}

	/** Lets background work and the main looper run until the condition holds (60 s at most). */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The browser: loads the page and hands on the address it redirects to. */
	static Intent browse(Uri page) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(page.toString()).openConnection();
		// Unlike a browser, which would follow the redirect and load the next page itself, this
		// connection is told not to follow redirects. getHeaderField sends the request and reads
		// only the first response's Location header. That header comes back as a VIEW intent, so
		// launchAndWait resolves the redirect target to an Activity the way Android would.
		conn.setInstanceFollowRedirects(false);
		String location = conn.getHeaderField("Location");
		conn.disconnect();
		return new Intent(Intent.ACTION_VIEW, Uri.parse(location));
	}
}
