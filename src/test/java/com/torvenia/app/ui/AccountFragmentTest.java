package com.torvenia.app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torvenia.app.AppContext;
import com.torvenia.app.R;
import com.torvenia.standin.StandInServer;
import com.torvenia.standin.StandInStore;
import com.torvenia.standin.StartDriver;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountFragmentTest {

	@Test
	public void overviewChartsRefreshAndShowCampaigns() throws Exception {
		StandInServer server = StandInServer.start();
		try {
			Main main = (Main) StartDriver.startToMain();
			AppContext app = (AppContext) main.getApplication();
			StandInStore.Seller s = server.store().sellers.get(0);
			assertEquals(s.nick, ((TextView) main.findViewById(R.id.account_name)).getText().toString());
			TextView price = (TextView) main.findViewById(R.id.account_price);
			// A positive balance is shown with two decimals in grey; a negative one later turns
			// red.
			assertEquals("1288.50元", price.getText().toString());
			assertEquals(Color.GRAY, price.getCurrentTextColor());
			ImageView avatar = (ImageView) main.findViewById(R.id.account_avatar);
			// The avatar loads in the background, so the test polls until a bitmap drawable has
			// been set.
			StartDriver.waitUntil(() -> avatar.getDrawable() instanceof BitmapDrawable);

			// impressions first, then each chart tab its own series
			assertEquals(impressionsYesterday(server, s), shown(main)[29], 0);
			List<double[]> rpt = (List<double[]>) app.readObject("custaccountrpt");
			int[] tabs = { R.id.schart1, R.id.schart2, R.id.schart3, R.id.schart4, R.id.schart5 };
			// Each tab draws the cached series of the same index; ending on tab 0 checks that
			// switching back works too.
			for (int i : new int[] { 1, 2, 3, 4, 0 }) {
				main.findViewById(tabs[i]).performClick();
				assertArrayEquals(rpt.get(i), shown(main), 0);
				assertTrue(((RadioButton) main.findViewById(tabs[i])).isChecked());
			}

			// refresh reads the balance and reports again
			main.findViewById(R.id.schart4).performClick();
			// A negative balance and 100 more impressions per ad group yesterday make fresh server
			// data visible on screen.
			s.balance = "-3.20";
			for (StandInStore.AdGroup a : server.store().adGroups(s)) {
				a.daily.get(LocalDate.now().minusDays(1))[0] += 100;
			}
			// Both refresh times are set to a known value so the test can tell which one the
			// account refresh rewrites: the account time changes and the campaign time stays.
			app.setProperty("refreshtime.account", "01-01 00:00");
			app.setProperty("refreshtime.campaign", "01-01 00:00");
			main.findViewById(R.id.refresh).performClick();
			// The loading view is hidden once the refresh has ended.
			StartDriver.waitUntil(() -> main.findViewById(R.id.loading).getVisibility() == View.GONE);
			assertEquals("账户已更新", ShadowToast.getTextOfLatestToast());
			assertEquals("-3.20元", price.getText().toString());
			assertEquals(Color.RED, price.getCurrentTextColor());
			assertEquals(impressionsYesterday(server, s), shown(main)[29], 0);
			assertNotEquals("01-01 00:00", app.getLastRefreshTime(1));
			assertEquals(main.getString(R.string.global_refresh_tips) + app.getLastRefreshTime(1),
					((TextView) main.findViewById(R.id.refreshtime)).getText().toString());
			assertEquals("01-01 00:00", app.getLastRefreshTime(2));

			// a refresh with an error draws the stored report again, and the tabs still switch
			main.findViewById(R.id.schart4).performClick();
			// A null balance makes this refresh fail with the system error toast.
			s.balance = null;
			main.findViewById(R.id.refresh).performClick();
			StartDriver.waitUntil(() -> main.findViewById(R.id.loading).getVisibility() == View.GONE);
			assertEquals(main.getString(R.string.global_error_system), ShadowToast.getTextOfLatestToast());
			rpt = (List<double[]>) app.readObject("custaccountrpt");
			// After the failure the chart shows the stored impressions series although the cost
			// tab was selected, and the tabs still switch series.
			assertArrayEquals(rpt.get(0), shown(main), 0);
			assertTrue(main.findViewById(R.id.schart2).isClickable());
			main.findViewById(R.id.schart2).performClick();
			assertArrayEquals(rpt.get(1), shown(main), 0);

			main.findViewById(R.id.button_showcampaigng).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// The button swaps in the fragment tagged "campaign" and moves the footer selection
			// from account to campaign.
			assertTrue(main.getSupportFragmentManager().findFragmentByTag("campaign").isVisible());
			assertTrue(((RadioButton) main.findViewById(R.id.main_footbar_campaign)).isChecked());
			assertFalse(((RadioButton) main.findViewById(R.id.main_footbar_account)).isChecked());
		} finally {
			server.stop();
		}
	}

	/**
	 * Yesterday's impressions over all of the seller's ad groups, taken from slot 0 of each daily
	 * array.
	 */
	private static long impressionsYesterday(StandInServer server, StandInStore.Seller s) {
		long sum = 0;
		for (StandInStore.AdGroup a : server.store().adGroups(s)) {
			sum += a.daily.get(LocalDate.now().minusDays(1))[0];
		}
		return sum;
	}

	/** The series the chart draws. */
	private static double[] shown(Main main) throws Exception {
		// The chart is the first child of chartcontent; its private field y holds the series
		// drawn, so renaming that field in the chart class breaks this helper.
		View chart = ((LinearLayout) main.findViewById(R.id.chartcontent)).getChildAt(0);
		Field y = chart.getClass().getDeclaredField("y");
		y.setAccessible(true);
		return (double[]) y.get(chart);
	}
}
