package com.lantebex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * The stand-in server's door access, repair and complaint routes. State: "authorizations" (one
 * record per application or grant: fromid is the grantor, toid the applicant/grantee; type "1"
 * application, "2" grant; isdeleted "1" refused or cancelled; "history" its events), "doors",
 * "repair_types", "repair_units", "repairs", "complaints".
 */
public class DoorRoutes {
	private static final String[] AUTH_FIELDS = {"id", "type", "bid", "name", "cid", "fromid", "fromname", "toid",
			"toname", "mobile", "usertype", "isdeleted", "memo", "creationtime"};
	private static final String[] RECORD_FIELDS = {"id", "communityname", "maintype", "typename", "type", "content",
			"unit", "image", "status", "username", "mobile", "address", "modifiedtime"};

	public static void register(StandInServer s) {
		// 小区
		s.route("/api/v1/user/communitylist", r -> s.ok("list", communities(s, c -> isMember(c, cid(r)))));
		s.route("/api/v1/user/communityalllist", r -> s.ok("list", communities(s, c -> true)));
		s.route("/api/v1/authorization/listCommunityCard",
				r -> s.ok("list", communities(s, c -> canOpen(s, cid(r), StandInServer.str(c, "bid")))));
		s.route("/api/v1/authorization/isgranted", r -> {
			JsonObject o = s.ok();
			o.addProperty("isgranted", granter(s, cid(r)) ? "1" : "0");
			return o;
		});

		// 授权与申请
		s.route("/api/v1/authorization/getlist4topByToID", r -> authList(s, r, "toid"));
		s.route("/api/v1/authorization/getlist4top", r -> authList(s, r, "fromid"));
		s.route("/api/v1/apply/gethistorylist", r -> history(s, a -> cid(r).equals(str(a, "toid"))
				&& r.get("cid").equals(str(a, "fromid"))));
		s.route("/api/v1/authorization/gethistorylist", r -> history(s, a -> r.get("toid").equals(str(a, "toid"))
				&& r.get("fromid").equals(str(a, "fromid")) && r.get("bid").equals(str(a, "bid"))
				&& (cid(r).equals(str(a, "toid")) || cid(r).equals(str(a, "fromid")))));
		s.route("/api/v1/apply/apply4mobile", r -> apply(s, r, s.find("accounts", "mobile", r.get("mobile"))));
		s.route("/api/v1/apply/apply1", r -> apply(s, r, s.find("accounts", "cid", r.get("cid"))));
		s.route("/api/v1/apply/approve", r -> {
			JsonObject a = s.find("authorizations", o -> r.get("id").equals(str(o, "id")) && cid(r).equals(str(o, "fromid")));
			if (a == null || !"1".equals(str(a, "type")) || !"0".equals(str(a, "isdeleted"))) {
				return StandInServer.fail("2310", "该申请不存在或已处理");
			}
			if ("2".equals(r.get("approve"))) {
				a.addProperty("isdeleted", "1");
				event(a, "2", "0");
				return s.ok();
			}
			JsonObject fail = grant(s, r, a);
			if (fail == null) {
				a.addProperty("type", "2");
			}
			return fail == null ? s.ok() : fail;
		});
		s.route("/api/v1/authorization/authorize4mobile", r -> authorize(s, r, s.find("accounts", "mobile", r.get("mobile"))));
		s.route("/api/v1/authorization/authorize", r -> authorize(s, r, s.find("accounts", "cid", r.get("toid"))));
		s.route("/api/v1/authorization/unauthorize", r -> {
			JsonObject a = s.find("authorizations", o -> r.get("id").equals(str(o, "id")) && "2".equals(str(o, "type"))
					&& (cid(r).equals(str(o, "fromid")) || cid(r).equals(str(o, "toid"))));
			if (a == null || "1".equals(str(a, "isdeleted"))) {
				return StandInServer.fail("2311", "该授权不存在或已失效");
			}
			a.addProperty("isdeleted", "1");
			event(a, "2", str(a, "usertype"));
			return s.ok();
		});

		// 门禁
		s.route("/api/v1/door/get", r -> {
			JsonObject d = s.find("doors", "qrcode", r.get("qrcode"));
			return d == null ? StandInServer.fail("2305", "无效的门禁二维码") : s.ok("info", d);
		});
		s.route("/api/v1/door/open", r -> {
			JsonObject d = s.find("doors", "qrcode", r.get("qrcode"));
			if (d == null) {
				return StandInServer.fail("2305", "无效的门禁二维码");
			}
			if (!canOpen(s, cid(r), str(d, "bid"))) {
				return StandInServer.fail("2306", "您没有该门禁的开门权限，请先申请");
			}
			JsonObject o = s.ok();
			o.addProperty("communityid", str(d, "bid"));
			return o;
		});

		// 报修
		s.route("/api/yssh/maintain/subtypes", r -> s.ok("list", s.list("repair_types").stream()
				.filter(t -> r.get("maintype").equals(str(t, "maintype"))).map(t -> StandInServer.pick(t, "id", "name"))
				.collect(Collectors.toList())));
		s.route("/api/yssh/maintain/getunit", r -> {
			JsonObject u = s.find("repair_units", o -> cid(r).equals(str(o, "cid")) && r.get("communityid").equals(str(o, "communityid")));
			JsonObject o = s.ok();
			o.addProperty("unit", str(u, "unit"));
			return o;
		});
		s.route("/api/yssh/maintain/apply", r -> {
			JsonObject t = s.find("repair_types", o -> r.get("subtype").equals(str(o, "id")) && r.get("maintype").equals(str(o, "maintype")));
			if (t == null) {
				return StandInServer.fail("2401", "请选择维修类型");
			}
			if ("2".equals(r.get("maintype")) && r.get("unit").isEmpty()) {
				return StandInServer.fail("2402", "请填写小区单元号");
			}
			JsonObject rec = record(s, r, "repairs");
			if (rec == null) {
				return StandInServer.fail("2403", "请选择小区并填写描述信息");
			}
			rec.addProperty("maintype", r.get("maintype"));
			rec.addProperty("subtype", str(t, "id"));
			rec.addProperty("typename", str(t, "name"));
			if ("2".equals(r.get("maintype"))) {
				rec.addProperty("unit", r.get("unit"));
				s.remove("repair_units", o -> cid(r).equals(str(o, "cid")) && r.get("communityid").equals(str(o, "communityid")));
				s.add("repair_units", s.gson.toJsonTree(StandInServer.map("cid", cid(r), "communityid", r.get("communityid"),
						"unit", r.get("unit"))).getAsJsonObject());
			}
			return s.ok();
		});
		s.route("/api/yssh/maintain/listuncomments", r -> uncommented(s, r, "repairs"));
		s.route("/api/yssh/maintain/comments", r -> comment(s, r, "repairs"));

		// 投诉建议
		s.route("/api/yssh/complain/apply", r -> {
			if (!"1".equals(r.get("type")) && !"2".equals(r.get("type"))) {
				return StandInServer.fail("2404", "请选择投诉或建议");
			}
			JsonObject rec = record(s, r, "complaints");
			if (rec == null) {
				return StandInServer.fail("2403", "请选择小区并填写描述信息");
			}
			rec.addProperty("type", r.get("type"));
			return s.ok();
		});
		s.route("/api/yssh/complain/listuncomments", r -> uncommented(s, r, "complaints"));
		s.route("/api/yssh/complain/comments", r -> comment(s, r, "complaints"));
	}

