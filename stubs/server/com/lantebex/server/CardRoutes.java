package com.lantebex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lantebex.server.StandInServer.Req;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The stand-in server's routes for a member card's services and for scanning: bookings
 * (card_bookings), consumption records and scanned transactions (card_transactions: tstatus "0" is
 * waiting for a member to confirm it, kind "points" a points one; a confirmed one keeps the balance
 * it left as user_balance), point records
 * (card_point_records), feedback (card_feedbacks), orders (card_orders), temporary cards
 * (card_tempcards) and scannable coupons (card_scancoupons). A taken coupon goes to "coupons".
 * Times are unix seconds, as the app reads them.
 */
public class CardRoutes {
	static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	static String cid(Req r) {
		return StandInServer.str(r.account, "cid");
	}

	/** The caller's records of one collection at one shop, newest first. */
	static List<JsonObject> mine(StandInServer s, Req r, String name, String bid) {
		return s.list(name).stream()
				.filter(o -> cid(r).equals(StandInServer.str(o, "cid")) && bid.equals(StandInServer.str(o, "bid")))
				.sorted(Comparator.comparing((JsonObject o) -> Long.parseLong(StandInServer.str(o, "creationtime"))).reversed())
				.collect(Collectors.toList());
	}

	/** One page under key, with the cursor of its last item (last_id and last_datetime). */
	static JsonObject page(StandInServer s, Req r, List<JsonObject> all, String idField, String key, String size) {
		List<JsonObject> p = s.page(all, idField, r.get("last_id"), size);
		JsonObject o = s.ok(key, p);
		JsonObject last = p.isEmpty() ? null : p.get(p.size() - 1);
		o.addProperty("last_id", last == null ? r.get("last_id") : StandInServer.str(last, idField));
		o.addProperty("last_datetime", last == null ? r.get("last_datetime") : StandInServer.str(last, "creationtime"));
		return o;
	}

	static JsonObject shop(StandInServer s, String bid) {
		return s.find("shops", "bid", bid);
	}

	static JsonObject card(StandInServer s, Req r, String bid) {
		return s.find("cards", c -> cid(r).equals(StandInServer.str(c, "cid")) && bid.equals(StandInServer.str(c, "bid")));
	}

	static JsonObject biz(JsonObject shop) {
		JsonObject b = StandInServer.pick(shop, "bid", "name", "address", "tel");
		b.addProperty("rankname", "普通会员");
		return b;
	}

	/** A record with the shop's name, as the detail screens show it. */
	static JsonObject named(StandInServer s, JsonObject o) {
		JsonObject c = o.deepCopy();
		c.addProperty("name", StandInServer.str(shop(s, StandInServer.str(o, "bid")), "name"));
		return c;
	}

	static BigDecimal num(JsonObject o, String f) {
		String v = StandInServer.str(o, f);
		return new BigDecimal(v.isEmpty() ? "0" : v);
	}

	/** A waiting transaction with its shop and the caller's card there (absent when none). */
	static JsonObject transaction(StandInServer s, Req r, JsonObject t) {
		if (t == null) {
			return StandInServer.fail("3001", "交易不存在");
		}
		if (!"0".equals(StandInServer.str(t, "tstatus"))) {
			return StandInServer.fail("3002", "该交易已处理");
		}
		JsonObject o = s.ok("data", StandInServer.pick(t, "tnum", "amount", "points", "subtype", "tmemo"));
		o.add("businfo", biz(shop(s, StandInServer.str(t, "bid"))));
		JsonObject c = card(s, r, StandInServer.str(t, "bid"));
		if (c != null) {
			o.add("cardinfo", StandInServer.pick(c, "cardid", "cardname", "points", "amounts", "discounts"));
		}
		return o;
	}

