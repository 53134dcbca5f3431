package com.lantebex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The stand-in server's routes for the main screen: the surroundings (communities and the shops
 * around one, by distance), and the work after login (the version check and its package, the WiFi
 * gateway and the membership it leads to).
 */
public class MainRoutes {

	/** Metres between two points (haversine). */
	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static double num(JsonObject o, String field) {
		String v = StandInServer.str(o, field);
		return v.isEmpty() ? 0 : Double.parseDouble(v);
	}

	static double metres(JsonObject a, JsonObject b) {
		return metres(num(a, "latitude"), num(a, "longitude"), num(b, "latitude"), num(b, "longitude"));
	}

	/** A community as SurroundingCommunityResp reads it. */
	static JsonObject community(JsonObject c) {
		JsonObject o = StandInServer.pick(c, "bid", "name", "address", "tel", "cityid", "districtid", "latitude", "longitude");
		o.addProperty("provinceid", (int) num(c, "cityid") / 10000 * 10000);
		return o;
	}

	/** A shop as SurroundingListResp reads it: its distance from the centre and the caller's card there. */
	static JsonObject shop(StandInServer s, JsonObject shop, JsonObject centre, JsonObject account) {
		JsonObject o = StandInServer.pick(shop, "bid", "name", "address", "tel", "intro", "latitude", "longitude");
		o.addProperty("distance", Math.round(metres(shop, centre)));
		JsonObject card = s.find("cards", c -> StandInServer.str(c, "bid").equals(StandInServer.str(shop, "bid"))
				&& StandInServer.str(c, "cid").equals(StandInServer.str(account, "cid")));
		o.addProperty("cardnum", card == null ? "0" : "1");
		o.addProperty("cardid", StandInServer.str(card, "cardid"));
		o.addProperty("cardtype", StandInServer.str(card, "cardtype"));
		o.addProperty("frontimageurl", StandInServer.str(card, "frontimageurl"));
		o.addProperty("extra", "");
		return o;
	}