	private static String str(JsonObject o, String f) {
		return StandInServer.str(o, f);
	}

	private static String cid(StandInServer.Req r) {
		return str(r.account, "cid");
	}

	private static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	private static boolean isMember(JsonObject community, String cid) {
		return community.has("members") && community.getAsJsonArray("members").asList().stream()
				.anyMatch(e -> cid.equals(e.getAsString()));
	}

	/** Residents of a community may authorize others. */
	private static boolean granter(StandInServer s, String cid) {
		return s.find("communities", c -> isMember(c, cid)) != null;
	}

	/** A resident, or one holding a grant in force ("0" stop time is forever). */
	private static boolean canOpen(StandInServer s, String cid, String bid) {
		JsonObject c = s.find("communities", "bid", bid);
		if (c != null && isMember(c, cid)) {
			return true;
		}
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		return s.find("authorizations", a -> "2".equals(str(a, "type")) && "0".equals(str(a, "isdeleted"))
				&& cid.equals(str(a, "toid")) && bid.equals(str(a, "bid"))
				&& ("0".equals(str(a, "stoptime")) || str(a, "stoptime").compareTo(now) > 0)) != null;
	}

	private static List<JsonObject> communities(StandInServer s, Predicate<JsonObject> p) {
		return s.list("communities").stream().filter(p)
				.map(c -> StandInServer.pick(c, "bid", "name", "address", "tel", "cityid", "districtid"))
				.collect(Collectors.toList());
	}

