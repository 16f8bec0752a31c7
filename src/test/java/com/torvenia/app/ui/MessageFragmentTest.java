/*
 * Checks the message tab. The health messages saved at sign-in fill a ListView. Opening one marks
 * it read and lowers both the badge and the saved unread count. A long press asks before deleting,
 * and the delete updates the list and the cache. A refresh with an empty cache shows the empty
 * text. A balance of 3 before sign-in gives two messages, with the low-balance one first.
 */
package com.torvenia.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.torvenia.app.AppContext;
import com.torvenia.app.R;
import com.torvenia.app.bean.Message;
import com.torvenia.standin.StandInServer;
import com.torvenia.standin.StartDriver;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

	/** Read, badge, detail and back, long press delete, refresh to the empty text. */
	@Test
	public void messagesReadDeleteRefresh() throws Exception {
		StandInServer server = StandInServer.start();
		try {
			synchronized (server.store()) {
				server.store().sellers.get(0).balance = "3";	// low balance, plus the campaign offline by daily limit
			}
			Activity main = StartDriver.startToMain();
			AppContext app = (AppContext) main.getApplication();
			TextView badge = (TextView) main.findViewById(R.id.main_tab_new_message_tv);
			assertEquals("2", badge.getText().toString());
			main.findViewById(R.id.main_footbar_message).performClick();
			idle();
			ListView lv = (ListView) main.findViewById(R.id.message_listview);
			assertEquals(2, lv.getCount());
			Message first = (Message) lv.getItemAtPosition(0);
			assertEquals("账户余额不足5元", first.getTitle());

			// performItemClick calls the list's item click listener without any touch events;
			// position 0 is the low-balance message.
			lv.performItemClick(lv.getChildAt(0), 0, 0);
			idle();
			// Opening a message counts it as read, so the badge and the saved count both drop from
			// 2 to 1.
			assertEquals("1", badge.getText().toString());
			assertEquals("1", app.getProperty("user.initmsgcount"));
			assertEquals(first.getTitle(), text(main, R.id.message_title));
			assertEquals(first.getNotiDate(), text(main, R.id.message_notidate));
			assertEquals(first.getContent(), text(main, R.id.msg_content));
			main.findViewById(R.id.button_back).performClick();
			idle();
			// The detail views are gone after the back button, so the list is showing again.
			assertNull(main.findViewById(R.id.message_title));
			// The ListView is looked up again after returning from the detail view, and the fresh
			// reference is used from here on.
			lv = (ListView) main.findViewById(R.id.message_listview);
			assertEquals("已读", text(lv.getChildAt(0), R.id.message_listitem_status));

			// a long press only asks: releasing the finger opens nothing
			View row = lv.getChildAt(1);
			// Down and up are sent by hand at the same point, with idleFor advancing the looper
			// clock by twice the long-press timeout between them. That is long enough for the
			// long-press callback to run.
			long t = SystemClock.uptimeMillis();
			// row.getTop() + 5 places the touch inside the second row.
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, row.getTop() + 5, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * ViewConfiguration.getLongPressTimeout()));
			lv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, row.getTop() + 5, 0));
			idle();
			assertNull(main.findViewById(R.id.message_title));
			assertEquals("1", badge.getText().toString());
			// Confirms the delete that the long press asked about.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			assertEquals("消息已删除", ShadowToast.getTextOfLatestToast());
			assertEquals(1, lv.getCount());
			// Deleting the only unread message brings the count to 0, which hides the badge.
			assertEquals(View.GONE, badge.getVisibility());
			assertEquals("0", app.getProperty("user.initmsgcount"));
			List<?> saved = (List<?>) app.readObject("custmessages");
			// The message left in the cache is the one already read.
			assertEquals(first.getTitle(), ((Message) saved.get(0)).getTitle());
			assertEquals(1, saved.size());

			// The cache is emptied before the refresh, and the refresh then shows the empty text
			// instead of the list.
			app.saveObject(new ArrayList<Message>(), "custmessages");
			main.findViewById(R.id.refresh).performClick();
			idle();
			assertEquals(View.GONE, lv.getVisibility());
			assertEquals("您的账户目前状况良好~", text(main, R.id.empty));
		} finally {
			server.stop();
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Object root, int id) {
		// Activity and View both have findViewById but share no type, so the root is tested and
		// cast; any other object fails the cast.
		View v = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
		return ((TextView) v).getText().toString();
	}
}
