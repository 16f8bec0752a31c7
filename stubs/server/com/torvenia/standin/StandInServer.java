/*
 * Stand-in for the platform's servers, for the tests: the SOAP service of ApiClient, the REST API
 * router and the TQL endpoint, the sign-in page (plain: signs the seller in at once), the track
 * upload (plain: keeps and acknowledges) and the avatar and item pictures. One JDK HttpServer on
 * 127.0.0.1 that the app reaches as its HTTP proxy (http.proxyHost/http.proxyPort, set by start),
 * answering by Host and path from a StandInStore. HTTPS goes the same way: a small proxy answers
 * CONNECT (https.proxyHost/https.proxyPort) and passes the bytes on to an HttpsServer with the
 * same handler, whose certificate (stubs/data/standin-tls.p12) the test JVM is made to trust.
 */
package com.torvenia.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import com.torvenia.standin.StandInStore.AdGroup;
import com.torvenia.standin.StandInStore.Campaign;
import com.torvenia.standin.StandInStore.Seller;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer {
	public static final String NO_ACCOUNT = "无法根据nick获取直通车帐号信息";
	private static final Pattern SOAP_METHOD = Pattern.compile("Body[^>]*>\\s*<(?:\\w+:)?(\\w+)");
	private static final Pattern SOAP_PARAM = Pattern.compile("<(?:\\w+:)?(\\w+)(?:\\s[^>]*)?(?<!/)>([^<]*)</");
	private static final Pattern TQL = Pattern.compile("(?i)\\s*select\\s+(.+?)\\s+from\\s+(\\S+)(?:\\s+where\\s+(.+?))?\\s*");

	private final StandInStore store;
	private final HttpServer http;
	private final SSLContext tls;
	private final HttpsServer https;
	private final ServerSocket tunnel;
	/** The hosts asked over plain HTTP. */
	public final Set<String> plainHosts = ConcurrentHashMap.newKeySet();
	private final ExecutorService executor = Executors.newCachedThreadPool();

	/** An answer of error: code and msg of error_response, subErrorMsg of a SOAP result. */
	static class Fail extends RuntimeException {
		final String code;

		Fail(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	private StandInServer() throws Exception {
		store = new StandInStore();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::handle);
		http.setExecutor(executor);
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		tls = tls();
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		https.createContext("/", this::handle);
		https.setExecutor(executor);
		tunnel = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
	}

	/** The key and certificate (for soap-service.example and gw.api.example), trusted as well. */
	private static SSLContext tls() throws Exception {
		char[] pass = "standin".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = StandInServer.class.getResourceAsStream("/standin-tls.p12")) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(ks);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		return tls;
	}

	/** Starts a server over a freshly seeded store and makes it the HTTP proxy of this JVM. */
	public static StandInServer start() throws Exception {
		StandInServer server = new StandInServer();
		server.http.start();
		server.https.start();
		server.executor.execute(server::tunnel);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(server.tunnel.getLocalPort()));
		// From here on, HttpsURLConnection in this JVM trusts only what standin-tls.p12 holds, so
		// other HTTPS hosts would fail to verify.
		HttpsURLConnection.setDefaultSSLSocketFactory(server.tls.getSocketFactory());
		return server;
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
		http.stop(0);
		https.stop(0);
		close(tunnel);
		executor.shutdownNow();
	}

	/** The HTTPS proxy: takes each CONNECT and then passes the bytes both ways to the HttpsServer. */
	private void tunnel() {
		while (!tunnel.isClosed()) {
			try {
				Socket app = tunnel.accept();
				executor.execute(() -> connect(app));
			} catch (Exception e) {
				return;
			}
		}
	}

	private void connect(Socket app) {
		try {
			InputStream in = app.getInputStream();
			int last = 0, b; // the request's head ends with an empty line
			while (last != 0x0d0a0d0a && (b = in.read()) >= 0) last = (last << 8) | b;
			app.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(UTF_8));
			// Unlike a real proxy, this never reads the CONNECT target: every tunnel goes to the
			// local HttpsServer, whatever host the app asked for.
			Socket server = new Socket("127.0.0.1", https.getAddress().getPort());
			executor.execute(() -> pass(server, app));
			pass(app, server);
		} catch (Exception e) {
			close(app);
		}
	}

	/** Copies until either side ends, then closes both. */
	private static void pass(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
		} catch (Exception ignored) {
		} finally {
			close(from);
			close(to);
		}
	}

	private static void close(Closeable c) {
		try {
			c.close();
		} catch (Exception ignored) {
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public StandInStore store() {
		return store;
	}

	/**
	 * What the sign-in page answers for the app's client signing in as nick (null: the seeded
	 * seller): the callback URL with the token fields (or the error) in its fragment.
	 */
	public String signIn(String nick) throws Exception {
		synchronized (store) {
			return authorize(Map.of("client_id", store.appKey, "redirect_uri", "tkcappcallback://authresult",
					"nick", nick == null ? store.sellers.get(0).nick : nick));
		}
	}

	private void handle(HttpExchange ex) {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host").replaceFirst(":.*", "");
			if (!(ex instanceof HttpsExchange)) plainHosts.add(host);
			byte[] body = ex.getRequestBody().readAllBytes();
			Map<String, String> params = form(uri.getRawQuery());
			int code = 200;
			String type = "application/json;charset=UTF-8";
			byte[] out;
			synchronized (store) {
				switch (host + uri.getPath()) {
				case "soap-service.example/TaobaoAPIForPhone.asmx":
					type = "text/xml; charset=utf-8";
					out = soap(new String(body, UTF_8)).getBytes(UTF_8);
					break;
				case "gw.api.example/router/rest":
				case "gw.api.example/tql/2.0/json":
					params.putAll(form(new String(body, UTF_8)));
					out = rest(params, uri.getPath().startsWith("/tql")).getBytes(UTF_8);
					break;
				case "oauth.example/authorize":
					ex.getResponseHeaders().set("Location", authorize(params));
					code = 302;
					out = new byte[0];
					break;
				case "track-upload.example/track":
					track(body);
					out = "{\"track_post_response\":true}".getBytes(UTF_8);
					break;
				default:
					if (host.equals("img.example") && uri.getPath().endsWith(".png")) {
						type = "image/png";
						out = png(uri.getPath());
					} else {
						code = 404;
						out = ("no stand-in for " + uri).getBytes(UTF_8);
					}
				}
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
			ex.getResponseBody().write(out);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private static Map<String, String> form(String s) {
		Map<String, String> map = new HashMap<String, String>();
		if (s != null && !s.isEmpty()) {
			for (String pair : s.split("&")) {
				String[] kv = pair.split("=", 2);
				map.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
			}
		}
		return map;
	}

	// ---- sign-in page, track upload, pictures

	private String authorize(Map<String, String> q) throws Exception {
		String to = q.get("redirect_uri") + "#";
		if (!store.appKey.equals(q.get("client_id"))) {
			return to + "error=invalid_client&error_description=" + URLEncoder.encode("unknown client_id", UTF_8);
		}
		Seller s = q.containsKey("nick") ? store.seller(q.get("nick")) : store.sellers.get(0);
		if (s == null) {
			return to + "error=invalid_request&error_description=" + URLEncoder.encode("unknown nick", UTF_8);
		}
		return to + "access_token=" + store.newSession(s) + "&token_type=Bearer&expires_in=86400&r2_expires_in=86400"
				+ "&taobao_user_id=" + s.id + "&taobao_user_nick=" + URLEncoder.encode(s.nick, UTF_8);
	}

	/** Keeps the gzipped "msg" part of the multipart upload, unzipped. */
	private void track(byte[] body) throws Exception {
		// The multipart body is not parsed: the first gzip header bytes (1f 8b) found anywhere
		// mark where the kept part begins, and a body without them is acknowledged but nothing is
		// kept.
		for (int i = 0; i + 1 < body.length; i++) {
			if (body[i] == 0x1f && body[i + 1] == (byte) 0x8b) {
				store.tracks.add(new String(new GZIPInputStream(new ByteArrayInputStream(body, i, body.length - i)).readAllBytes(), UTF_8));
				return;
			}
		}
	}

	private static byte[] png(String path) throws Exception {
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) img.setRGB(x, y, path.hashCode() | 0x404040);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// ---- REST API and TQL

	/** A TQL ql may hold several statements separated by ";": one answer object each, separated by CRLF when top_tql_seperator is true. */
	private String rest(Map<String, String> p, boolean tql) throws Exception {
		try {
			// Only app_key and sign are checked here; timestamp and v, which the platform's router
			// requires, are never looked at.
			if (!store.appKey.equals(p.get("app_key"))) throw new Fail("29", "Invalid app Key");
			// The signature is always checked as MD5, whatever sign_method says, where the
			// platform also accepts an HMAC signature.
			if (!sign(p, store.appSecret).equals(p.get("sign"))) throw new Fail("25", "Invalid signature");
			// Answers are always JSON, whatever the format parameter asks, where the platform's
			// router answers XML by default.
			if (!tql) return call(p);
			StringBuilder out = new StringBuilder();
			for (String ql : String.valueOf(p.get("ql")).split(";")) {
				Matcher m = TQL.matcher(ql);
				if (!m.matches()) throw bad("ql");
				Map<String, String> q = new HashMap<String, String>(p);
				q.put("fields", m.group(1).replace(" ", ""));
				q.put("method", m.group(2));
				for (String cond : m.group(3) == null ? new String[0] : m.group(3).split("(?i)\\s+and\\s+")) {
					String[] kv = cond.split("=", 2);
					if (kv.length < 2) throw bad("ql");
					q.put(kv[0].trim(), kv[1].trim().replaceAll("^'|'$", ""));
				}
				out.append(out.length() > 0 && "true".equals(p.get("top_tql_seperator")) ? "\r\n" : "").append(call(q));
			}
			return out.toString();
		} catch (Fail f) {
			// Only code and msg are given, where the platform's error_response also carries
			// sub_code, sub_msg and request_id.
			return new JSONObject().put("error_response", new JSONObject().put("code", f.code).put("msg", f.getMessage())).toString();
		}
	}

	private String call(Map<String, String> p) throws Exception {
		String method = String.valueOf(p.get("method"));
		return new JSONObject().put(method.replaceFirst("^taobao\\.", "").replace('.', '_') + "_response", api(method, p)).toString();
	}

	/** sign = uppercase hex MD5 of secret + key/value pairs sorted by key (not sign, not empty) + secret */
	static String sign(Map<String, String> p, String secret) throws Exception {
		StringBuilder sb = new StringBuilder(secret);
		for (Map.Entry<String, String> e : new TreeMap<String, String>(p).entrySet()) {
			if (!e.getKey().equals("sign") && !e.getValue().isEmpty()) sb.append(e.getKey()).append(e.getValue());
		}
		byte[] md5 = MessageDigest.getInstance("MD5").digest(sb.append(secret).toString().getBytes(UTF_8));
		return String.format("%032X", new BigInteger(1, md5));
	}

	private JSONObject api(String method, Map<String, String> p) throws Exception {
		switch (method) {
		case "taobao.user.seller.get": {
			Seller s = session(p.get("session"));
			return new JSONObject().put("user", pick(new JSONObject().put("user_id", s.id).put("nick", s.nick).put("avatar", s.avatar), p));
		}
		case "taobao.item.get": {
			AdGroup a = store.item(num(p.get("num_iid"), "num_iid"));
			if (a == null) throw bad("num_iid");
			return new JSONObject().put("item", pick(a.itemJson(), p));
		}
		case "taobao.simba.campaign.update": {
			Campaign c = campaign(session(p.get("session")), p.get("campaign_id"), "campaign_id");
			if (p.get("title") == null || p.get("title").isEmpty()) throw bad("title");
			c.title = p.get("title");
			c.onlineStatus = status(p.get("online_status"));
			c.modifiedTime = now();
			return new JSONObject().put("campaign", c.json());
		}
		case "taobao.simba.campaign.budget.update": {
			Campaign c = campaign(session(p.get("session")), p.get("campaign_id"), "campaign_id");
			long budget = num(p.get("budget"), "budget");
			if (budget < 30) throw bad("budget");
			if (!p.containsKey("use_smooth") || !p.get("use_smooth").matches("true|false")) throw bad("use_smooth");
			c.budget = budget;
			c.smooth = Boolean.parseBoolean(p.get("use_smooth"));
			c.modifiedTime = now();
			return new JSONObject().put("campaign_budget", c.budgetJson());
		}
		case "taobao.simba.adgroup.update": {
			AdGroup a = adGroup(session(p.get("session")), p.get("adgroup_id"), "adgroup_id");
			long price = p.containsKey("default_price") ? num(p.get("default_price"), "default_price") : a.defaultPrice;
			if (price < 5 || price > 9999) throw bad("default_price");
			a.onlineStatus = p.containsKey("online_status") ? status(p.get("online_status")) : a.onlineStatus;
			a.defaultPrice = price;
			a.modifiedTime = now();
			return new JSONObject().put("adgroup", a.json());
		}
		default:
			throw new Fail("22", "Invalid method");
		}
	}

	/** The requested fields of the object. */
	private static JSONObject pick(JSONObject full, Map<String, String> p) throws Exception {
		if (p.get("fields") == null || p.get("fields").isEmpty()) throw new Fail("40", "Missing required arguments:fields");
		JSONObject o = new JSONObject();
		for (String f : p.get("fields").split(",")) {
			if (full.has(f)) o.put(f, full.get(f));
		}
		return o;
	}

	private static String status(String s) {
		if (!"online".equals(s) && !"offline".equals(s)) throw bad("online_status");
		return s;
	}

	private static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	// ---- shared look-ups

	private static Fail bad(String name) {
		return new Fail("41", "Invalid arguments:" + name);
	}

	private static long num(String v, String name) {
		try {
			return Long.parseLong(v.trim());
		} catch (Exception e) {
			throw bad(name);
		}
	}

	private Seller session(String key) {
		Seller s = store.sessions.get(key);
		if (s == null) throw new Fail("27", "Invalid session");
		return s;
	}

	private Campaign campaign(Seller s, String id, String name) {
		Campaign c = store.campaign(num(id, name));
		if (c == null || c.seller != s) throw bad(name);
		return c;
	}

	private AdGroup adGroup(Seller s, String id, String name) {
		AdGroup a = store.adGroup(num(id, name));
		if (a == null || a.campaign.seller != s) throw bad(name);
		return a;
	}

	// ---- SOAP service

	private String soap(String xml) throws Exception {
		Matcher m = SOAP_METHOD.matcher(xml);
		String method = m.find() ? m.group(1) : "Unknown";
		Map<String, String> p = new HashMap<String, String>();
		for (m = SOAP_PARAM.matcher(xml); m.find();) {
			p.put(m.group(1), m.group(2).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&"));
		}
		JSONObject r = new JSONObject().put("isAPIError", false).put("isLocalError", false);
		try {
			soapResult(method, p, r);
		} catch (Fail f) {
			// the service's own message as text, a platform error as the platform's XML error document
			r = new JSONObject().put("isAPIError", true).put("isLocalError", false).put("subErrorMsg", f.code.isEmpty() ? f.getMessage()
					: "<error_response><code>" + f.code + "</code><msg>" + f.getMessage() + "</msg></error_response>");
		} catch (Exception e) {
			// a fault of the service itself, e.g. a date it cannot read
			r = new JSONObject().put("isAPIError", false).put("isLocalError", true).put("otherErrorMsg", e.toString());
		}
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><")
				.append(method).append("Response xmlns=\"http://soap-service.example/\">");
		xml(sb, method + "Result", r);
		return sb.append("</").append(method).append("Response></soap:Body></soap:Envelope>").toString();
	}

	/** JSON as XML elements: an object's members and an array's items (named as the array, less "s" or "_list") as children. */
	private static void xml(StringBuilder sb, String name, Object v) throws Exception {
		sb.append('<').append(name).append('>');
		if (v instanceof JSONObject) {
			for (Iterator<String> keys = ((JSONObject) v).keys(); keys.hasNext();) {
				String key = keys.next();
				xml(sb, key, ((JSONObject) v).get(key));
			}
		} else if (v instanceof JSONArray) {
			for (int i = 0; i < ((JSONArray) v).length(); i++) xml(sb, name.replaceFirst("(_list|s)$", ""), ((JSONArray) v).get(i));
		} else {
			sb.append(String.valueOf(v).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		}
		sb.append("</").append(name).append('>');
	}

	private void soapResult(String method, Map<String, String> p, JSONObject r) throws Exception {
		Seller s = session(p.get("sessionKey"));
		if (s.subwayToken == null) throw new Fail("", NO_ACCOUNT);
		List<AdGroup> groups = new ArrayList<AdGroup>();
		switch (method) {
		case "SimbaLoginAuthsignGet":
			r.put("SubwayToken", s.subwayToken);
			return;
		case "SimbaAccountBalanceGet":
			r.put("Balance", s.balance);
			return;
		case "SimbaCampaignsGet":
			JSONArray campaigns = new JSONArray();
			for (Campaign c : s.campaigns) campaigns.put(c.json());
			r.put("Campaigns", campaigns);
			return;
		case "SimbaCampaignBudgetGet":
			r.put("CampaignBudget", campaign(s, p.get("CampaignId"), "CampaignId").budgetJson());
			return;
		case "GetCampaignByCampaignId":
			r.put("Campaign", campaign(s, p.get("CampaignId"), "CampaignId").json());
			return;
		case "SimbaAdgroupsbycampaignidGet":
			page(r, campaign(s, p.get("CampaignId"), "CampaignId").adGroups, p);
			return;
		case "SimbaAdgroupsbyadgroupidsGet":
			for (String id : String.valueOf(p.get("AdgroupIds")).split(",")) groups.add(adGroup(s, id, "AdgroupIds"));
			page(r, groups, p);
			return;
		case "GetCustRpt":
		case "GetCustEffect":
			groups = store.adGroups(s);
			break;
		case "GetCampaignRpt":
		case "GetCampaignEffect":
			groups = campaign(s, p.get("CampaignId"), "CampaignId").adGroups;
			break;
		case "GetAdGroupRpt":
			groups.add(adGroup(s, p.get("AdGroupId"), "AdGroupId"));
			break;
		case "GetAdGroupEffect":
			groups.add(adGroup(s, p.get("AdgroupId"), "AdgroupId"));
			break;
		default:
			throw new Fail("", "Unknown method " + method);
		}
		if (!s.subwayToken.equals(p.get("SubwayToken"))) throw new Fail("", "Invalid SubwayToken");
		r.put("josnStr", report(groups, p.get("StartTime"), p.get("EndTime"), method.endsWith("Rpt")));
	}

	private static void page(JSONObject r, List<AdGroup> groups, Map<String, String> p) throws Exception {
		long no = num(p.get("PageNo"), "PageNo"), size = num(p.get("PageSize"), "PageSize");
		JSONArray list = new JSONArray();
		for (long i = Math.max(0, (no - 1) * size); i < Math.min(groups.size(), no * size); i++) list.put(groups.get((int) i).json());
		r.put("ADGroupPage", new JSONObject().put("total_item", groups.size()).put("page_no", no).put("page_size", size).put("adgroup_list", list));
	}

	/**
	 * The daily rows (yyyy-MM-dd) from start to end summed over the groups, as JSON text: date,
	 * impressions, ctr (%), cost, or date, directpay, indirectpay (money in fen); "{}" when none.
	 */
	private static String report(List<AdGroup> groups, String start, String end, boolean rpt) throws Exception {
		TreeMap<LocalDate, long[]> days = new TreeMap<LocalDate, long[]>();
		for (AdGroup a : groups) {
			for (Map.Entry<LocalDate, long[]> e : a.daily.subMap(LocalDate.parse(start), true, LocalDate.parse(end), true).entrySet()) {
				long[] sum = days.computeIfAbsent(e.getKey(), k -> new long[5]);
				for (int i = 0; i < 5; i++) sum[i] += e.getValue()[i];
			}
		}
		if (days.isEmpty()) return "{}";
		JSONArray rows = new JSONArray();
		for (Map.Entry<LocalDate, long[]> e : days.entrySet()) {
			long[] v = e.getValue();
			JSONObject row = new JSONObject().put("date", e.getKey().toString());
			if (rpt) {
				row.put("impressions", v[0]).put("ctr", v[0] == 0 ? 0 : Math.round(v[1] * 10000.0 / v[0]) / 100.0).put("cost", v[2]);
			} else {
				row.put("directpay", v[3]).put("indirectpay", v[4]);
			}
			rows.put(row);
		}
		return rows.toString();
	}
}
