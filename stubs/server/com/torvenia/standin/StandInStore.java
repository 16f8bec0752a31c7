/*
 * Stand-in for the platform's data behind its servers (see StandInServer): the sellers, the ad
 * account, campaigns, ad groups with their items and daily statistics, and the sessions issued by
 * the sign-in page. Seeded from standin-seed.json (stubs/data); the statistics cover the DAYS days
 * before today and are computed from the seed's base numbers, so they are the same on every run.
 */
package com.torvenia.standin;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandInStore {
	public static final int DAYS = 40;
	public final String appKey, appSecret;
	public final List<Seller> sellers = new ArrayList<Seller>();
	/** session key (access token) → seller */
	public final Map<String, Seller> sessions = new HashMap<String, Seller>();
	/** the track files uploaded, unzipped */
	public final List<String> tracks = new ArrayList<String>();

	public static class Seller {
		public long id;
		public String nick, avatar;
		/** balance in yuan and subway token of the ad account; null when the seller has none */
		public String balance, subwayToken;
		public final List<Campaign> campaigns = new ArrayList<Campaign>();
	}

	public static class Campaign {
		public Seller seller;
		public long id, budget;	// budget in yuan
		public boolean smooth;
		public String title, onlineStatus, settleStatus, settleReason, createTime, modifiedTime;
		public final List<AdGroup> adGroups = new ArrayList<AdGroup>();

		JSONObject json() throws Exception {
			return new JSONObject().put("campaign_id", id).put("title", title).put("nick", seller.nick)
					.put("online_status", onlineStatus).put("settle_status", settleStatus).put("settle_reason", settleReason)
					.put("create_time", createTime).put("modified_time", modifiedTime);
		}

		JSONObject budgetJson() throws Exception {
			return new JSONObject().put("campaign_id", id).put("budget", budget).put("is_smooth", smooth).put("nick", seller.nick);
		}
	}

	public static class AdGroup {
		public Campaign campaign;
		public long id, numIid, defaultPrice;	// default price in fen
		public String title, onlineStatus, offlineType, createTime, modifiedTime;
		/** day → impressions, clicks, cost, direct pay, indirect pay (money in fen) */
		public final TreeMap<LocalDate, long[]> daily = new TreeMap<LocalDate, long[]>();

		JSONObject json() throws Exception {
			return new JSONObject().put("adgroup_id", id).put("campaign_id", campaign.id).put("num_iid", numIid)
					.put("default_price", defaultPrice).put("online_status", onlineStatus).put("offline_type", offlineType)
					.put("nick", campaign.seller.nick).put("create_time", createTime).put("modified_time", modifiedTime);
		}

		JSONObject itemJson() throws Exception {
			return new JSONObject().put("num_iid", numIid).put("title", title).put("nick", campaign.seller.nick)
					.put("pic_url", "http://img.example/item/" + numIid + ".png");
		}
	}

	public StandInStore() throws Exception {
		JSONObject seed = new JSONObject(new String(StandInStore.class.getResourceAsStream("/standin-seed.json").readAllBytes(), StandardCharsets.UTF_8));
		appKey = seed.getString("app_key");
		appSecret = seed.getString("app_secret");
		LocalDate today = LocalDate.now();
		JSONArray ss = seed.getJSONArray("sellers");
		for (int i = 0; i < ss.length(); i++) {
			JSONObject so = ss.getJSONObject(i);
			Seller s = new Seller();
			s.id = so.getLong("user_id");
			s.nick = so.getString("nick");
			s.avatar = "http://img.example/avatar/" + s.id + ".png";
			s.balance = so.optString("balance", null);
			s.subwayToken = so.optString("subway_token", null);
			sellers.add(s);
			JSONArray cs = so.optJSONArray("campaigns");
			for (int j = 0; cs != null && j < cs.length(); j++) {
				JSONObject co = cs.getJSONObject(j);
				Campaign c = new Campaign();
				c.seller = s;
				c.id = co.getLong("campaign_id");
				c.title = co.getString("title");
				c.onlineStatus = co.getString("online_status");
				c.settleStatus = co.getString("settle_status");
				c.settleReason = co.optString("settle_reason", null);
				c.budget = co.getLong("budget");
				c.smooth = co.getBoolean("is_smooth");
				c.createTime = c.modifiedTime = co.getString("create_time");
				s.campaigns.add(c);
				JSONArray items = co.getJSONArray("items"), base = co.getJSONArray("base"), off = co.optJSONArray("offline");
				for (int g = 0; g < items.length(); g++) {
					AdGroup a = new AdGroup();
					a.campaign = c;
					a.id = c.id * 100 + g + 1;
					a.numIid = 40000000000L + a.id;
					a.title = items.getString(g);
					a.defaultPrice = co.getLong("price") + 5 * g;
					a.onlineStatus = "online";
					for (int k = 0; off != null && k < off.length(); k++) {
						if (off.getInt(k) == g) a.onlineStatus = "offline";
					}
					a.offlineType = "online";
					a.createTime = a.modifiedTime = c.createTime;
					for (int d = 1; d <= DAYS; d++) {
						long[] v = new long[5];
						for (int k = 0; k < 4; k++) v[k] = base.getLong(k) * (60 + (d * 37 + g * 53 + k * 29) % 81) / 100;
						v[4] = v[3] / 3;
						v[3] -= v[4];
						a.daily.put(today.minusDays(d), v);
					}
					c.adGroups.add(a);
				}
			}
		}
	}

	public Seller seller(String nick) {
		for (Seller s : sellers) if (s.nick.equals(nick)) return s;
		return null;
	}

	public Campaign campaign(long id) {
		for (Seller s : sellers) for (Campaign c : s.campaigns) if (c.id == id) return c;
		return null;
	}

	/** The ad groups of the seller, or of every seller when s is null. */
	public List<AdGroup> adGroups(Seller s) {
		List<AdGroup> all = new ArrayList<AdGroup>();
		for (Seller o : sellers) for (Campaign c : o.campaigns) if (s == null || s == o) all.addAll(c.adGroups);
		return all;
	}

	public AdGroup adGroup(long id) {
		for (AdGroup a : adGroups(null)) if (a.id == id) return a;
		return null;
	}

	/**
	 * Only the seeded ad groups' items exist here, so any other num_iid gives Invalid
	 * arguments:num_iid from taobao.item.get.
	 */
	public AdGroup item(long numIid) {
		for (AdGroup a : adGroups(null)) if (a.numIid == numIid) return a;
		return null;
	}

	/** Issues a new session key for the seller. */
	public String newSession(Seller s) {
		String key = "6" + UUID.randomUUID().toString().replace("-", "");
		// Sessions are never removed, so a key keeps working for the whole run even though the
		// sign-in answer says it expires.
		sessions.put(key, s);
		return key;
	}
}