	/** The caller's records (as grantor or as applicant), newest first; mobile is the other party's. */
	private static JsonObject authList(StandInServer s, StandInServer.Req r, String side) {
		String other = "toid".equals(side) ? "fromid" : "toid";
		List<JsonObject> all = s.list("authorizations").stream().filter(a -> cid(r).equals(str(a, side)))
				.sorted(Comparator.comparing((JsonObject a) -> Long.parseLong(str(a, "creationtime"))).reversed())
				.map(a -> {
					JsonObject o = StandInServer.pick(a, AUTH_FIELDS);
					o.addProperty("mobile", str(s.find("accounts", "cid", str(a, other)), "mobile"));
					return o;
				}).collect(Collectors.toList());
		return s.ok("list", s.page(all, "id", r.get("last_id"), r.get("pagesize")));
	}

	private static JsonObject history(StandInServer s, Predicate<JsonObject> p) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject a : s.list("authorizations")) {
			if (p.test(a) && a.has("history")) {
				a.getAsJsonArray("history").forEach(e -> out.add(e.getAsJsonObject()));
			}
		}
		out.sort(Comparator.comparing((JsonObject e) -> Long.parseLong(str(e, "modifiedtime"))).reversed());
		return s.ok("list", out);
	}

	private static void event(JsonObject a, String status, String usertype) {
		if (!a.has("history")) {
			a.add("history", new JsonArray());
		}
		JsonObject e = new JsonObject();
		e.addProperty("modifiedtime", now());
		e.addProperty("status", status);
		e.addProperty("usertype", usertype);
		a.getAsJsonArray("history").add(e);
	}

	/** Applies to a resident (the grantor) for door access: the pair's record becomes a pending application. */
	private static JsonObject apply(StandInServer s, StandInServer.Req r, JsonObject grantor) {
		if (grantor == null) {
			return StandInServer.fail("2301", "该手机号尚未注册");
		}
		String from = str(grantor, "cid");
		if (from.equals(cid(r))) {
			return StandInServer.fail("2302", "不能向自己申请");
		}
		if (!granter(s, from)) {
			return StandInServer.fail("2303", "对方不具有授权权限");
		}
		JsonObject a = s.find("authorizations", o -> from.equals(str(o, "fromid")) && cid(r).equals(str(o, "toid"))
				&& ("1".equals(str(o, "type")) || "1".equals(str(o, "isdeleted"))));
		if (a == null) {
			a = pair(s, grantor, r.account);
			s.add("authorizations", a);
		}
		a.addProperty("type", "1");
		a.addProperty("isdeleted", "0");
		a.addProperty("memo", r.get("memo"));
		a.addProperty("creationtime", now());
		event(a, "0", "0");
		return s.ok();
	}

	private static JsonObject pair(StandInServer s, JsonObject from, JsonObject to) {
		JsonObject a = new JsonObject();
		a.addProperty("id", s.newId());
		a.addProperty("cid", str(from, "cid"));
		a.addProperty("fromid", str(from, "cid"));
		a.addProperty("fromname", str(from, "realname"));
		a.addProperty("toid", str(to, "cid"));
		a.addProperty("toname", str(to, "realname"));
		a.addProperty("bid", "");
		a.addProperty("name", "");
		return a;
	}

	/** Grants the caller's community to a grantee: the pair's grant there is (re)made. */
	private static JsonObject authorize(StandInServer s, StandInServer.Req r, JsonObject grantee) {
		if (grantee == null) {
			return StandInServer.fail("2301", "该手机号尚未注册");
		}
		String to = str(grantee, "cid");
		if (to.equals(cid(r))) {
			return StandInServer.fail("2302", "不能授权给自己");
		}
		JsonObject a = s.find("authorizations", o -> cid(r).equals(str(o, "fromid")) && to.equals(str(o, "toid"))
				&& "2".equals(str(o, "type")) && r.get("bid").equals(str(o, "bid")));
		boolean added = a == null;
		if (added) {
			a = pair(s, r.account, grantee);
			a.addProperty("memo", r.get("memo"));
		}
		JsonObject fail = grant(s, r, a);
		if (fail == null) {
			a.addProperty("type", "2");
			a.addProperty("creationtime", now());
			if (added) {
				s.add("authorizations", a);
			}
		}
		return fail == null ? s.ok() : fail;
	}

	/** Sets a record's grant from the request (bid, usertype, start and stop), if the caller lives there. */
	private static JsonObject grant(StandInServer s, StandInServer.Req r, JsonObject a) {
		JsonObject c = s.find("communities", "bid", r.get("bid"));
		if (c == null || !isMember(c, cid(r))) {
			return StandInServer.fail("2304", "您不能授权该小区");
		}
		if (!r.get("usertype").matches("[1-5]")) {
			return StandInServer.fail("2309", "请选择授权时长");
		}
		a.addProperty("bid", r.get("bid"));
		a.addProperty("name", str(c, "name"));
		a.addProperty("usertype", r.get("usertype"));
		a.addProperty("starttime", r.get("starttime"));
		a.addProperty("stoptime", r.get("stoptime"));
		a.addProperty("isdeleted", "0");
		event(a, "1", r.get("usertype"));
		return null;
	}

	/** A new repair or complaint of the caller, with its photo's address when one was uploaded. */
	private static JsonObject record(StandInServer s, StandInServer.Req r, String coll) {
		JsonObject c = s.find("communities", "bid", r.get("communityid"));
		if (c == null || r.get("content").isEmpty()) {
			return null;
		}
		JsonObject rec = new JsonObject();
		String id = s.newId();
		rec.addProperty("id", id);
		rec.addProperty("cid", cid(r));
		rec.addProperty("communityid", str(c, "bid"));
		rec.addProperty("communityname", str(c, "name"));
		rec.addProperty("content", r.get("content"));
		rec.addProperty("username", r.get("username"));
		rec.addProperty("mobile", r.get("mobile"));
		rec.addProperty("address", r.get("address"));
		byte[] image = r.files.get("image");
		rec.addProperty("image", image != null && image.length > 0 ? "/upload/" + coll + "/" + id + ".jpg" : "");
		rec.addProperty("imagesize", image == null ? 0 : image.length);
		rec.addProperty("status", "0");
		rec.addProperty("modifiedtime", now());
		s.add(coll, rec);
		return rec;
	}

	private static JsonObject uncommented(StandInServer s, StandInServer.Req r, String coll) {
		List<JsonObject> all = s.list(coll).stream().filter(o -> cid(r).equals(str(o, "cid")) && !o.has("satisfied"))
				.map(o -> {
					JsonObject c = StandInServer.pick(o, RECORD_FIELDS);
					// photos are kept as paths on this server
					c.addProperty("image", str(o, "image").isEmpty() ? "" : s.url() + str(o, "image"));
					return c;
				}).collect(Collectors.toList());
		Collections.reverse(all);
		return s.ok("list", all);
	}

	private static JsonObject comment(StandInServer s, StandInServer.Req r, String coll) {
		JsonObject o = s.find(coll, x -> r.get("id").equals(str(x, "id")) && cid(r).equals(str(x, "cid")));
		if (o == null || o.has("satisfied")) {
			return StandInServer.fail("2405", "该记录不存在或已评价");
		}
		if (!"1".equals(r.get("satisfied")) && !"2".equals(r.get("satisfied"))) {
			return StandInServer.fail("2406", "请选择满意或不满意");
		}
		if ("2".equals(r.get("satisfied")) && r.get("reason").isEmpty()) {
			return StandInServer.fail("2407", "请说明不满意原因");
		}
		o.addProperty("satisfied", r.get("satisfied"));
		o.addProperty("reason", r.get("reason"));
		return s.ok();
	}
}
