package com.lantebex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static com.lantebex.server.StandInServer.pick;
import static com.lantebex.server.StandInServer.str;

/**
 * The stand-in server's home tab: communities, weather, bulletins, modules, the card box
 * (cards of the core seed as CardListResp / CardStoreResp / CardResp), shops, search,
 * promotions with their votes and events.
 */
public class HomeRoutes {
	private static final String[] COMMUNITY = {"bid", "name", "address", "tel", "cityid", "districtid"};
	private static final String[] BIZ = {"address", "bid", "intro", "latitude", "logourl", "longitude", "name", "tel", "website", "memo"};
	private static final String[] MODULE = {"name", "actiontype", "actionandroid", "actionurl", "iconurl", "extra"};

	public static void register(StandInServer s) {
		// 小区
		s.route("/v1/community/search", r -> s.ok("list", communities(s, c -> {
			String k = r.get("keyword").trim();
			return !k.isEmpty() && (k.equals(str(c, "bid")) || str(c, "name").contains(k));
		})));
		s.route("/v1/community/getnearestcommunity", r -> {
			JsonObject near = nearest(s, r.get("latitude"), r.get("longitude"));
			return s.ok("info", near == null ? null : pick(near, COMMUNITY));
		});

		// 天气、公告、广告、模块
		s.route("/api/v1/weather/getbycommunity", r -> weather(s, s.find("home_weather", "bid", r.get("bid"))));
		s.route("/api/v1/weather/get", r -> {
			JsonObject near = nearest(s, r.get("latitude"), r.get("longitude"));
			return weather(s, near == null ? null : s.find("home_weather", "bid", str(near, "bid")));
		});
		s.route("/api/v1/notice/getadv", r -> s.ok("adv", bulletins(s, r.get("ownerid"), "adv")));
		s.route("/api/v1/notice/getnotice", r -> {
			List<JsonObject> all = bulletins(s, r.get("ownerid"), "notice");
			int skip = num(r.get("skip"), 0);
			int limit = num(r.get("limit"), all.size());
			return s.ok("notice", all.subList(Math.min(skip, all.size()), Math.min(all.size(), skip + limit)));
		});
		s.route("/api/v1/module/get", r -> {
			List<JsonObject> home = s.list("home_modules").stream().filter(m -> "1".equals(str(m, "home")))
					.map(m -> pick(m, MODULE)).collect(Collectors.toList());
			int limit = num(r.get("limit"), home.size());
			return s.ok("list", home.subList(0, Math.min(limit, home.size())));
		});
		s.route("/api/v1/module/more", r -> {
			Map<String, JsonArray> groups = new LinkedHashMap<>();
			for (JsonObject m : s.list("home_modules")) {
				if (!str(m, "group").isEmpty()) {
					groups.computeIfAbsent(str(m, "group"), g -> new JsonArray()).add(pick(m, MODULE));
				}
			}
			JsonArray list = new JsonArray();
			groups.forEach((name, modules) -> {
				JsonObject g = new JsonObject();
				g.addProperty("name", name);
				g.add("modules", modules);
				list.add(g);
			});
			return s.ok("list", list);
		});

		// 卡包
		s.route("/api/v1/membercard/cardlist", r -> {
			List<JsonObject> cards = new ArrayList<>();
			for (JsonObject c : myCards(s, r)) {
				JsonObject o = c.deepCopy();
				o.remove("cid");
				JsonObject shop = s.find("shops", "bid", str(c, "bid"));
				o.addProperty("bizmemo", str(shop, "memo"));
				o.addProperty("updatetimes", str(c, "creationtime"));
				cards.add(o);
			}
			return s.ok("CardList", cards);
		});
		s.route("/v1/bizstore/get4Open", r -> {
			JsonObject shop = s.find("shops", "bid", r.get("bid"));
			return shop == null ? StandInServer.fail("2101", "商户不存在") : s.ok("info", store(s, shop, r));
		});
		s.route("/v1/membercard/getcardinfo", r -> {
			JsonObject card = myCard(s, r, r.get("cardID"));
			if (card == null) {
				return StandInServer.fail("2102", "会员卡不存在");
			}
			JsonObject shop = s.find("shops", "bid", str(card, "bid"));
			JsonObject o = pick(card, "amounts", "backimageurl", "bid", "cardid", "cardname", "cid", "discounts", "frontimageurl", "points");
			o.add("businessinfo", pick(shop, BIZ));
			JsonObject out = s.ok("Card", o);
			out.add("bizswitch", bizswitch(s, str(card, "bid")));
			out.add("branch", s.gson.toJsonTree(branches(s, str(card, "bid"))));
			return out;
		});
		s.route("/v1/favcard/addfav", r -> fav(s, r, "1"));
		s.route("/v1/favcard/removefav", r -> fav(s, r, "0"));
		s.route("/v1/membercard/removeonlinecard", r -> {
			JsonObject card = myCard(s, r, r.get("cardid"));
			if (card == null) {
				return StandInServer.fail("2102", "会员卡不存在");
			}
			s.remove("cards", c -> c == card);
			return s.ok();
		});
		s.route("/v1/membercard/addonlinecard", r -> {
			JsonObject shop = s.find("shops", "bid", r.get("bid"));
			if (shop == null || r.get("cardId").isEmpty()) {
				return StandInServer.fail("2101", "商户不存在");
			}
			if (cardAt(s, r, str(shop, "bid")) != null) {
				return StandInServer.fail("2103", "您已经是该商户的会员");
			}
			CardRoutes.newCard(s, r, shop);
			return s.ok();
		});
		s.route("/api/v1/membercard/recommendcard", r -> shopPage(s, r, shop -> cardAt(s, r, str(shop, "bid")) == null));
		s.route("/api/v1/membercard/search", r -> {
			String key = r.get("skeys").trim();
			if (key.isEmpty()) {
				return StandInServer.fail("2104", "请输入搜索关键字");
			}
			if ("0".equals(r.get("last_id")) || r.get("last_id").isEmpty()) {
				JsonObject k = s.find("home_search_keys", "key", key);
				if (k == null) {
					k = new JsonObject();
					k.addProperty("key", key);
					k.addProperty("count", 0);
					s.add("home_search_keys", k);
				}
				k.addProperty("count", k.get("count").getAsInt() + 1);
			}
			return shopPage(s, r, shop -> (str(shop, "name") + str(shop, "intro") + str(shop, "address")).contains(key));
		});
		s.route("/api/v1/membercard/topsearch", r -> s.ok("list", s.list("home_search_keys").stream()
				.sorted(Comparator.comparingInt((JsonObject k) -> k.get("count").getAsInt()).reversed())
				.limit(num(r.get("limits"), 6)).map(k -> pick(k, "key")).collect(Collectors.toList())));

		// 商户消息：促销、投票、活动
		s.route("/v1/bizmessage/getonlinecardmsg2", r -> {
			List<JsonObject> all = s.list("home_promotions").stream().filter(p -> str(p, "bid").equals(r.get("bid")))
					.collect(Collectors.toList());
			List<JsonObject> page = s.page(all, "tid", r.get("last_id"), r.get("limits"));
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject p : page) {
				list.add(promotion(s, p, str(r.account, "cid")));
			}
			JsonObject out = s.ok("CardList", list);
			out.addProperty("last_id", page.isEmpty() ? r.get("last_id") : str(page.get(page.size() - 1), "tid"));
			out.addProperty("last_datetime", page.isEmpty() ? r.get("last_datetime") : str(page.get(page.size() - 1), "creationtime"));
			return out;
		});
		s.route("/v1/vote/checked", r -> {
			JsonObject p = s.find("home_promotions", o -> o.has("vote") && str(o.getAsJsonObject("vote"), "id").equals(r.get("vote_id")));
			if (p == null) {
				return StandInServer.fail("2201", "投票不存在");
			}
			String cid = str(r.account, "cid");
			if (s.find("home_votes_cast", v -> str(v, "vote_id").equals(r.get("vote_id")) && str(v, "cid").equals(cid)) != null) {
				return StandInServer.fail("2202", "您已经投过票了");
			}
			JsonObject vote = p.getAsJsonObject("vote");
			List<String> ids = new ArrayList<>();
			JsonParser.parseString(r.get("item_id").isEmpty() ? "[]" : r.get("item_id")).getAsJsonArray().forEach(e -> ids.add(e.getAsString()));
			List<String> known = new ArrayList<>();
			vote.getAsJsonArray("items").forEach(e -> known.add(str(e.getAsJsonObject(), "id")));
			if (ids.isEmpty() || ids.size() > num(str(vote, "maxnum"), 1) || !known.containsAll(ids)) {
				return StandInServer.fail("2203", "投票选项不正确");
			}
			for (String id : ids) {
				JsonObject v = new JsonObject();
				v.addProperty("vote_id", str(vote, "id"));
				v.addProperty("cid", cid);
				v.addProperty("item_id", id);
				s.add("home_votes_cast", v);
			}
			JsonObject ext = promotion(s, p, cid).getAsJsonObject("msg_extinfo");
			JsonObject out = s.ok("info", ext.get("info"));
			out.add("vote_item", ext.get("item"));
			return out;
		});
		s.route("/v1/events/selected", r -> {
			if (s.find("home_promotions", o -> o.has("event") && str(o.getAsJsonObject("event"), "id").equals(r.get("id"))) == null) {
				return StandInServer.fail("2301", "活动不存在");
			}
			String cid = str(r.account, "cid");
			s.remove("home_event_joins", j -> str(j, "id").equals(r.get("id")) && str(j, "cid").equals(cid));
			JsonObject j = new JsonObject();
			j.addProperty("id", r.get("id"));
			j.addProperty("cid", cid);
			j.addProperty("is_join", "1".equals(r.get("is_join")) ? "1" : "0");
			s.add("home_event_joins", j);
			return s.ok();
		});
	}

	private static int num(String v, int dflt) {
		try {
			return Integer.parseInt(v.trim());
		} catch (Exception e) {
			return dflt;
		}
	}

	private static List<JsonObject> communities(StandInServer s, Predicate<JsonObject> p) {
		return s.list("communities").stream().filter(p).map(c -> pick(c, COMMUNITY)).collect(Collectors.toList());
	}

	/** The community nearest to the fix, within about 5 km; null when none is. */
	private static JsonObject nearest(StandInServer s, String lat, String lng) {
		double la, lo;
		try {
			la = Double.parseDouble(lat);
			lo = Double.parseDouble(lng);
		} catch (Exception e) {
			return null;
		}
		JsonObject best = null;
		double bestD = 0.05 * 0.05;
		for (JsonObject c : s.list("communities")) {
			double d = Math.pow(Double.parseDouble(str(c, "latitude")) - la, 2) + Math.pow(Double.parseDouble(str(c, "longitude")) - lo, 2);
			if (d <= bestD) {
				best = c;
				bestD = d;
			}
		}
		return best;
	}

	private static JsonObject weather(StandInServer s, JsonObject w) {
		return w == null ? StandInServer.fail("2001", "暂无天气信息")
				: s.ok("weather", pick(w, "currentCity", "pm25", "temperature", "weather", "wind"));
	}

	/** The community's bulletins of one kind, newest first. */
	private static List<JsonObject> bulletins(StandInServer s, String ownerid, String kind) {
		return s.list("home_bulletins").stream().filter(b -> str(b, "ownerid").equals(ownerid) && str(b, "kind").equals(kind))
				.sorted(Comparator.comparingLong((JsonObject b) -> Long.parseLong(str(b, "creationtime"))).reversed())
				.map(b -> pick(b, "type", "title", "content", "imageurl", "outerurl", "creationtime")).collect(Collectors.toList());
	}

	private static List<JsonObject> myCards(StandInServer s, StandInServer.Req r) {
		String cid = str(r.account, "cid");
		return s.list("cards").stream().filter(c -> str(c, "cid").equals(cid)).collect(Collectors.toList());
	}

	private static JsonObject myCard(StandInServer s, StandInServer.Req r, String cardid) {
		return myCards(s, r).stream().filter(c -> str(c, "cardid").equals(cardid)).findFirst().orElse(null);
	}

	private static JsonObject cardAt(StandInServer s, StandInServer.Req r, String bid) {
		return myCards(s, r).stream().filter(c -> str(c, "bid").equals(bid)).findFirst().orElse(null);
	}

	private static JsonObject fav(StandInServer s, StandInServer.Req r, String isfav) {
		JsonObject card = myCard(s, r, r.get("cardid"));
		if (card == null) {
			return StandInServer.fail("2102", "会员卡不存在");
		}
		card.addProperty("isfav", isfav);
		return s.ok();
	}

	private static JsonObject bizswitch(StandInServer s, String bid) {
		JsonObject o = s.find("home_shop_settings", "bid", bid);
		return o == null ? null : pick(o, "p2p", "production");
	}

	private static List<JsonObject> branches(StandInServer s, String bid) {
		return s.list("home_branches").stream().filter(b -> str(b, "bid").equals(bid))
				.map(b -> pick(b, "name", "addr", "tel", "latitude", "longitude")).collect(Collectors.toList());
	}

	/**
	 * A shop as the caller sees it (CardStoreResp): with the caller's card there, cardnum is its
	 * number and bizcard that card; without, cardnum is "0" and bizcard the shop's card to take
	 * (cardid = the shop's bid, which addonlinecard takes).
	 */
	static JsonObject store(StandInServer s, JsonObject shop, StandInServer.Req r) {
		JsonObject card = cardAt(s, r, str(shop, "bid"));
		JsonObject o = pick(shop, BIZ);
		JsonObject biz = new JsonObject();
		biz.addProperty("bid", str(shop, "bid"));
		if (card != null) {
			for (String f : new String[] {"cardnum", "cardtype", "amounts", "points", "discounts", "isfav", "extra"}) {
				o.addProperty(f, str(card, f));
			}
			for (String f : new String[] {"cardid", "cardname", "frontimageurl", "backimageurl", "cardtype", "creationtime", "extra"}) {
				biz.addProperty(f, str(card, f));
			}
		} else {
			o.addProperty("cardnum", "0");
			o.addProperty("isfav", "0");
			biz.addProperty("cardid", str(shop, "bid"));
			biz.addProperty("cardname", str(shop, "name") + "会员卡");
			biz.addProperty("frontimageurl", "");
		}
		o.add("bizcard", biz);
		o.add("branch", s.gson.toJsonTree(branches(s, str(shop, "bid"))));
		return o;
	}

	/** One page of shops (by bid after last_id, pagesize of them) as CardStoreResp, with last_id. */
	private static JsonObject shopPage(StandInServer s, StandInServer.Req r, Predicate<JsonObject> p) {
		List<JsonObject> all = s.list("shops").stream().filter(p).collect(Collectors.toList());
		List<JsonObject> page = s.page(all, "bid", r.get("last_id"), r.get("pagesize"));
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject shop : page) {
			list.add(store(s, shop, r));
		}
		JsonObject out = s.ok("list", list);
		out.addProperty("last_id", page.isEmpty() ? r.get("last_id") : str(page.get(page.size() - 1), "bid"));
		return out;
	}

	/** A promotion as the caller sees it (SalesPromotionListResp), with its vote or event state. */
	static JsonObject promotion(StandInServer s, JsonObject p, String cid) {
		JsonObject o = pick(p, "tid", "bid", "msg_type", "title", "content", "imageurl", "outlink", "istime", "sendtime", "creationtime");
		JsonObject ext = new JsonObject();
		if (p.has("vote")) {
			JsonObject vote = p.getAsJsonObject("vote");
			String id = str(vote, "id");
			List<JsonObject> cast = s.list("home_votes_cast").stream().filter(v -> str(v, "vote_id").equals(id)).collect(Collectors.toList());
			JsonArray items = new JsonArray();
			for (var e : vote.getAsJsonArray("items")) {
				JsonObject item = pick(e.getAsJsonObject(), "id", "title");
				item.addProperty("num", String.valueOf(cast.stream().filter(v -> str(v, "item_id").equals(str(item, "id"))).count()));
				items.add(item);
			}
			JsonObject info = new JsonObject();
			info.addProperty("id", id);
			info.addProperty("title", str(p, "title"));
			info.addProperty("content", str(p, "content"));
			info.addProperty("maxnum", str(vote, "maxnum"));
			info.addProperty("voted_users", String.valueOf(cast.stream().map(v -> str(v, "cid")).distinct().count()));
			JsonArray mine = new JsonArray();
			cast.stream().filter(v -> str(v, "cid").equals(cid)).forEach(v -> mine.add(str(v, "item_id")));
			ext.add("info", info);
			ext.add("item", items);
			ext.add("voted_item", mine);
			ext.addProperty("is_join", mine.size() > 0 ? "1" : "0");
		} else if (p.has("event")) {
			String id = str(p.getAsJsonObject("event"), "id");
			JsonObject info = new JsonObject();
			info.addProperty("id", id);
			info.addProperty("title", str(p, "title"));
			info.addProperty("content", str(p, "content"));
			info.addProperty("joinmembers", String.valueOf(s.list("home_event_joins").stream()
					.filter(j -> str(j, "id").equals(id) && "1".equals(str(j, "is_join"))).count()));
			JsonObject mine = s.find("home_event_joins", j -> str(j, "id").equals(id) && str(j, "cid").equals(cid));
			ext.add("info", info);
			// "3": not answered yet (the screen offers join / decline)
			ext.addProperty("is_join", mine == null ? "3" : str(mine, "is_join"));
		}
		o.add("msg_extinfo", ext);
		return o;
	}
}
