package com.taobao.top.android.api;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.taobao.top.android.TopAndroidClient;
import com.torvenia.standin.StandInServer;
import com.torvenia.standin.StartDriver;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {
	final List<Object[]> answers = new ArrayList<Object[]>();
	/**
	 * The flag given at construction comes back unchanged, which lets each answer be matched to
	 * its request.
	 */
	final Request.Callback callback = (response, flag) -> answers.add(new Object[] { response, flag });

	/** TQL through the registered client, signed in. */
	@Test
	public void tqlAnswersItsStatements() throws Exception {
		StandInServer server = StandInServer.start();
		try {
			// The TQL requests below depend on the signed-in state that startToMain reaches, and
			// they are all sent for user 2088001.
			StartDriver.startToMain();
			TopAndroidClient client = TopAndroidClient.getAndroidClientByAppKey("YOUR_APP_KEY");
			// The item id comes from the server's store, so the second statement asks for an item
			// that exists.
			long numIid = server.store().sellers.get(0).campaigns.get(0).adGroups.get(0).numIid;
			new TopTqlRequest(client, "select nick,user_id from taobao.user.seller.get", 2088001L, callback, "one").execute();
			// Two statements separated by a semicolon yield two JSON objects in one response,
			// hence the size of 2 below. This request is asynchronous, unlike the other two.
			new TopTqlRequest(client, "select nick from taobao.user.seller.get; select title from taobao.item.get where num_iid = "
					+ numIid, 2088001L, callback, "two").executeAsync();
			// Waiting here makes the asynchronous answer land at index 1 before the bad request
			// adds index 2.
			StartDriver.waitUntil(() -> answers.size() == 2);
			// num_iid 1 matches no stored item, so the reply is an API error with code 41.
			new TopTqlRequest(client, "select title from taobao.item.get where num_iid = 1", 2088001L, callback, "bad").execute();

			Response one = (Response) answers.get(0)[0];
			assertEquals("one", answers.get(0)[1]);
			assertEquals("{\"user\":{\"nick\":\"托维尼亚旗舰店\",\"user_id\":2088001}}", one.getUniqueJSON().getJSONObject("user_seller_get_response").toString());
			Response two = (Response) answers.get(1)[0];
			assertEquals(2, two.getJsons().size());
			assertEquals("纯棉圆领T恤", two.getJsons().get(1).getJSONObject("item_get_response").getJSONObject("item").getString("title"));
			Response bad = (Response) answers.get(2)[0];
			assertFalse(bad.isSuccess());
			// ApiError.toString joins code, msg, sub_code and sub_msg with |, leaving missing
			// parts empty, as the replyParsing cases also show.
			assertEquals("41|Invalid arguments:num_iid||", bad.getRequestError().getApiError().toString());
		} finally {
			server.stop();
		}
	}

	/** The reply rules: error_response with code or sub_code, several objects, empty reply. */
	@Test
	public void replyParsing() throws Exception {
		// The one-element array lets the handler lambda read whichever body the test set last.
		String[] body = { "" };
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", ex -> {
			byte[] b = body[0].getBytes(UTF_8);
			// A length of -1 tells HttpServer that no body follows, so the empty case gets a reply
			// with no content at all.
			ex.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		http.start();
		try {
			// The same Request object is executed repeatedly, and each call fetches the body set
			// just before it.
			Request request = new Request(TopAndroidClient.getAndroidClientByAppKey("YOUR_APP_KEY"), "http://127.0.0.1:"
					+ http.getAddress().getPort() + "/", null, null, null, Request.HttpMethod.POST, null, null);
			body[0] = "{\"error_response\":{\"code\":\"7\",\"msg\":\"App Call Limited\"}}";
			assertEquals("7|App Call Limited||", request.execute().getRequestError().getApiError().toString());
			body[0] = "{\"error_response\":{\"sub_code\":\"isv.item-not-exist\",\"sub_msg\":\"gone\"}}";
			assertEquals("||isv.item-not-exist|gone", request.execute().getRequestError().getApiError().toString());
			// An error_response with neither code nor sub_code is not treated as a failure.
			body[0] = "{\"error_response\":{\"msg\":\"no code\"}}";
			assertTrue(request.execute().isSuccess());
			// Objects separated by CRLF are parsed one by one. An error_response after the first
			// object does not make the response fail.
			body[0] = "{\"a\":1}\r\n{\"error_response\":{\"code\":\"7\"}}\r\n";
			Response several = request.execute();
			assertTrue(several.isSuccess());
			assertEquals(2, several.getJsons().size());
			body[0] = "";
			Response empty = request.execute();
			// An empty body shows up as an IOException, with no API error and no content.
			assertTrue(empty.getRequestError().getException() instanceof IOException);
			assertNull(empty.getRequestError().getApiError());
			assertNull(empty.getContent());
		} finally {
			http.stop(0);
		}
	}
}