	/** Confirms a waiting transaction on the caller's card: its balance or points change. */
	static JsonObject confirm(StandInServer s, Req r, String tnum, boolean points) {
		JsonObject t = s.find("card_transactions", "tnum", tnum);
		if (t == null || points != "points".equals(StandInServer.str(t, "kind"))) {
			return StandInServer.fail("3001", "交易不存在");
		}
		if (!"0".equals(StandInServer.str(t, "tstatus"))) {
			return StandInServer.fail("3002", "该交易已处理");
		}
		JsonObject c = card(s, r, StandInServer.str(t, "bid"));
		if (c == null) {
			return StandInServer.fail("3003", "您还不是该商家的会员");
		}
		if (points) {
			BigDecimal left = num(c, "points").subtract(num(t, "points"));
			if (left.signum() < 0) {
				return StandInServer.fail("3004", "积分不足");
			}
			c.addProperty("points", left.toPlainString());
			JsonObject p = new JsonObject();
			p.addProperty("clientpointsid", s.newId());
			p.addProperty("cid", cid(r));
			p.addProperty("bid", StandInServer.str(t, "bid"));
			p.addProperty("points", StandInServer.str(t, "points"));
			p.addProperty("cptypes", "2");
			p.addProperty("subtype", "4");
			p.addProperty("creationtime", now());
			p.addProperty("status", "1");
			p.addProperty("content", StandInServer.str(t, "tmemo"));
			s.add("card_point_records", p);
		} else if ("2".equals(StandInServer.str(t, "subtype"))) {
			BigDecimal left = num(c, "amounts").subtract(num(t, "amount"));
			if (left.signum() < 0) {
				return StandInServer.fail("3004", "余额不足");
			}
			c.addProperty("amounts", left.setScale(2).toPlainString());
		}
		t.addProperty("user_balance", StandInServer.str(c, "amounts"));
		t.addProperty("cid", cid(r));
		t.addProperty("tstatus", "1");
		t.addProperty("creationtime", now());
		t.addProperty("content", StandInServer.str(t, "tmemo"));
		return s.ok();
	}

