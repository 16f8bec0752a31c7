/*
 * Tests the toolbar that the TOP library adds to app screens. A workbench content provider
 * supplies the bubble counts, the enabled items and the recent apps. The test checks the panel,
 * its bubbles, the broadcast intents it sends, and how app logos are down-sampled. Whether a
 * receiver resolves the platform intent decides between a download dialog and a BACK_PLATFORM
 * broadcast. Views are found by resource name through ResourceIds, and loads that happen off the
 * main thread are awaited with waitUntil.
 */
package com.taobao.top.android.tool.widgets;

import static com.torvenia.standin.StartDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvenia.app.R;
import com.torvenia.app.ui.CampaignJobsTest;
import com.torvenia.app.ui.FeedBack;
import com.torvenia.standin.StandInServer;
import com.torvenia.standin.StartDriver;
import com.torvenia.standin.WorkbenchProvider;
import com.torvenia.standin.WorkbenchProvider.App;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

@RunWith(RobolectricTestRunner.class)
public class ToolbarTest {
	static final String EVENT = "com.taobao.top.android.broadcast.event";

	/** The toolbar on Main with the workbench's provider, then on FeedBack and the ad group screens. */
	@Test
	public void toolbarShowsWorkbenchAndSendsItsIntents() throws Exception {
		// Registering the provider under its authority lets the toolbar's content queries reach
		// it.
		WorkbenchProvider wb = Robolectric.setupContentProvider(WorkbenchProvider.class, WorkbenchProvider.AUTHORITY);
		String uid = "2088001";
		// Both counts are keyed by the signed-in user's id and feed the two bubbles checked below.
		wb.pushNum.put(uid, 3L);
		wb.wwNum.put(uid, 120L);
		// Only these two entries are enabled, which is why only home and wangwang are expected to
		// be visible.
		wb.items.addAll(List.of("HOMEPAGE", "WANGWANG"));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// One blank 512x512 PNG serves as every app's logo, large enough to need down-sampling.
		ImageIO.write(new BufferedImage(512, 512, BufferedImage.TYPE_INT_RGB), "png", png);
		// Last use is 100 - i, so lower numbers count as newer. App 3 alone has flag "1", and it
		// is the one that opens as a plugin below.
		for (int i = 0; i < 6; i++) // app 1 is this app; the others by last use: 0, 2, 3, 4, 5
			wb.apps.add(new App(uid, i == 1 ? "YOUR_APP_KEY" : "k" + i, "应用" + i, "c" + i, "app" + i + "://cb", i == 3 ? "1" : "0", 100 - i, png.toByteArray()));
		StandInServer server = StandInServer.start();
		try {
			Activity main = StartDriver.startToMain();
			Application app = RuntimeEnvironment.getApplication();
			View mask = main.findViewById(ResourceIds.getId("top_toolbar_mask"));
			Panel panel = (Panel) main.findViewById(ResourceIds.getId("top_toolbar_panel"));
			main.findViewById(ResourceIds.getId("top_toolbar_handle")).performClick();
			assertTrue(panel.isOpen());
			assertEquals(View.VISIBLE, mask.getVisibility());
			GridView grid = (GridView) main.findViewById(ResourceIds.getId("toolbar_recent_apps_panel"));
			// Four tiles appear: this app's own entry is left out, and only four of the other five
			// are shown.
			waitUntil(() -> grid.getChildCount() == 4 && logo(grid, 3));	// the logo read from the workbench
			for (int i = 0; i < 4; i++)
				assertEquals("应用" + "0234".charAt(i), text(grid.getChildAt(i), "toolbar_recent_app_name"));
			assertEquals("3", text(main.findViewById(ResourceIds.getId("top_toolbar_bubble_msg")), "msg"));
			assertEquals("120", text(main.findViewById(ResourceIds.getId("top_toolbar_bubble_ww")), "msg"));
			for (String item : new String[] { "home", "notify", "wangwang", "apps", "setting" })
				assertEquals(item.equals("home") || item.equals("wangwang"), main.findViewById(ResourceIds.getId("top_toolbar_item_" + item)).getVisibility() == View.VISIBLE);

			// no platform receiver: the download dialog
			main.findViewById(ResourceIds.getId("top_toolbar_item_home")).performClick();
			// When no receiver resolves the platform intent, tapping an item shows a dialog and
			// sends no broadcast.
			assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
			assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
			// one platform receiver (the workbench installed), Main shown again: BACK_PLATFORM
			ResolveInfo workbench = new ResolveInfo();
			workbench.activityInfo = new ActivityInfo();
			workbench.activityInfo.packageName = "com.taobao.qianniu";
			// A resolver for the event action with the tbsellerplatform scheme is what the toolbar
			// looks for.
			shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(EVENT, Uri.parse("tbsellerplatform://")), workbench);
			// The current adapter is kept so the wait below can tell when resuming has replaced
			// it.
			Object loaded = grid.getAdapter();
			// Pausing and then resuming repeats the receiver check and reloads the recent apps.
			ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
			ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
			waitUntil(() -> grid.getAdapter() != loaded && logo(grid, 3)); // the check and reload done
			main.findViewById(ResourceIds.getId("top_toolbar_item_wangwang")).performClick();
			// This is the first broadcast so far. Tapping an item now sends BACK_PLATFORM naming
			// that item's tab instead of showing the dialog.
			Intent back = shadowOf(app).getBroadcastIntents().get(0);
			assertEquals("BACK_PLATFORM", back.getStringExtra("command"));
			assertEquals("WANGWANG", back.getStringExtra("backPlatformWhichTab"));

			// recent apps: an H5 app and a plugin, each use recorded with the workbench
			grid.performItemClick(grid.getChildAt(1), 1, 1);
			// Tile 1 is app 2, which opens as H5, and tile 2 is app 3, which opens as a plugin.
			grid.performItemClick(grid.getChildAt(2), 2, 2);
			// Indexes 1 and 2 follow the BACK_PLATFORM intent at index 0.
			Intent h5 = shadowOf(app).getBroadcastIntents().get(1), plugin = shadowOf(app).getBroadcastIntents().get(2);
			assertEquals("GO_H5", h5.getStringExtra("command"));
			assertEquals("c2", h5.getStringExtra("target_article_code"));
			assertEquals("GO_PLUGIN", plugin.getStringExtra("command"));
			assertEquals("app3://cb", plugin.getDataString());
			// Each tap writes a new last-use value back to the provider, above the seeded values
			// of 100 or less.
			waitUntil(() -> wb.apps.get(2).used > 100 && wb.apps.get(3).used > 100);

			// Back closes the panel and the mask fades out
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertFalse(panel.isOpen());
			// Advancing the main looper by one second lets the mask's fade finish.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals(View.GONE, mask.getVisibility());
			// a count that falls to 0 while the panel is closed hides its bubble
			wb.pushNum.put(uid, 0L);
			// A change notification on the push_num URI for this user makes the toolbar read the
			// count again.
			app.getContentResolver().notifyChange(Uri.parse("content://com.taobao.qianniu.provider/push_num/" + uid), null);
			View push = main.findViewById(ResourceIds.getId("top_toolbar_bubble_msg"));
			waitUntil(() -> text(push, "msg").equals("0"));
			// A count of 0 hides the bubble even though its text is updated to "0".
			assertEquals(View.GONE, push.getVisibility());

			// FeedBack (from More) starts its toolbar too
			main.findViewById(R.id.main_footbar_more).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			main.findViewById(R.id.set_feedback).performClick();
			// The started intent is built into FeedBack by hand, because Robolectric only records
			// the start.
			Activity feedback = Robolectric.buildActivity(FeedBack.class, shadowOf(app).getNextStartedActivity()).setup().get();
			Panel panel2 = (Panel) feedback.findViewById(ResourceIds.getId("top_toolbar_panel"));
			feedback.findViewById(ResourceIds.getId("top_toolbar_handle")).performClick();
			assertTrue(panel2.isOpen());
			assertShowsWorkbench(feedback);
			feedback.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertFalse(panel2.isOpen());

			// so do the ad group screens; without the workbench an item tap offers its download
			shadowOf(app.getPackageManager()).removeResolveInfosForIntent(new Intent(EVENT, Uri.parse("tbsellerplatform://")), "com.taobao.qianniu");
			for (Activity screen : new Activity[] { CampaignJobsTest.openAdGroups(), CampaignJobsTest.openAdGroup(0) }) {
				screen.findViewById(ResourceIds.getId("top_toolbar_handle")).performClick();
				assertShowsWorkbench(screen);
				// Resetting makes getLatestAlertDialog refer to this screen's dialog and not an
				// earlier one.
				ShadowAlertDialog.reset();
				screen.findViewById(ResourceIds.getId("top_toolbar_item_home")).performClick();
				assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
			}
		} finally {
			server.stop();
		}
	}

	/** Power of two up to 8, multiples of 8 above; the pixel bound wins when the bounds cross; -1 lifts a limit. */
	@Test
	public void logoSampleSizes() {
		// Two traced cases: 3000x3000 with only a width limit of 100 needs 30, which rounds up to
		// the multiple of 8, giving 32; 4000x3000 with only a 1,000,000-pixel limit needs a factor
		// of about 3.5 on each side, which rounds up to the power of two 4. With both limits set
		// to -1, the image is kept at 1.
		int[][] cases = { // width, height, width limit, pixel limit, sample size
				{ 512, 512, 128, 128 * 128, 4 }, { 4000, 3000, 500, 1000000, 8 }, { 2000, 1000, 128, 128 * 128, 16 },
				{ 100, 100, 128, 128 * 128, 1 }, { 4000, 3000, -1, 1000000, 4 }, { 3000, 3000, 100, -1, 32 }, { 4000, 3000, -1, -1, 1 } };
		for (int[] c : cases) {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.outWidth = c[0];
			o.outHeight = c[1];
			// Only outWidth and outHeight are set, as they would be after a bounds-only decode.
			assertEquals(c[4], BitmapDecoder.computePowerOfTwoSampleSize(o, c[2], c[3]));
		}
	}

	/** The open panel of a started toolbar: the workbench's recent apps and counts. */
	private static void assertShowsWorkbench(Activity screen) throws Exception {
		GridView grid = (GridView) screen.findViewById(ResourceIds.getId("toolbar_recent_apps_panel"));
		// Four tiles show that this screen's toolbar loaded the recent apps from the workbench as
		// well.
		waitUntil(() -> grid.getChildCount() == 4);
		assertEquals("120", text(screen.findViewById(ResourceIds.getId("top_toolbar_bubble_ww")), "msg"));
		assertEquals(View.VISIBLE, screen.findViewById(ResourceIds.getId("top_toolbar_bubble_ww")).getVisibility());
	}

	/**
	 * True once tile i shows the very Bitmap held by its RecentApp. Comparing identity proves the
	 * shown logo is the one loaded for that item.
	 */
	private static boolean logo(GridView grid, int i) {
		ImageView logo = (ImageView) grid.getChildAt(i).findViewById(ResourceIds.getId("toolbar_recent_app"));
		Bitmap shown = ((BitmapDrawable) logo.getDrawable()).getBitmap();
		return shown != null && shown == ((RecentApp) grid.getAdapter().getItem(i)).logo;
	}

	/**
	 * Reads the text of the child TextView found by resource name under parent.
	 */
	private static String text(View parent, String id) {
		return ((TextView) parent.findViewById(ResourceIds.getId(id))).getText().toString();
	}
}
