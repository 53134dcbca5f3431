package com.lantebex.server;

import static com.lantebex.server.StandInServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The stand-in server's routes for coupons, the message centre, the per-card message counts and
 * the push token. Coupon batches live in "coupons" (DiscountCouponNewListResp's fields, with sns,
 * an owner cid and a couponid naming the batch); messages in "messages" (MessageCenterResp's
 * fields and an owner cid); counts in "msgcounts" (cid, cardid, c1..c16); tokens in "pushtokens".
 */
public class CouponRoutes {

	/** Message subtypes of the promotion kind (type "3"); the others are personal (type "2"). */
	private static final List<String> PROMOTION = Arrays.asList("8", "9", "10");

	static String cid(StandInServer.Req r) {
		return str(r.account, "cid");
	}

	/** An SN can still be used: not used and not past its end date. */
	static boolean usable(JsonObject sn) {
		String end = str(sn, "end_date");
		return "0".equals(str(sn, "status")) && (end.isEmpty() || !LocalDate.parse(end).isBefore(LocalDate.now()));
	}

	static List<JsonObject> sns(JsonObject coupon) {
		List<JsonObject> l = new ArrayList<>();
		if (coupon.has("sns")) {
			coupon.getAsJsonArray("sns").forEach(e -> l.add(e.getAsJsonObject()));
		}
		return l;
	}

	/** A batch as the app reads it: the shop's name, address and tel, the owner's card there, and the counts. */
	static JsonObject view(StandInServer s, JsonObject coupon) {
		JsonObject o = coupon.deepCopy();
		JsonObject shop = s.find("shops", "bid", str(coupon, "bid"));
		for (String f : new String[] {"name", "address", "tel"}) {
			if (!o.has(f)) {
				o.addProperty(f, str(shop, f));
			}
		}
		JsonObject card = s.find("cards", c -> str(c, "bid").equals(str(coupon, "bid")) && str(c, "cid").equals(str(coupon, "cid")));
		o.addProperty("cardnum", card == null ? "0" : "1");
		o.addProperty("cardid", str(card, "cardid"));
		o.addProperty("cardtype", str(card, "cardtype"));
		o.addProperty("extra", "");
		int used = 0, unuse = 0, expire = 0;
		for (JsonObject sn : sns(coupon)) {
			if ("1".equals(str(sn, "status"))) {
				used++;
			} else if (usable(sn)) {
				unuse++;
			} else {
				expire++;
			}
		}
		o.addProperty("used", String.valueOf(used));
		o.addProperty("unuse", String.valueOf(unuse));
		o.addProperty("expire", String.valueOf(expire));
		o.addProperty("nums", String.valueOf(used + unuse + expire));
		o.addProperty("use_nums", String.valueOf(used));
		return o;
	}

	/** The caller's batches (of one shop when bid is given) that still have a usable SN, or none left; skipped by count, at most limit. */
	static JsonObject couponList(StandInServer s, StandInServer.Req r, boolean live) {
		List<JsonObject> all = new ArrayList<>();
		for (JsonObject c : s.list("coupons")) {
			if (str(c, "cid").equals(cid(r)) && (r.get("bid").isEmpty() || r.get("bid").equals(str(c, "bid")))
					&& sns(c).stream().anyMatch(CouponRoutes::usable) == live) {
				all.add(view(s, c));
			}
		}
		JsonArray list = new JsonArray();
		MainRoutes.slice(all, r.get("count"), r.get("limit")).forEach(list::add);
		JsonObject o = s.ok();
		o.add("List", list);
		return o;
	}

	/** Moves the given SNs from one batch to the receiver's batch of the same coupon (made when missing). */
	static void give(StandInServer s, JsonObject from, List<JsonObject> given, String toCid, String toMobile) {
		from.getAsJsonArray("sns").asList().removeIf(e -> given.contains(e.getAsJsonObject()));
		if (from.getAsJsonArray("sns").isEmpty()) {
			s.remove("coupons", c -> c == from);
		}
		JsonObject to = s.find("coupons", c -> str(c, "couponid").equals(str(from, "couponid"))
				&& str(c, "cid").equals(toCid) && str(c, "mobile").equals(toMobile));
		if (to == null) {
			to = from.deepCopy();
			to.addProperty("cid", toCid);
			to.addProperty("mobile", toMobile);
			to.add("sns", new JsonArray());
			s.add("coupons", to);
		}
		for (JsonObject sn : given) {
			to.getAsJsonArray("sns").add(sn);
		}
	}

