/*
 * Tests MessageService as Main starts it. A poll built from Main's intent, with the seller's
 * balance lowered, must save two messages, post notification 2 and move Main's badge to 2. Tapping
 * that notification opens Main on the message tab. A second start with a healthy account saves an
 * empty list, hides the badge and leaves the earlier notification in place. After destroy, the
 * private timer is read by reflection and must refuse new tasks.
 */
package com.torvenia.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torvenia.app.AppConfig;
import com.torvenia.app.AppContext;
import com.torvenia.app.R;
import com.torvenia.standin.StandInServer;
import com.torvenia.standin.StandInStore;
import com.torvenia.standin.StartDriver;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {

	/** Main starts the service; its poll saves the messages, notifies (opening the message tab) and updates the badge; stop cancels. */
	@Test
	public void pollingSavesNotifiesBroadcastsAndStops() throws Exception {
		StandInServer server = StandInServer.start();
		try {
			Activity main = StartDriver.startToMain();
			AppContext app = (AppContext) main.getApplication();
			TextView badge = (TextView) main.findViewById(R.id.main_tab_new_message_tv);
			assertEquals("1", badge.getText().toString());
			Intent started = shadowOf(app).getNextStartedService();
			assertEquals(MessageService.class.getName(), started.getComponent().getClassName());

			StandInStore.Seller seller = server.store().sellers.get(0);
			synchronized (server.store()) {
				seller.balance = "3";
			}
			// Set before the service is created and checked below as 600000 ms (10 × 60 × 1000).
			AppConfig.setAcceptMessageInterval("10");
			// Drives the service as the system would: create, then startCommand with flags 0 and
			// startId 1, which runs the first poll.
			ServiceController<MessageService> service = Robolectric.buildService(MessageService.class, started)
					.create().startCommand(0, 1);
			ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
			// The poll has not finished when startCommand returns, so the test waits until the
			// badge changes.
			StartDriver.waitUntil(() -> "2".equals(badge.getText().toString()));
			assertEquals(2, ((List<?>) app.readObject("custmessages")).size());
			// 2 is the notification id; the assertSame further down relies on it staying the same
			// object.
			Notification n = nm.getNotification(2);
			assertEquals("淘快车新账户体检结果", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
			assertEquals("亲，您有2条新账户体检结果未阅读", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			assertTrue(app.getApplicationInfo().targetSdkVersion < 26); // no channel: shown only below target 26
			// tapping it opens Main on the message tab
			Activity opened = Robolectric.buildActivity(Main.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
			assertTrue(((RadioButton) opened.findViewById(R.id.main_footbar_message)).isChecked());
			assertTrue(opened.findViewById(R.id.message_listview).isShown());
			// account_name is absent, so the account tab's views were never inflated.
			assertNull(opened.findViewById(R.id.account_name));
			assertEquals(600000L, field(service.get(), "timeInterval"));

			// a poll that finds the account healthy saves the empty list and clears the badge
			synchronized (server.store()) {
				seller.balance = "1288.50";
				// Clears the reason that kept campaign 2 offline, so no health message remains.
				seller.campaigns.get(2).settleReason = null;
			}
			// A new start command makes the same service instance poll again.
			service.startCommand(0, 2);
			StartDriver.waitUntil(() -> badge.getVisibility() == View.GONE);
			assertEquals(0, ((List<?>) app.readObject("custmessages")).size());
			// The same object means no new notification replaced it for the empty result.
			assertSame(n, nm.getNotification(2));

			service.destroy();
			// Timer.schedule throws IllegalStateException once the timer is cancelled, so the
			// throw proves destroy cancelled it.
			Timer timer = (Timer) field(service.get(), "timer");
			assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
				public void run() {
				}
			}, 1000));
		} finally {
			server.stop();
		}
	}

	/**
	 * Reads a private field declared on the runtime class itself; a field of a superclass is not
	 * found and gives NoSuchFieldException.
	 */
	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
