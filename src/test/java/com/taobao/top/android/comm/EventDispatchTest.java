/*
 * Checks that platform intents reach the handlers registered with EventHandlerManager, both
 * through DelegateActivity, which finishes itself, and through the broadcast receivers the
 * manifest declares. The handlers record their arguments into lists, so the assertions can check
 * how extras are converted: the uid becomes a Long or null, tradeStatus becomes an enum, other
 * extras appear in the event context as strings, and authString becomes an access token. Sign-in
 * answers are matched against events saved in EventStore by their state parameter.
 */
package com.taobao.top.android.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.taobao.top.android.auth.AccessToken;
import com.taobao.top.android.comm.biz.ItemStatus;
import com.taobao.top.android.comm.biz.RefundStatus;
import com.taobao.top.android.comm.biz.TradeStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventDispatchTest {
	static final String EVENT = "com.taobao.top.android.broadcast.event";
	/**
	 * Each entry is the argument list that one handler call received, in delivery order.
	 */
	final List<List<Object>> handled = new ArrayList<List<Object>>();

	/** Intents to DelegateActivity and SDKDelegateReceiver reach the registered handler. */
	@Test
	public void incomingIntentsReachTheirHandler() throws Exception {
		// The handler overrides only the three callbacks this test checks and records what each
		// one receives.
		EventHandler handler = new EventHandlerAdapter() {
			@Override
			protected void doHandleItemDetail(Context context, Long userId, String iid, String chatNick, String notifyString,
					AccessToken accessToken, Event event) {
				handled.add(Arrays.asList(userId, iid, chatNick, accessToken.getValue(), event.getSourceAppKey(), event.getContext().get("x")));
			}

			@Override
			protected void doHandleTradeList(Context context, Long userId, TradeStatus status, String buyer, String start,
					String end, String chatNick, AccessToken accessToken, Event event) {
				handled.add(Arrays.asList(userId, status, buyer, accessToken));
			}

			@Override
			protected void doHandleSSOResult(Context context, String fragment) {
				handled.add(Arrays.asList(fragment));
			}
		};
		// One handler instance serves three event types, and dispatch chooses the overridden
		// method by type.
		for (Event.Type type : new Event.Type[] { Event.Type.ITEM_DETAIL, Event.Type.TRADE_LIST, Event.Type.SSO_RESULT })
			EventHandlerManager.getInstance().registerEventHandler(type, handler);
		Application app = RuntimeEnvironment.getApplication();
		// Reading the activity's entry through the package manager checks the exported flag as the
		// manifest declares it.
		assertTrue(app.getPackageManager().getActivityInfo(new ComponentName(app, DelegateActivity.class), 0).exported); // other apps start it

		// the command as a query parameter of the data, the context from the extras
		Intent item = new Intent(Intent.ACTION_VIEW, Uri.parse("tkcappcallback://event?command=ITEM_DETAIL"))
				.putExtra("iid", "12").putExtra("uid", "2088001").putExtra("chatNick", "买家").putExtra("x", 5)
				.putExtra("source_app_key", "21000").putExtra("authString", "{\"access_token\":\"tok\"}");
		// setup runs the lifecycle, during which the activity dispatches the intent and finishes.
		Activity delegate = Robolectric.buildActivity(DelegateActivity.class, item).setup().get();
		assertTrue(delegate.isFinishing());
		// uid "2088001" arrives as the Long 2088001. The int extra x of 5 is read back from the
		// context as "5". The token value is parsed from the authString JSON.
		assertEquals(Arrays.asList(2088001L, "12", "买家", "tok", "21000", "5"), handled.get(0));

		// the command as an extra, by broadcast
		deliver(app, new Intent(EVENT, Uri.parse("tkcappcallback://event")).putExtra("command", "TRADE_LIST")
				.putExtra("uid", "2088001").putExtra("tradeStatus", "wait_seller_send_goods").putExtra("buyerNick", "b"));
		// the answer to a stored sign-in event, then one to an unknown state
		String seq = EventStore.saveEvent(EventBuilder.create(Event.Type.SSO, new Intent(EVENT, Uri.parse("tkcappcallback://sso?a=1"))));
		// The state equals the saved sequence, so the fragment after # is passed whole to
		// doHandleSSOResult.
		deliver(app, new Intent(EVENT, Uri.parse("tkcappcallback://sso#top_session=s1&state=" + seq)));
		// An unknown state reaches no handler, which the total of 3 below confirms.
		deliver(app, new Intent(EVENT, Uri.parse("tkcappcallback://sso#top_session=s2&state=other")));
		// The trade list intent carried no authString, so the token is null. The lowercase
		// tradeStatus maps to WAIT_SELLER_SEND_GOODS.
		assertEquals(Arrays.asList(2088001L, TradeStatus.WAIT_SELLER_SEND_GOODS, "b", null), handled.get(1));
		assertEquals(Arrays.asList("top_session=s1&state=" + seq), handled.get(2));
		assertEquals(3, handled.size());
		// Answering a saved sign-in event also removes it from EventStore.
		assertNull(EventStore.getEvent(seq));
	}

	/** Events whose user id is missing or empty reach their handler with none. */
	@Test
	public void eventsWithoutUserIdKeepNone() throws Exception {
		List<Long> ids = new ArrayList<Long>();
		EventHandler handler = new EventHandlerAdapter() {
			protected void doHandleItemDetail(Context c, Long userId, String iid, String nick, String notify, AccessToken t, Event e) {
				ids.add(userId);
			}

			protected void doHandleItemList(Context c, Long userId, ItemStatus status, String nick, AccessToken t, Event e) {
				ids.add(userId);
			}

			protected void doHandleTradeDetail(Context c, Long userId, String tid, String nick, String notify, AccessToken t, Event e) {
				ids.add(userId);
			}

			protected void doHandleTradeList(Context c, Long userId, TradeStatus status, String buyer, String start, String end,
					String nick, AccessToken t, Event e) {
				ids.add(userId);
			}

			protected void doHandleRefundDetail(Context c, Long userId, String refundId, String nick, String notify, AccessToken t, Event e) {
				ids.add(userId);
			}

			protected void doHandleRefundList(Context c, Long userId, List<RefundStatus> status, String buyer, AccessToken t, Event e) {
				ids.add(userId);
			}

			protected void doHandleGongxiao(Context c, Long userId, String tid, String refundId, String iid, String logisticsNo,
					String notify, AccessToken t, Event e) {
				ids.add(userId);
			}
		};
		Application app = RuntimeEnvironment.getApplication();
		// Each type is registered and then delivered twice, once without a uid and once with an
		// empty one, so the 7 types give 14 calls.
		for (Event.Type type : new Event.Type[] { Event.Type.ITEM_DETAIL, Event.Type.ITEM_LIST, Event.Type.TRADE_DETAIL,
				Event.Type.TRADE_LIST, Event.Type.REFUND_DETAIL, Event.Type.REFUND_LIST, Event.Type.GONGXIAO }) {
			EventHandlerManager.getInstance().registerEventHandler(type, handler);
			deliver(app, new Intent(EVENT, Uri.parse("tkcappcallback://event")).putExtra("command", type.name()));
			deliver(app, new Intent(EVENT, Uri.parse("tkcappcallback://event")).putExtra("command", type.name()).putExtra("uid", ""));
		}
		// Neither a missing nor an empty uid may become 0; every one of the 14 calls must see
		// null.
		assertEquals(Collections.nCopies(14, (Long) null), ids);
	}

	/** As Android delivers to the manifest's receivers (Robolectric registers them by action only). */
	static void deliver(Application app, Intent intent) throws Exception {
		// Each matching receiver class is instantiated through its no-argument constructor and
		// called on this thread, so its handler has already run when deliver returns.
		for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(intent, 0))
			((BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance()).onReceive(app, intent);
	}
}