	/** The caller's messages that pass the filter, newest first. */
	static List<JsonObject> messages(StandInServer s, StandInServer.Req r, Predicate<JsonObject> p) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject m : s.list("messages")) {
			if (str(m, "cid").equals(cid(r)) && p.test(m)) {
				l.add(m);
			}
		}
		l.sort((a, b) -> Long.compare(Long.parseLong(str(b, "creationtime")), Long.parseLong(str(a, "creationtime"))));
		return l;
	}

	/** Type "2" personal, "3" promotion; any other type is all. */
	static boolean ofType(JsonObject m, String type) {
		boolean promotion = PROMOTION.contains(str(m, "subtype"));
		return "2".equals(type) ? !promotion : "3".equals(type) ? promotion : true;
	}

	static JsonObject messagePage(StandInServer s, StandInServer.Req r, Predicate<JsonObject> p) {
		List<JsonObject> page = s.page(messages(s, r, p), "id", r.get("last_id"), r.get("pagesize"));
		JsonArray list = new JsonArray();
		page.forEach(m -> list.add(StandInServer.pick(m, "id", "relatedid", "subtype", "name", "content", "creationtime",
				"isread", "cardid", "cardtype", "extra", "imageurl")));
		JsonObject o = s.ok("list", list);
		o.addProperty("last_id", page.isEmpty() ? r.get("last_id") : str(page.get(page.size() - 1), "id"));
		return o;
	}

	static void markRead(StandInServer s, StandInServer.Req r, Predicate<JsonObject> p) {
		messages(s, r, p).forEach(m -> m.addProperty("isread", "1"));
	}

	/** The caller's counts for one card (made when missing). */
	static JsonObject counts(StandInServer s, String cid, String cardid) {
		JsonObject c = s.find("msgcounts", o -> str(o, "cid").equals(cid) && str(o, "cardid").equals(cardid));
		if (c == null) {
			c = new JsonObject();
			c.addProperty("cid", cid);
			c.addProperty("cardid", cardid);
			s.add("msgcounts", c);
		}
		return c;
	}

	public static void register(StandInServer s) {
		s.route("/api/v1/coupon/getmylist", r -> couponList(s, r, true));
		s.route("/api/v1/coupon/getmyexpirelist", r -> couponList(s, r, false));
		// the caller's batch holding one SN (a coupon message's relatedid, which opening marks read)
		s.route("/v1/coupon/getcouponlistbysnid4open", r -> {
			JsonObject c = s.find("coupons", o -> str(o, "cid").equals(cid(r))
					&& sns(o).stream().anyMatch(sn -> str(sn, "sn").equals(r.get("snid"))));
			markRead(s, r, m -> str(m, "relatedid").equals(r.get("snid")) && Arrays.asList("3", "4").contains(str(m, "subtype")));
			return c == null ? StandInServer.fail("1", "优惠券不存在") : s.ok("info", view(s, c));
		});
		// a shop with its card, as the detail of a shop without the caller's card shows it
		s.route("/api/v1/membercard/get", r -> {
			JsonObject shop = s.find("shops", "bid", r.get("bid"));
			return shop == null ? StandInServer.fail("1", "商家不存在") : s.ok("info", HomeRoutes.store(s, shop, r));
		});
		// gives usable SNs of the caller to the owner of a mobile; an unregistered one gets an SMS to send
		s.route("/v1/coupon/givenmultitofriends", r -> {
			String mobile = r.get("mobile");
			if (mobile.equals(str(r.account, "mobile"))) {
				return StandInServer.fail("1", "不能转赠给自己");
			}
			Map<JsonObject, List<JsonObject>> moves = new java.util.LinkedHashMap<>();
			for (String sn : r.get("sn").split(",")) {
				JsonObject batch = s.find("coupons", c -> str(c, "cid").equals(cid(r))
						&& sns(c).stream().anyMatch(o -> str(o, "sn").equals(sn) && usable(o)));
				if (batch == null) {
					return StandInServer.fail("1", "优惠码" + sn + "不可转赠");
				}
				moves.computeIfAbsent(batch, b -> new ArrayList<>())
						.add(sns(batch).stream().filter(o -> str(o, "sn").equals(sn)).findFirst().get());
			}
			JsonObject friend = s.find("accounts", "mobile", mobile);
			moves.forEach((batch, given) -> give(s, batch, given, str(friend, "cid"), friend == null ? mobile : ""));
			JsonObject o = s.ok();
			if (friend == null) {
				JsonObject sms = new JsonObject();
				sms.addProperty("phone", mobile);
				sms.addProperty("msg", str(r.account, "realname") + "送您" + moves.values().stream().mapToInt(List::size).sum()
						+ "张优惠券，下载应用即可领取");
				o.add("SMSMessage", sms);
			}
			return o;
		});

		s.route("/api/v1/messagecenter/getlist", r -> messagePage(s, r, m -> ofType(m, r.get("type"))));
		s.route("/api/v1/messagecenter/getunreadlist", r -> messagePage(s, r, m -> "0".equals(str(m, "isread"))));
		s.route("/api/v1/messagecenter/countunread",
				r -> s.ok("count", String.valueOf(messages(s, r, m -> "0".equals(str(m, "isread"))).size())));
		s.route("/api/v1/messagecenter/setallread", r -> {
			markRead(s, r, m -> ofType(m, r.get("type")));
			return s.ok();
		});
		s.route("/api/v1/messagecenter/setread", r -> {
			markRead(s, r, m -> str(m, "relatedid").equals(r.get("relatedid"))
					&& (r.get("subtype").isEmpty() || r.get("subtype").equals(str(m, "subtype"))));
			return s.ok();
		});
		s.route("/v1/messagecenter/delmsg", r -> s.remove("messages", m -> str(m, "id").equals(r.get("id"))
				&& str(m, "cid").equals(cid(r))) ? s.ok() : StandInServer.fail("1", "消息不存在"));
		// a message's content (a promotion's when there is one of that tid); reading it marks it read
		s.route("/api/v1/messagecenter/getmsginfo", r -> {
			String id = r.get("msgID");
			List<JsonObject> mine = messages(s, r, m -> str(m, "relatedid").equals(id));
			JsonObject src = s.find("home_promotions", "tid", id);
			if (src == null && mine.isEmpty()) {
				return StandInServer.fail("1", "消息不存在");
			}
			if (src == null) {
				src = mine.get(0).deepCopy();
				src.addProperty("title", str(src, "name"));
			}
			mine.forEach(m -> m.addProperty("isread", "1"));
			JsonObject o = s.ok("Msg", StandInServer.pick(src, "bid", "title", "content", "imageurl", "creationtime",
					"outlink", "istime", "sendtime"));
			if (src.has("vote") || src.has("event")) {
				o.add("msg_extinfo", HomeRoutes.promotion(s, src, str(r.account, "cid")).get("msg_extinfo"));
			}
			return o;
		});

		// the caller's per-card counts: {"cardid":{"c1":..,"c16":..}}, cards with none left out
		s.route("/v1/bizmessage/checkmsg", r -> {
			JsonObject msgs = new JsonObject();
			for (JsonObject c : s.list("msgcounts")) {
				JsonObject n = new JsonObject();
				int total = 0;
				for (int i = 1; i <= 16; i++) {
					int v = c.has("c" + i) ? c.get("c" + i).getAsInt() : 0;
					n.addProperty("c" + i, v);
					total += v;
				}
				if (str(c, "cid").equals(cid(r)) && total > 0) {
					msgs.add(str(c, "cardid"), n);
				}
			}
			return s.ok("msgs", msgs);
		});
		// the counts the app has shown: msgs as checkmsg gives them, taken off the caller's counts
		s.route("/v1/bizmessage/checkmsgupdate", r -> {
			JsonObject seen = JsonParser.parseString(r.get("msgs")).getAsJsonObject();
			for (Map.Entry<String, JsonElement> e : seen.entrySet()) {
				JsonObject c = counts(s, cid(r), e.getKey());
				for (Map.Entry<String, JsonElement> n : e.getValue().getAsJsonObject().entrySet()) {
					int left = (c.has(n.getKey()) ? c.get(n.getKey()).getAsInt() : 0) - n.getValue().getAsInt();
					c.addProperty(n.getKey(), Math.max(0, left));
				}
			}
			return s.ok();
		});

		// the device's push token for an account; checktoken: r "1" when another device registered since
		s.route("/v1/pushtoken/regtoken", r -> {
			s.remove("pushtokens", t -> str(t, "cid").equals(r.get("objid")));
			JsonObject t = new JsonObject();
			t.addProperty("cid", r.get("objid"));
			t.addProperty("pushtoken", r.get("pushtoken"));
			t.addProperty("type", r.get("type"));
			s.add("pushtokens", t);
			return s.ok();
		});
		s.route("/v1/pushtoken/checktoken", r -> {
			JsonObject t = s.find("pushtokens", "cid", r.get("objid"));
			return s.ok("r", t != null && !str(t, "pushtoken").equals(r.get("pushtoken")) ? "1" : "0");
		});
	}
}