	/** A new card of the caller's at the shop (as addonlinecard makes it). */
	static JsonObject newCard(StandInServer s, Req r, JsonObject shop) {
		JsonObject c = new JsonObject();
		String id = s.newId();
		c.addProperty("cardid", "4" + id);
		c.addProperty("cid", cid(r));
		c.addProperty("bid", StandInServer.str(shop, "bid"));
		c.addProperty("cardnum", "88" + id);
		c.addProperty("cardname", StandInServer.str(shop, "name") + "会员卡");
		c.addProperty("cardtype", "0");
		c.addProperty("points", "0");
		c.addProperty("amounts", "0.00");
		c.addProperty("discounts", StandInServer.str(shop, "discounts"));
		c.addProperty("isfav", "0");
		c.addProperty("frontimageurl", "");
		c.addProperty("backimageurl", "");
		c.addProperty("creationtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		s.add("cards", c);
		return c;
	}

	public static void register(StandInServer s) {
		// 预约
		s.route("/v1/appointment/getlistbybid", r -> page(s, r, mine(s, r, "card_bookings", r.get("bid")), "aid", "list", r.get("pagesize")));
		s.route("/v1/membercard/appointment", r -> {
			Date at = r.get("booktime").isEmpty() ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(r.get("booktime"));
			if (shop(s, r.get("bid")) == null || at == null || r.get("content").trim().isEmpty()) {
				return StandInServer.fail("2001", "预约时间和内容不能为空");
			}
			JsonObject b = new JsonObject();
			b.addProperty("aid", s.newId());
			b.addProperty("cid", cid(r));
			b.addProperty("bid", r.get("bid"));
			b.addProperty("booktime", String.valueOf(at.getTime() / 1000));
			b.addProperty("content", r.get("content"));
			b.addProperty("creationtime", now());
			b.addProperty("status", "1");
			s.add("card_bookings", b);
			return s.ok();
		});
		s.route("/api/v1/messagecenter/getappointmentinfo", r -> {
			JsonObject b = s.find("card_bookings", o -> r.get("aid").equals(StandInServer.str(o, "aid")) && cid(r).equals(StandInServer.str(o, "cid")));
			if (b == null) {
				return StandInServer.fail("2003", "预约不存在");
			}
			CouponRoutes.markRead(s, r, m -> r.get("aid").equals(StandInServer.str(m, "relatedid")) && "6".equals(StandInServer.str(m, "subtype")));
			JsonObject o = s.ok("info", b);
			o.addProperty("tel", StandInServer.str(shop(s, StandInServer.str(b, "bid")), "tel"));
			return o;
		});

		// 消费记录（已确认的交易）
		s.route("/v1/transaction/trslist", r -> page(s, r, mine(s, r, "card_transactions", r.get("bid")).stream()
				.filter(t -> !"points".equals(StandInServer.str(t, "kind"))).collect(Collectors.toList()), "tid", "data", r.get("limits")));
		s.route("/v1/transaction/delete", r -> s.remove("card_transactions",
				t -> r.get("tid").equals(StandInServer.str(t, "tid")) && cid(r).equals(StandInServer.str(t, "cid")))
						? s.ok() : StandInServer.fail("3001", "记录不存在"));
		s.route("/v1/transaction/trsinfov3", r -> {
			JsonObject t = s.find("card_transactions", o -> r.get("tid").equals(StandInServer.str(o, "tid")) && cid(r).equals(StandInServer.str(o, "cid")));
			if (t == null) {
				return StandInServer.fail("3001", "记录不存在");
			}
			// with the card's discount, the points given as a percentage of the amount, and what was asked
			// and taken: a payment takes the whole amount asked, so nothing is saved
			JsonObject o = named(s, t);
			JsonObject c = card(s, r, StandInServer.str(t, "bid"));
			o.addProperty("discount", StandInServer.str(c, "discounts"));
			BigDecimal amount = num(t, "amount");
			o.addProperty("need_pay", amount.toPlainString());
			o.addProperty("charge_amount", amount.toPlainString());
			o.addProperty("saving_amount", BigDecimal.ZERO.setScale(2).toPlainString());
			o.addProperty("rate_amount", StandInServer.str(t, "points"));
			o.addProperty("rate", amount.signum() == 0 ? "0"
					: num(t, "points").multiply(BigDecimal.valueOf(100)).divide(amount, 0, RoundingMode.HALF_UP).toPlainString());
			return s.ok("info", o);
		});

		// 积分记录
		s.route("/v1/pointstransaction/trslist", r -> page(s, r, mine(s, r, "card_point_records", r.get("bid")), "clientpointsid", "data", r.get("limits")));
		s.route("/v1/pointstransaction/detailinfo4msgcenter", r -> {
			JsonObject p = s.find("card_point_records", o -> r.get("tid").equals(StandInServer.str(o, "clientpointsid")) && cid(r).equals(StandInServer.str(o, "cid")));
			return p == null ? StandInServer.fail("3001", "记录不存在") : s.ok("info", named(s, p));
		});

		// 意见反馈
		s.route("/v1/feedback/getlistbybid", r -> {
			JsonObject user = StandInServer.pick(r.account, "realname");
			user.addProperty("loginname", StandInServer.str(r.account, "mobile"));
			List<JsonObject> l = mine(s, r, "card_feedbacks", r.get("bid")).stream().map(f -> {
				JsonObject c = f.deepCopy();
				c.add("userinfo", user);
				return c;
			}).collect(Collectors.toList());
			return page(s, r, l, "id", "list", r.get("pagesize"));
		});
		s.route("/v1/membercard/feedback", r -> {
			if (shop(s, r.get("bid")) == null || r.get("content").trim().isEmpty()) {
				return StandInServer.fail("2002", "反馈内容不能为空");
			}
			JsonObject f = new JsonObject();
			f.addProperty("id", s.newId());
			f.addProperty("cid", cid(r));
			f.addProperty("bid", r.get("bid"));
			f.addProperty("content", r.get("content"));
			f.addProperty("contact", r.get("contact"));
			f.addProperty("creationtime", now());
			f.addProperty("replycontent", "");
			s.add("card_feedbacks", f);
			return s.ok();
		});
		s.route("/api/v1/messagecenter/getfeedbackinfo", r -> {
			JsonObject f = s.find("card_feedbacks", o -> r.get("id").equals(StandInServer.str(o, "id")) && cid(r).equals(StandInServer.str(o, "cid")));
			if (f == null) {
				return StandInServer.fail("2004", "反馈不存在");
			}
			CouponRoutes.markRead(s, r, m -> r.get("id").equals(StandInServer.str(m, "relatedid")) && "7".equals(StandInServer.str(m, "subtype")));
			JsonObject o = s.ok("info", f);
			o.addProperty("tel", StandInServer.str(shop(s, StandInServer.str(f, "bid")), "tel"));
			return o;
		});

		// 订单
		s.route("/v1/bizorder/getlist", r -> page(s, r, mine(s, r, "card_orders", r.get("bid")).stream()
				.map(o -> StandInServer.pick(o, "id", "orderno", "ordertype", "status", "totalprice", "creationtime"))
				.collect(Collectors.toList()), "id", "orderlist", r.get("pagesize")));
		s.route("/v1/bizorder/getinfo", r -> {
			JsonObject o = s.find("card_orders", x -> r.get("id").equals(StandInServer.str(x, "id")) && cid(r).equals(StandInServer.str(x, "cid")));
			if (o == null) {
				return StandInServer.fail("4001", "订单不存在");
			}
			JsonObject a = s.ok("orderinfo", StandInServer.pick(o, "orderno", "status", "totalprice", "ordertime", "address", "mobile", "memo", "advice"));
			a.add("detaillist", o.getAsJsonArray("items"));
			return a;
		});
		s.route("/v1/bizorder/cancel", r -> {
			JsonObject o = s.find("card_orders", x -> r.get("id").equals(StandInServer.str(x, "id")) && cid(r).equals(StandInServer.str(x, "cid")));
			if (o == null || o.get("status").getAsInt() != 0) {
				return StandInServer.fail("4002", "该订单不能取消");
			}
			o.addProperty("status", -2);
			return s.ok();
		});

		// 扫描：交易
		s.route("/v1/transaction/trsinfobytnum", r -> {
			JsonObject t = s.find("card_transactions", "tnum", r.get("tnum"));
			return transaction(s, r, t != null && "points".equals(StandInServer.str(t, "kind")) ? null : t);
		});
		s.route("/v1/pointstransaction/trsinfobytnum", r -> {
			JsonObject t = s.find("card_transactions", "tnum", r.get("tnum"));
			return transaction(s, r, t != null && "points".equals(StandInServer.str(t, "kind")) ? t : null);
		});
		s.route("/v1/transaction/qrtrsrequest", r -> transaction(s, r, r.get("Code").isEmpty() ? null : s.find("card_transactions", "code", r.get("Code"))));
		s.route("/v1/transaction/confirmtrsrequest", r -> confirm(s, r, r.get("TransactionNo"), false));
		s.route("/v1/pointstransaction/confirmtrsrequest", r -> confirm(s, r, r.get("tnum"), true));
		s.route("/v1/membercard/getshopinfov3", r -> {
			JsonObject shop = shop(s, r.get("bid"));
			if (shop == null) {
				return StandInServer.fail("3005", "商家不存在");
			}
			JsonObject bizcard = StandInServer.pick(shop, "bid");
			bizcard.addProperty("cardid", r.get("bid"));
			bizcard.addProperty("cardname", StandInServer.str(shop, "name") + "会员卡");
			bizcard.addProperty("cardtype", "1");
			bizcard.addProperty("isdeleted", "0");
			bizcard.add("businessinfo", biz(shop));
			JsonObject c = card(s, r, r.get("bid"));
			if (c != null) {
				bizcard.add("cardinfo", StandInServer.pick(c, "cardid", "cardname", "points", "amounts", "discounts"));
			}
			return s.ok("cardinfo", bizcard);
		});
		// 扫描：临时会员卡
		s.route("/v1/membercard/gettempcardinfo", r -> {
			JsonObject t = s.find("card_tempcards", o -> r.get("tcid").equals(StandInServer.str(o, "tcid")) && r.get("bid").equals(StandInServer.str(o, "bid")));
			if (t == null || !StandInServer.str(t, "cid").isEmpty()) {
				return StandInServer.fail("3007", t == null ? "临时会员卡不存在" : "该会员卡已被领取");
			}
			JsonObject o = s.ok("temp_card_info", StandInServer.pick(t, "cardname", "points", "amounts", "discounts"));
			o.add("temp_member_info", StandInServer.pick(t, "bid", "tcid", "membername"));
			JsonObject c = card(s, r, r.get("bid"));
			if (c != null) {
				o.add("old_card_info", StandInServer.pick(c, "cardid", "cardname", "points", "amounts", "discounts"));
			}
			return o;
		});
		s.route("/v1/membercard/transfercard", r -> {
			JsonObject t = s.find("card_tempcards", o -> r.get("tcid").equals(StandInServer.str(o, "tcid")) && r.get("bid").equals(StandInServer.str(o, "bid")));
			if (t == null || !StandInServer.str(t, "cid").isEmpty()) {
				return StandInServer.fail("3007", t == null ? "临时会员卡不存在" : "该会员卡已被领取");
			}
			JsonObject c = card(s, r, r.get("bid"));
			if (c == null) {
				c = newCard(s, r, shop(s, r.get("bid")));
			}
			// the temporary card's points and balance join the card's; its discount is taken
			c.addProperty("points", num(c, "points").add(num(t, "points")).toPlainString());
			c.addProperty("amounts", num(c, "amounts").add(num(t, "amounts")).setScale(2).toPlainString());
			c.add("discounts", t.get("discounts"));
			t.addProperty("cid", cid(r));
			return s.ok();
		});

		// 扫描：优惠券
		s.route("/v1/coupon/getinfo4scan", r -> {
			JsonObject c = s.find("card_scancoupons", "couponid", r.get("couponid"));
			if (c == null) {
				return StandInServer.fail("3008", "优惠券不存在");
			}
			JsonObject info = new JsonObject();
			info.add("bizInfoResp", biz(shop(s, StandInServer.str(c, "bid"))));
			info.add("couponInfoResp", c);
			return s.ok("info", info);
		});
		s.route("/v1/coupon/push4scan", r -> {
			JsonObject c = s.find("card_scancoupons", "couponid", r.get("couponid"));
			if (c == null) {
				return StandInServer.fail("3008", "优惠券不存在");
			}
			if (Integer.parseInt(StandInServer.str(c, "nums")) > 0 && num(c, "use_nums").intValue() >= Integer.parseInt(StandInServer.str(c, "nums"))) {
				return StandInServer.fail("3009", "优惠券已领完");
			}
			c.addProperty("use_nums", String.valueOf(num(c, "use_nums").intValue() + 1));
			takeCoupon(s, r, c);
			return s.ok();
		});
	}

	/** The taken coupon in the caller's "coupons": one batch per coupon, one sn per take. */
	static void takeCoupon(StandInServer s, Req r, JsonObject c) {
		JsonObject mine = s.find("coupons", o -> cid(r).equals(StandInServer.str(o, "cid")) && StandInServer.str(c, "couponid").equals(StandInServer.str(o, "couponid")));
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		long days = num(c, "expire").longValue();
		String end = days > 0 ? day.format(new Date(System.currentTimeMillis() + days * 86400000L)) : StandInServer.str(c, "end_date");
		if (mine == null) {
			mine = StandInServer.pick(c, "couponid", "bid", "title", "amount", "isalliance", "contents", "imageurl");
			mine.addProperty("cid", cid(r));
			mine.add("sns", new JsonArray());
			s.add("coupons", mine);
		}
		mine.addProperty("end_date", end);
		JsonObject sn = new JsonObject();
		sn.addProperty("sn", "SN" + s.newId());
		sn.addProperty("start_date", day.format(new Date()));
		sn.addProperty("end_date", end);
		sn.addProperty("status", "0");
		mine.getAsJsonArray("sns").add(sn);
	}
}
