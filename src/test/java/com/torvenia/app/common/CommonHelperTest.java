package com.torvenia.app.common;

import static org.junit.Assert.*;

import com.torvenia.app.bean.Campaign;
import com.torvenia.app.bean.Message;
import com.torvenia.app.bean.TopConnectResult;
import com.torvenia.standin.StandInServer;
import com.torvenia.standin.StandInStore;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonHelperTest {

	/**
	 * Gives the ISO yyyy-MM-dd date a given number of days before today, the form the report rows
	 * carry in their date field.
	 */
	private static String day(int daysAgo) {
		return LocalDate.now().minusDays(daysAgo).toString();
	}

	@Test
	public void reportRowsLandOnTheirDays() throws Exception {
		// Two rows fall on yesterday and are summed, one on the oldest day of the window, and one
		// each on day 31 and today, which lie outside the thirty-day window.
		JSONArray rpt = new JSONArray("[{date:'" + day(1) + "',impressions:100,ctr:1.5,cost:500},"
				+ "{date:'" + day(1) + "',impressions:50,ctr:0.5,cost:300},"
				+ "{date:'" + day(30) + "',impressions:7,ctr:2,cost:0},"
				+ "{date:'" + day(31) + "',impressions:900,ctr:9,cost:900},"
				+ "{date:'" + day(0) + "',impressions:800,ctr:8,cost:800}]");
		// Pay comes from a second array; direct and indirect pay of a day add up, so yesterday
		// holds 1500 + 1000 = 2500 fen.
		JSONArray effect = new JSONArray("[{date:'" + day(1) + "',directpay:1500,indirectpay:1000},"
				+ "{date:'" + day(30) + "',directpay:null,indirectpay:300}]");
		// The result holds five thirty-slot series in the order impressions, ctr, pay, cost, roi.
		List<double[]> r = CommonHelper.parseAccountCustRpt(rpt, effect);
		double[] impressions = r.get(0), ctr = r.get(1), pay = r.get(2), cost = r.get(3), roi = r.get(4);
		// slot 29 is yesterday, slot 0 thirty days ago; rows of one day add up, others are dropped
		assertEquals(150, impressions[29], 0);
		// The row thirty days back lands in the first slot.
		assertEquals(7, impressions[0], 0);
		double all = 0;
		for (double v : impressions) {
			all += v;
		}
		// 150 + 7 = 157 shows that the 900 from day 31 and the 800 from today were not counted.
		assertEquals(157, all, 0);
		// CTR is summed per day, not averaged: 1.5 + 0.5.
		assertEquals(2.0, ctr[29], 0);
		// money in fen becomes yuan; a null pay counts 0
		assertEquals(8.0, cost[29], 0);
		// 2500 fen is 25.0 yuan.
		assertEquals(25.0, pay[29], 0);
		// A null directpay plus 300 fen of indirect pay gives 3.0.
		assertEquals(3.0, pay[0], 0);
		// ROI 25 / 8 = 3.125 rounds half up; no cost gives 0
		assertEquals(3.13, roi[29], 0);
		// The oldest slot has pay 3.0 but cost 0, and its ROI stays 0 rather than being divided by
		// zero.
		assertEquals(0, roi[0], 0);
		// no report at all: thirty zero days
		assertArrayEquals(new double[30], CommonHelper.parseAccountCustRpt(null, null).get(4), 0);
	}

	/**
	 * Each failure kind must end in its own flag, with a code and a message on the connect error.
	 */
	@Test
	public void soapErrorsAreCollected() throws Exception {
		StandInServer server = StandInServer.start();
		try {
			// Seller 0 has an ad account; seller 1 is the one for which the service answers with
			// NO_ACCOUNT.
			StandInStore.Seller s = server.store().sellers.get(0), none = server.store().sellers.get(1);
			String session = server.store().newSession(s);
			// A session issued by the store succeeds, so neither error flag is set and the SOAP
			// object carries the result.
			TopConnectResult ok = CommonHelper.downloadAccountBalance(s.nick, session);
			assertFalse(ok.getIsAPIError() || ok.getIsLocalError());
			assertNull(ok.getConnectError());
			// The Balance property echoes the seller's stored balance string unchanged.
			assertEquals(s.balance, ok.getSoapObject().getProperty("Balance").toString());

			// the service's own message is text
			TopConnectResult text = CommonHelper.downloadSimbaLoginAuthsign(none.nick, server.store().newSession(none));
			// A text answer from the service counts as an API error, with no SOAP object, code
			// -404 and the text as sub-error message.
			assertTrue(text.getIsAPIError());
			assertNull(text.getSoapObject());
			assertEquals("-404", text.getConnectError().getCode());
			assertEquals(StandInServer.NO_ACCOUNT, text.getConnectError().getSubErrorMsg());

			// the platform's error comes as its XML error document
			TopConnectResult xml = CommonHelper.downloadAccountBalance(s.nick, "expired");
			assertTrue(xml.getIsAPIError());
			assertEquals("27", xml.getConnectError().getCode());
			assertEquals("Invalid session", xml.getConnectError().getSubErrorMsg());

			// a fault of the service itself is a local error
			TopConnectResult local = CommonHelper.downloadAccountCustRpt(s.nick, 1, 30, "yesterday",
					CommonHelper.getEndDate(), "", "SUMMARY", s.subwayToken, session);
			assertTrue(local.getIsLocalError());
			assertNull(local.getSoapObject());
			assertEquals("-404", local.getConnectError().getCode());
			assertTrue(local.getConnectError().getOtherErrorMsg().contains("'yesterday'"));
			assertNull(local.getConnectError().getSubErrorMsg());
		} finally {
			// Stopping in finally frees the server even when an assertion fails.
			server.stop();
		}
	}

	@Test
	public void statusLabels() {
		// Each row holds the online status, the settle status, the settle reason and the expected
		// label. An offline campaign is paused whatever else it says; a settled one is labelled by
		// its reason, where "1" (low balance) wins over "2" (daily limit) and other reasons read
		// as paused; a null settle status counts as running.
		String[][] campaigns = { { "offline", "online", "", "暂停" }, { "online", "online", "", "推广中" },
				{ "online", "offline", "1", "余额不足下线" }, { "online", "offline", "2", "日限额不足下线" },
				{ "online", "offline", "1;2", "余额不足下线" }, { "online", "offline", "3", "暂停" },
				{ "online", null, null, "推广中" } };
		for (String[] c : campaigns) {
			assertEquals(c[3], CommonHelper.getCampaignStatus(c[0], c[1], c[2]));
		}
		// Ad groups take the online status and the offline type: offline means paused, otherwise
		// the offline type picks the audit, CRM or running label.
		String[][] groups = { { "offline", "audit_offline", "暂停" }, { "online", "audit_offline", "排查下架" },
				{ "online", "crm_offline", "CRM下线" }, { "online", "online", "推广中" } };
		for (String[] g : groups) {
			assertEquals(g[2], CommonHelper.getCampaignAdGroupStatus(g[0], g[1]));
		}
	}

	@Test
	public void accountHealthMessageBands() {
		ArrayList<Campaign> campaigns = new ArrayList<Campaign>();
		// The settle reasons cover the daily-limit case, both reasons, balance only and none.
		String[][] cs = { { "日限额计划", "2" }, { "双下线计划", "1;2" }, { "余额计划", "1" }, { "正常计划", "" } };
		for (String[] c : cs) {
			Campaign campaign = new Campaign();
			campaign.setTitle(c[0]);
			campaign.setSettleReason(c[1]);
			campaigns.add(campaign);
		}
		// Balance bands: 5.0 gives no message, anything below 5 and above 0 gives the under-5-yuan
		// warning, and 0 or less gives the low-balance offline message, all with status 0.
		Object[][] bands = { { 5.0, null }, { 4.99, "账户余额不足5元" }, { 0.01, "账户余额不足5元" },
				{ 0.0, "账户余额不足下线" }, { -1.0, "账户余额不足下线" } };
		for (Object[] b : bands) {
			// An empty campaign list leaves the balance as the only source of a message.
			ArrayList<Message> messages = CommonHelper.parseAccountMessages(new ArrayList<Campaign>(), (Double) b[0]);
			assertEquals(b[1] == null ? 0 : 1, messages.size());
			if (b[1] != null) {
				assertEquals(b[1], messages.get(0).getTitle());
				assertEquals(0, messages.get(0).getStatus());
			}
		}
		// At a balance of 100 no balance message appears, and one daily-limit message lists every
		// campaign whose reason contains "2", including "1;2", but neither the balance-only nor
		// the normal campaign.
		ArrayList<Message> messages = CommonHelper.parseAccountMessages(campaigns, 100);
		assertEquals(1, messages.size());
		assertEquals("日限额不足下线", messages.get(0).getTitle());
		String content = messages.get(0).getContent();
		assertTrue(content.contains("日限额计划") && content.contains("双下线计划"));
		assertFalse(content.contains("余额计划") || content.contains("正常计划"));
		// The single message counts as unread.
		assertEquals(1, CommonHelper.getMessageUnreadCount(messages));
	}
}
