package com.torvenia.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torvenia.app.AppContext;
import com.torvenia.app.R;
import com.torvenia.app.bean.Campaign;
import com.torvenia.app.bean.CampaignAdGroup;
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
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Campaigns and ad groups and the rules they rest on, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CampaignJobsTest {
	/**
	 * A fresh server per test keeps store edits from reaching the next test.
	 */
	private StandInServer server;

	@Before
	public void start() throws Exception {
		server = StandInServer.start();
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void campaignList() throws Exception {
		Activity main = StartDriver.startToMain();
		main.findViewById(R.id.main_footbar_campaign).performClick();
		idle();
		ListView lv = (ListView) main.findViewById(R.id.campaign_listview);
		// The store's three campaigns in order, each with its status label; the third one is
		// offline for its daily limit.
		assertEquals("春季新品推广 推广中|冬季清仓 暂停|爆款引流 日限额不足下线", campaignRows(lv));
		// A rename in the store only shows after a refresh, and the refresh also rewrites the
		// stored "campaigns" list.
		server.store().campaign(3102).title = "冬季清仓2";
		tap(main.findViewById(R.id.refresh), "计划列表已刷新");
		assertEquals("春季新品推广 推广中|冬季清仓2 暂停|爆款引流 日限额不足下线", campaignRows(lv));
		assertEquals("冬季清仓2", saved(main).get(1).getTitle());
		// opened offline: shown from the list, loaded by a refresh once online
		ShadowConnectivityManager net = shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo online = ((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// With no active network the detail still opens from the list row's own data.
		net.setActiveNetworkInfo(null);
		lv.performItemClick(lv.getChildAt(2), 2, 2);
		idle();
		assertEquals("爆款引流", text(main, R.id.campaign_title));
		net.setActiveNetworkInfo(online);
		tap(main.findViewById(R.id.refresh), "计划详情已刷新");
		// Back pops the detail and shows the list again.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertNull(main.findViewById(R.id.campaign_title));
		assertTrue(lv.isShown());

		// nothing stored yet: the list starts empty and a refresh after a failed one fills it
		main.deleteFile("campaigns");
		Activity again = Robolectric.buildActivity(Main.class).setup().get();
		again.findViewById(R.id.main_footbar_campaign).performClick();
		idle();
		refreshFailingOnce(again);
		tap(again.findViewById(R.id.refresh), "计划列表已刷新");
		assertEquals("春季新品推广 推广中|冬季清仓2 暂停|爆款引流 日限额不足下线", campaignRows((ListView) again.findViewById(R.id.campaign_listview)));
	}

	@Test
	public void campaignDetail() throws Exception {
		Activity main = openCampaign(0);
		StandInStore.Campaign c = server.store().campaign(3101);
		// Campaign 3101 is the first row; its budget is shown with two decimals.
		assertEquals("春季新品推广 推广中 200.00元", text(main, R.id.campaign_title) + " " + text(main, R.id.campaign_status) + " " + text(main, R.id.campaign_price));
		// Thirty days back from yesterday, summing impressions, pay from slots 3 and 4, and cost
		// from slot 2.
		long[] sums = new long[3];
		for (StandInStore.AdGroup a : c.adGroups) {
			for (int d = 1; d <= 30; d++) {
				long[] v = a.daily.get(LocalDate.now().minusDays(d));
				sums[0] += v[0];
				sums[1] += v[3] + v[4];
				sums[2] += v[2];
			}
		}
		assertEquals(sums[0], chartSum(main), 0.001);
		main.findViewById(R.id.schart3).performClick();
		// The pay and cost charts are in yuan, so the sums in fen are divided by 100.
		assertEquals(sums[1] / 100.0, chartSum(main), 0.001);
		main.findViewById(R.id.schart4).performClick();
		assertEquals(sums[2] / 100.0, chartSum(main), 0.001);
		assertTrue(((RadioButton) main.findViewById(R.id.schart4)).isChecked());
		main.findViewById(R.id.campaign_edit).performClick();
		assertTrue(main.findViewById(R.id.editpanel).isShown());
		EditText price = (EditText) main.findViewById(R.id.edit_price);
		View save = main.findViewById(R.id.edit_button);
		// An empty field is rejected, 29 is below the 30-yuan minimum, and 80 is saved to the
		// store as budget 80.
		tap(save, "请输入日限额");
		price.setText("29");
		tap(save, "日限额不能低于30元");
		price.setText("80");
		tap(save, "日限额已更新为80元");
		assertEquals("80元 80", text(main, R.id.campaign_price) + " " + c.budget);
		refreshFailingOnce(main);
		tap(main.findViewById(R.id.refresh), "计划详情已刷新");
		// Locally the new budget reads "80元"; after a refresh it comes from the server as
		// "80.00元".
		assertEquals("80.00元", text(main, R.id.campaign_price));
		// The status button toggles the store's online status, and the label follows.
		tap(main.findViewById(R.id.edit_status), "计划已暂停");
		assertEquals("offline 暂停", c.onlineStatus + " " + text(main, R.id.campaign_status));
		tap(main.findViewById(R.id.edit_status), "计划推广中");
		assertEquals("online", c.onlineStatus);
		main.findViewById(R.id.button_showcampaignggroup).performClick();
		Intent next = shadowOf(main.getApplication()).getNextStartedActivity();
		assertEquals(CampaignAdGroupActivity.class.getName(), next.getComponent().getClassName());
		// The intent extra key is spelled "camopaign", and it carries the campaign with id 3101.
		assertEquals("3101", ((Campaign) next.getSerializableExtra("camopaign")).getId());

		// back while an update runs: it ends without the screen
		main.findViewById(R.id.edit_status).performClick();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((FragmentActivity) main).getSupportFragmentManager().executePendingTransactions();
		StartDriver.waitUntil(() -> "计划已暂停".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("offline", c.onlineStatus);
	}

	@Test
	public void adGroupList() throws Exception {
		Activity list = openAdGroups();
		ListView lv = (ListView) list.findViewById(R.id.campaigngroup_listview);
		TextView foot = (TextView) list.findViewById(R.id.listview_foot_more);
		List<StandInStore.AdGroup> groups = server.store().campaign(3101).adGroups;
		// The first page holds 10 of the 23 ad groups; the count of 11 includes the footer view.
		assertEquals("11 加载更多", lv.getCount() + " " + foot.getText());
		View row = lv.getChildAt(0);
		assertEquals(groups.get(0).title, ((TextView) row.findViewById(R.id.campaigngroup_listitem_title)).getText());
		ImageView face = (ImageView) row.findViewById(R.id.campaigngroup_listitem_face);
		// The row image loads in the background.
		StartDriver.waitUntil(() -> face.getDrawable() != null);
		// Two more pages bring 20 and then 23 rows; the footer reads loading while each one is
		// fetched.
		for (int page = 2; page <= 3; page++) {
			scrollToEnd(lv);
			assertEquals("加载中…", foot.getText().toString());
			StartDriver.waitUntil(() -> list.findViewById(R.id.refresh).isShown());
		}
		// 23 rows plus the footer make 24, and the footer reports everything loaded.
		assertEquals("24 已全部加载", lv.getCount() + " " + foot.getText());
		for (int i = 0; i < 23; i++) assertEquals(groups.get(i).title, title(lv, i));
		groups.get(0).title = "纯棉圆领T恤2";
		tap(list.findViewById(R.id.refresh), "推广计划宝贝列表已刷新");
		// A refresh drops back to the first page of 10 and shows the renamed title.
		assertEquals("11 加载更多 纯棉圆领T恤2", lv.getCount() + " " + foot.getText() + " " + title(lv, 0));
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(CampaignAdGroupDetailActivity.class.getName(), next.getComponent().getClassName());
		// The detail intent carries the ad group as "campaigngroup", with the store id of row 1.
		assertEquals(String.valueOf(groups.get(1).id), ((CampaignAdGroup) next.getSerializableExtra("campaigngroup")).getAdgroup_id());
	}

	@Test
	public void adGroupDetail() throws Exception {
		Activity detail = openAdGroup(1);
		// Ad group 310102 is the second row of campaign 3101, with a default price of 90 fen.
		StandInStore.AdGroup g = server.store().adGroup(310102);
		assertEquals("春季新品推广 亚麻休闲衬衫 0.90元 推广中", text(detail, R.id.campaign_title) + " " + text(detail, R.id.campaigngroup_item_title)
				+ " " + text(detail, R.id.campaigngroup_item_price) + " " + text(detail, R.id.campaigngroup_item_status));
		long cost = 0;
		for (int d = 1; d <= 30; d++) cost += g.daily.get(LocalDate.now().minusDays(d))[2];
		detail.findViewById(R.id.schart4).performClick();
		assertEquals(cost / 100.0, chartSum(detail), 0.001);
		detail.findViewById(R.id.campaigngroup_item_edit).performClick();
		EditText price = (EditText) detail.findViewById(R.id.edit_price);
		View save = detail.findViewById(R.id.edit_button);
		// An empty field and a lone "." are both asked for again; 0.04 is below the 5-fen minimum;
		// 1.15 yuan is stored as 115 fen.
		tap(save, "请输入默认出价");
		price.setText(".");
		tap(save, "请输入默认出价");
		price.setText("0.04");
		tap(save, "日限额不能低于5分");
		price.setText("1.15");
		tap(save, "默认出价已更新为1.15元");
		assertEquals("1.15元 115", text(detail, R.id.campaigngroup_item_price) + " " + g.defaultPrice);
		tap(detail.findViewById(R.id.edit_status), "宝贝已暂停推广");
		// Pausing leaves the price untouched.
		assertEquals("offline 暂停 115", g.onlineStatus + " " + text(detail, R.id.campaigngroup_item_status) + " " + g.defaultPrice);
		tap(detail.findViewById(R.id.edit_status), "宝贝推广中");
		assertEquals("online", g.onlineStatus);
		// A price changed in the store only reaches the screen through a refresh.
		g.defaultPrice = 120;
		refreshFailingOnce(detail);
		tap(detail.findViewById(R.id.refresh), "推广中的宝贝已刷新");
		assertEquals("1.20元", text(detail, R.id.campaigngroup_item_price));
	}

	/**
	 * Page parsing and the list modes: rows from the page (item looked up or "-", price in yuan,
	 * status); a total of whole pages ends full; more after a refresh appends to the first page
	 * again; a first load replaces another campaign's rows; no rows show "empty".
	 */
	@Test
	public void adGroupListModes() throws Exception {
		List<StandInStore.AdGroup> groups = server.store().campaign(3101).adGroups;
		// Dropping three groups leaves exactly 20, two full pages, and a zero numIid makes row 0
		// show "-" as title.
		groups.subList(20, 23).clear();
		groups.get(0).numIid = 0;
		Activity list = openAdGroups();
		ListView lv = (ListView) list.findViewById(R.id.campaigngroup_listview);
		TextView foot = (TextView) list.findViewById(R.id.listview_foot_more);
		assertEquals("- 0.85元 推广中|针织开衫 1.00元 推广中|百褶半身裙 1.10元 暂停", adGroupRows(lv, 0, 3, 5));
		scrollToEnd(lv);
		StartDriver.waitUntil(() -> list.findViewById(R.id.refresh).isShown());
		// The second drag on a full second page ends the list: 20 rows plus the footer give 21,
		// with all loaded.
		scrollToEnd(lv);
		assertEquals("21 已全部加载", lv.getCount() + " " + foot.getText());
		tap(list.findViewById(R.id.refresh), "推广计划宝贝列表已刷新");
		assertEquals("11 加载更多", lv.getCount() + " " + foot.getText());
		scrollToEnd(lv);
		StartDriver.waitUntil(() -> list.findViewById(R.id.refresh).isShown());
		// After a refresh, more pages append to the new first page, so row 19 matches the store
		// again.
		assertEquals("21 已全部加载 " + groups.get(19).title, lv.getCount() + " " + foot.getText() + " " + title(lv, 19));
		// The second saved campaign, 3102, replaces the other campaign's rows: its 3 groups plus
		// the footer give 4.
		Intent winter = new Intent().putExtra("camopaign", saved(list).get(1));
		Activity other = Robolectric.buildActivity(CampaignAdGroupActivity.class, winter).setup().get();
		StartDriver.waitUntil(() -> other.findViewById(R.id.refresh).isShown());
		ListView lv2 = (ListView) other.findViewById(R.id.campaigngroup_listview);
		assertEquals("4 已全部加载 加厚棉拖鞋 0.40元 推广中", lv2.getCount() + " " + text(other, R.id.listview_foot_more) + " " + adGroupRows(lv2, 0));
		// With no ad groups left, a refresh leaves the footer showing the no-data text.
		server.store().campaign(3102).adGroups.clear();
		other.findViewById(R.id.refresh).performClick();
		StartDriver.waitUntil(() -> other.findViewById(R.id.refresh).isShown());
		assertEquals("暂无数据", text(other, R.id.listview_foot_more));
	}

	/** The platform's error message is what the screen shows, and it does not stick to the next update. */
	@Test
	public void updateErrorMessage() throws Exception {
		Activity detail = openAdGroup(0);
		StandInStore.AdGroup g = server.store().adGroup(310101);
		// A price of 100 yuan is refused by the platform; its message is the toast, and the price
		// stays 85 fen.
		detail.findViewById(R.id.campaigngroup_item_edit).performClick();
		((EditText) detail.findViewById(R.id.edit_price)).setText("100");
		tap(detail.findViewById(R.id.edit_button), "Invalid arguments:default_price");
		assertEquals("0.85元 85", text(detail, R.id.campaigngroup_item_price) + " " + g.defaultPrice);
		// The next update shows its own success toast, not the earlier error.
		tap(detail.findViewById(R.id.edit_status), "宝贝已暂停推广");
		assertEquals("offline", g.onlineStatus);
	}

	/** A refresh while the platform finds no ad account for the seller shows the error; the account is then back. */
	void refreshFailingOnce(Activity a) throws Exception {
		StandInStore.Seller s = server.store().sellers.get(0);
		String token = s.subwayToken;
		s.subwayToken = null;
		tap(a.findViewById(R.id.refresh), a.getString(R.string.global_error_system));
		// The token is restored so later calls reach the ad account again.
		s.subwayToken = token;
	}

	/** Signs in, opens the campaign tab and taps the campaign in the given row, until its detail has loaded. */
	static Activity openCampaign(int row) throws Exception {
		Activity main = StartDriver.startToMain();
		main.findViewById(R.id.main_footbar_campaign).performClick();
		idle();
		ListView lv = (ListView) main.findViewById(R.id.campaign_listview);
		lv.performItemClick(lv.getChildAt(row), row, row);
		// The refresh button is shown only once the detail has finished loading.
		StartDriver.waitUntil(() -> main.findViewById(R.id.refresh).isShown());
		return main;
	}

	/** Opens the first campaign's ad group list from its detail, until the first page has loaded. */
	public static Activity openAdGroups() throws Exception {
		Activity main = openCampaign(0);
		main.findViewById(R.id.button_showcampaignggroup).performClick();
		// The list activity is built from the intent that the detail started.
		Activity list = Robolectric.buildActivity(CampaignAdGroupActivity.class, shadowOf(main.getApplication()).getNextStartedActivity()).setup().get();
		StartDriver.waitUntil(() -> list.findViewById(R.id.refresh).isShown());
		return list;
	}

	/** Opens the ad group in the given row of the first campaign's list, until its detail has loaded. */
	public static Activity openAdGroup(int row) throws Exception {
		Activity list = openAdGroups();
		ListView lv = (ListView) list.findViewById(R.id.campaigngroup_listview);
		lv.performItemClick(lv.getChildAt(row), row, row);
		Activity detail = Robolectric.buildActivity(CampaignAdGroupDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		StartDriver.waitUntil(() -> detail.findViewById(R.id.refresh).isShown());
		return detail;
	}

	/** Drags the list up, as a finger would, past its end, and lets go. */
	static void scrollToEnd(ListView lv) {
		// Presses at y = 250, then moves up 20 pixels every 20 ms down to -3990, which is 212
		// moves; holds for 1000 ms at -4000, then releases.
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 250, 0));
		for (int y = 230; y > -4000; y -= 20) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t += 20, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t += 1000, MotionEvent.ACTION_MOVE, 10, -4000, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, -4000, 0));
		idle();
	}

	/** Taps the view and waits for the toast it brings. */
	static void tap(View v, String toast) throws Exception {
		// Clearing old toasts keeps an earlier toast with the same text from ending the wait.
		ShadowToast.reset();
		v.performClick();
		// Only the exact expected text ends the wait.
		StartDriver.waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	static void idle() {
		// Runs every task queued on the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	static List<Campaign> saved(Activity a) {
		// The campaign list the app saved under "campaigns".
		return (List<Campaign>) ((AppContext) a.getApplication()).readObject("campaigns");
	}

	/** The sum of the series the chart shows. */
	static double chartSum(Activity a) {
		double sum = 0;
		// Reads the chart's private y field, as in the account test.
		for (double v : (double[]) ReflectionHelpers.getField(((ViewGroup) a.findViewById(R.id.chartcontent)).getChildAt(0), "y")) sum += v;
		return sum;
	}

	static String campaignRows(ListView lv) {
		StringBuilder sb = new StringBuilder();
		// Only the rows the list has laid out are read.
		for (int i = 0; i < lv.getChildCount(); i++) {
			View row = lv.getChildAt(i);
			sb.append(i > 0 ? "|" : "").append(((TextView) row.findViewById(R.id.campaign_listitem_title)).getText())
					.append(' ').append(((TextView) row.findViewById(R.id.campaign_listitem_status)).getText());
		}
		return sb.toString();
	}

	static String title(ListView lv, int i) {
		// Reads the bean behind a position, so rows that are not laid out can be checked too.
		return ((CampaignAdGroup) lv.getItemAtPosition(i)).getAdgroup_title();
	}

	/** Title, price and status of the rows as the list shows them. */
	static String adGroupRows(ListView lv, int... rows) {
		StringBuilder sb = new StringBuilder();
		for (int i : rows) {
			// getView builds a fresh row for any position, including ones scrolled off screen.
			View row = lv.getAdapter().getView(i, null, lv);
			sb.append(sb.length() > 0 ? "|" : "").append(((TextView) row.findViewById(R.id.campaigngroup_listitem_title)).getText())
					.append(' ').append(((TextView) row.findViewById(R.id.campaigngroup_listitem_price)).getText())
					.append(' ').append(((TextView) row.findViewById(R.id.campaigngroup_listitem_status)).getText());
		}
		return sb.toString();
	}
}
