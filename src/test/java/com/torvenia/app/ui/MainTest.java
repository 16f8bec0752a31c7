/*
 * Exercises Main after a full sign-in through StartDriver. It covers the MessageService that Main
 * starts, the four footer tabs, the unread badge fed by a broadcast, the double-Back exit and the
 * Exit menu item. Tab clicks and broadcasts take effect only after the main looper is idled, which
 * each step does before it asserts. One StandInServer serves the whole run and is stopped in
 * finally.
 */
package com.torvenia.app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torvenia.app.R;
import com.torvenia.standin.StandInServer;
import com.torvenia.standin.StartDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Test
	public void tabsBadgeBackTwiceAndMenuExit() throws Exception {
		StandInServer server = StandInServer.start();
		try {
			Main main = (Main) StartDriver.startToMain();
			Application app = main.getApplication();
			// getNextStartedService removes the entry from Robolectric's record, so later reads
			// see only newer starts.
			assertEquals(MessageService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

			int[] tabs = { R.id.main_footbar_campaign, R.id.main_footbar_message, R.id.main_footbar_more, R.id.main_footbar_account };
			int[] titles = { R.string.global_title_campaign, R.string.global_title_message, R.string.global_title_more, R.string.global_title_account };
			for (int i = 0; i < tabs.length; i++) {
				main.findViewById(tabs[i]).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				// The shown fragment is looked up in the tab content area, and its own action bar
				// title proves the tab switched.
				Fragment shown = main.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
				assertEquals(main.getString(titles[i]), ((TextView) shown.getView().findViewById(R.id.actionbar_title)).getText().toString());
				// Only the radio button of the clicked tab may be checked.
				for (int tab : tabs) {
					assertEquals(tab == tabs[i], ((RadioButton) main.findViewById(tab)).isChecked());
				}
			}

			// the badge starts at the health messages of the sign-in, then follows the polling service
			TextView badge = (TextView) main.findViewById(R.id.main_tab_new_message_tv);
			assertEquals("1", badge.getText().toString());
			// Main's receiver takes this action with a msgcount extra. A count of 3 shows "3", and
			// a count of 0 hides the badge rather than showing "0".
			app.sendBroadcast(new Intent("android.intent.action.Main").putExtra("msgcount", 3));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(View.VISIBLE, badge.getVisibility());
			assertEquals("3", badge.getText().toString());
			app.sendBroadcast(new Intent("android.intent.action.Main").putExtra("msgcount", 0));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(View.GONE, badge.getVisibility());

			// Back once: the hint; after 2 s the hint again; twice within 2 s closes
			back(main);
			assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
			// Sleeps past the 2-second window in real time. The hint appearing again shows that
			// the window is measured by wall-clock time, which Thread.sleep advances.
			Thread.sleep(2500);
			// Cleared so that the next assertion sees a new toast rather than the first one.
			ShadowToast.reset();
			back(main);
			assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
			assertFalse(main.isFinishing());
			// A second press inside the 2 seconds finishes Main and stops the service.
			back(main);
			assertTrue(main.isFinishing());
			assertEquals(MessageService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

			// opened again, menu Exit stops the service, logs out and closes
			ActivityController<Main> again = Robolectric.buildActivity(Main.class).setup();
			shadowOf(again.get()).clickMenuItem(R.id.main_menu_exit);
			assertTrue(again.get().isFinishing());
			assertEquals(MessageService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
			assertNull(((com.torvenia.app.AppContext) app).getProperty("user.uid"));
			// Runs the rest of the lifecycle so the second activity is torn down.
			again.pause().stop().destroy();
		} finally {
			server.stop();
		}
	}

	/**
	 * Sends both the down and the up event of a press, so Back handling works whichever of the two
	 * it acts on.
	 */
	private static void back(Main main) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