	/**
	 * The shops within radius metres of the centre (all when radius is empty), of one industry
	 * (0 or empty is all), whose name, intro or address holds the keyword; nearest first.
	 */
	static List<JsonObject> around(StandInServer s, JsonObject centre, String radius, String industry, String keyword, JsonObject account) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject shop : s.list("shops")) {
			boolean near = radius.isEmpty() || metres(shop, centre) <= Double.parseDouble(radius);
			boolean kind = industry.isEmpty() || "0".equals(industry) || industry.equals(StandInServer.str(shop, "industryid"));
			boolean word = keyword.isEmpty() || (StandInServer.str(shop, "name") + StandInServer.str(shop, "intro")
					+ StandInServer.str(shop, "address")).contains(keyword);
			if (near && kind && word) {
				out.add(shop(s, shop, centre, account));
			}
		}
		out.sort(Comparator.comparingDouble(o -> num(o, "distance")));
		return out;
	}

	/** One page of a list by skip and limit. */
	static JsonArray slice(List<JsonObject> all, String skip, String limit) {
		int from = Math.min(all.size(), skip.isEmpty() ? 0 : Integer.parseInt(skip));
		int to = limit.isEmpty() ? all.size() : Math.min(all.size(), from + Integer.parseInt(limit));
		JsonArray a = new JsonArray();
		all.subList(from, to).forEach(a::add);
		return a;
	}

	/** The caller's card at a shop as CardStoreResp reads it (bizcard.cardid is the card's id). */
	static JsonObject store(JsonObject shop, JsonObject card) {
		JsonObject o = StandInServer.pick(shop, "bid", "name", "address", "tel", "intro", "logourl", "latitude", "longitude", "website", "memo");
		o.add("bizcard", StandInServer.pick(card, "cardid", "bid", "cardname", "cardtype", "frontimageurl", "backimageurl", "creationtime"));
		for (String f : new String[] {"cardnum", "cardtype", "points", "amounts", "discounts", "isfav"}) {
			o.add(f, card.get(f));
		}
		return o;
	}

	static JsonObject gateway(StandInServer s, StandInServer.Req r) {
		return s.find("main_gateways", "gw_id", r.get("mac"));
	}

	static void addOnce(JsonObject o, String field, String value) {
		if (!o.getAsJsonArray(field).contains(new JsonPrimitive(value))) {
			o.getAsJsonArray(field).add(value);
		}
	}

	public static void register(StandInServer s) {
		// the newest version; its package is served at its file path
		s.open("/api/v1/version/ver", r -> {
			List<JsonObject> all = s.list("main_versions");
			JsonObject v = all.get(all.size() - 1);
			String file = StandInServer.str(v, "filepath");
			s.download(file.replaceFirst("^[a-z]+://[^/]+", ""),
					("WeiTown " + StandInServer.str(v, "version") + " package").getBytes(StandardCharsets.UTF_8));
			return s.ok("data", v);
		});

		// the WiFi gateway the phone is joined to (the stand-in plays the first of main_gateways):
		// it lets a signed-in user through and names itself
		s.open("/wifidog/appauth", r -> {
			JsonObject gw = s.list("main_gateways").get(0);
			JsonObject o = s.find("accounts", "cid", r.get("cid")) == null ? StandInServer.fail("1", "请先登录") : s.ok("message", "认证成功。");
			if ("0".equals(StandInServer.str(o, "result"))) {
				addOnce(gw, "online", r.get("cid"));
			}
			o.addProperty("gw_id", StandInServer.str(gw, "gw_id"));
			return o;
		});
		s.route("/v1/wifidog/getbidbymac", r -> gateway(s, r) == null ? StandInServer.fail("1", "未知的网关")
				: s.ok("bid", StandInServer.str(gateway(s, r), "bid")));
		s.route("/v1/wifidog/registuser", r -> {
			if (gateway(s, r) == null) {
				return StandInServer.fail("1", "未知的网关");
			}
			addOnce(gateway(s, r), "users", StandInServer.str(r.account, "cid"));
			return s.ok();
		});
		// a member of the shop already, or one now: the shop gives the caller its card
		s.route("/v1/bizstore/checkIfMember", r -> {
			JsonObject shop = s.find("shops", "bid", r.get("bid"));
			if (shop == null) {
				return StandInServer.fail("1", "商户不存在");
			}
			JsonObject card = CardRoutes.card(s, r, r.get("bid"));
			JsonObject o = s.ok("isnew", card == null ? "1" : "0");
			o.add("info", store(shop, card == null ? CardRoutes.newCard(s, r, shop) : card));
			return o;
		});

		// the community nearest to the caller's fix, and the shops around it (1 km)
		s.route("/v1/community/getlocalcommunity", r -> {
			JsonObject here = new JsonObject();
			here.addProperty("latitude", r.get("latitude"));
			here.addProperty("longitude", r.get("longitude"));
			JsonObject nearest = s.list("communities").stream().min(Comparator.comparingDouble(c -> metres(c, here))).orElse(null);
			if (nearest == null) {
				return StandInServer.fail("1", "附近没有小区");
			}
			List<JsonObject> shops = around(s, nearest, "1000", "", "", r.account);
			JsonObject o = s.ok("community", community(nearest));
			o.add("shoplist", slice(shops, r.get("skip"), r.get("limit")));
			o.addProperty("total", shops.size());
			return o;
		});
		// the shops around a community, by radius, industry and keyword
		s.route("/v1/community/searchbygis4open", r -> {
			JsonObject c = s.find("communities", "bid", r.get("bid"));
			if (c == null) {
				return StandInServer.fail("1", "小区不存在");
			}
			List<JsonObject> shops = around(s, c, r.get("radius"), r.get("industryid"), r.get("keyword"), r.account);
			JsonObject o = s.ok("biz", StandInServer.pick(c, "name", "latitude", "longitude"));
			o.add("shoplist", slice(shops, r.get("skip"), r.get("limit")));
			o.addProperty("total", shops.size());
			return o;
		});
		// the communities of a city's district (districtid 0: the whole city)
		s.route("/v1/community/getlist", r -> {
			JsonArray list = new JsonArray();
			for (JsonObject c : s.list("communities")) {
				if (StandInServer.str(c, "cityid").equals(r.get("cityid"))
						&& ("0".equals(r.get("districtid")) || StandInServer.str(c, "districtid").equals(r.get("districtid")))) {
					list.add(community(c));
				}
			}
			return s.ok("communitylist", list);
		});
	}
}
