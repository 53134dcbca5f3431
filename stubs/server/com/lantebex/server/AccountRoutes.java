/*
 * Registers the account handlers on a StandInServer; those added through s.route work on
 * r.account, while those added through s.open never touch it. Registration needs an order:
 * getsmscheckcode or getsmsverifycode asks smsCode for a code for an unregistered mobile,
 * checksmscheckcode uses that code up and adds the mobile to the local verified set, and register
 * removes it again, so one check allows one registration. Register and the three logins all answer
 * through loggedIn, with issueToken's token and only the info fields; the other handlers change
 * fields of the account object and answer with ok or a numbered fail.
 */
package com.lantebex.server;

import com.google.gson.JsonObject;
import com.lantebex.server.StandInServer.Req;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * The stand-in server's account routes: SMS codes, registration, the three logins, passwords,
 * mobile, profile and avatar, logout, and the contact-us comments (collection account_comments).
 */
public class AccountRoutes {
	/** The account fields the app may see (no password, no token). */
	static JsonObject info(JsonObject a) {
		return StandInServer.pick(a, "cid", "mobile", "realname", "gender", "birthday", "email", "address", "iconurl");
	}

	static JsonObject loggedIn(StandInServer s, JsonObject a) {
		JsonObject o = s.ok();
		o.addProperty("token", s.issueToken(a));
		o.add("info", info(a));
		return o;
	}

	static JsonObject updated(StandInServer s, JsonObject a) {
		JsonObject o = s.ok();
		o.add("info", info(a));
		return o;
	}

	/** The code the server sent to this mobile, used up when it matches. */
	static boolean useCode(StandInServer s, Req r) {
		String sent = s.smsCodes.get(r.get("mobile"));
		if (sent == null || !sent.equals(r.get("code"))) {
			return false;
		}
		s.smsCodes.remove(r.get("mobile"));
		return true;
	}

	static boolean isMobile(String m) {
		return m.matches("1\\d{10}");
	}

	public static void register(StandInServer s) {
		// mobiles whose registration code was checked
		Set<String> verified = new HashSet<>();
		StandInServer.Route newMobileCode = r -> {
			String m = r.get("mobile");
			if (!isMobile(m)) {
				return StandInServer.fail("1002", "手机号码格式不正确");
			}
			if (s.find("accounts", "mobile", m) != null) {
				return StandInServer.fail("1003", "该手机号码已注册");
			}
			s.smsCode(m);
			return s.ok();
		};
		s.open("/api/v1/user/getsmscheckcode", newMobileCode);
		s.open("/api/v1/user/getsmsverifycode", newMobileCode);
		s.open("/api/v1/user/checksmscheckcode", r -> {
			if (!useCode(s, r)) {
				return StandInServer.fail("1004", "验证码错误");
			}
			verified.add(r.get("mobile"));
			return s.ok();
		});
		s.open("/api/v1/user/register", r -> {
			String m = r.get("mobile");
			if (s.find("accounts", "mobile", m) != null) {
				return StandInServer.fail("1003", "该手机号码已注册");
			}
			if (!verified.remove(m)) {
				return StandInServer.fail("1005", "请先验证手机号码");
			}
			if (r.get("password").length() < 6) {
				return StandInServer.fail("1006", "密码不能少于6位");
			}
			JsonObject a = new JsonObject();
			a.addProperty("cid", s.newId());
			a.addProperty("mobile", m);
			a.addProperty("password", r.get("password"));
			a.addProperty("realname", r.get("realname"));
			a.addProperty("gender", r.get("gender"));
			a.addProperty("birthday", r.get("birthday"));
			a.addProperty("email", "");
			a.addProperty("address", "");
			a.addProperty("iconurl", "");
			s.add("accounts", a);
			return loggedIn(s, a);
		});
		s.open("/api/v1/user/loginbykkt", r -> {
			JsonObject a = s.find("accounts", "mobile", r.get("mobile"));
			if (a == null || !StandInServer.str(a, "password").equals(r.get("password"))) {
				return StandInServer.fail("1001", "手机号或密码错误");
			}
			return loggedIn(s, a);
		});
		s.open("/api/v1/user/login4color", r -> {
			JsonObject a = s.find("accounts", "username", r.get("username"));
			if (a == null || r.get("username").isEmpty() || !StandInServer.str(a, "password").equals(r.get("password"))) {
				return StandInServer.fail("1001", "账号或密码错误");
			}
			return loggedIn(s, a);
		});
		s.open("/api/v1/user/login4invitecode", r -> {
			JsonObject a = s.find("accounts", "invitecode", r.get("code"));
			if (a == null || r.get("code").isEmpty()) {
				return StandInServer.fail("1007", "邀请码无效");
			}
			return loggedIn(s, a);
		});
		s.open("/api/v1/user/getcode4findpassword", r -> {
			if (s.find("accounts", "mobile", r.get("mobile")) == null) {
				return StandInServer.fail("1008", "该手机号码未注册");
			}
			s.smsCode(r.get("mobile"));
			return s.ok();
		});
		s.open("/api/v1/user/resetpassword", r -> {
			JsonObject a = s.find("accounts", "mobile", r.get("mobile"));
			if (a == null || !useCode(s, r)) {
				return StandInServer.fail("1004", "验证码错误");
			}
			a.addProperty("password", r.get("password"));
			return s.ok();
		});
		s.route("/api/v1/user/changepasswd", r -> {
			if (!StandInServer.str(r.account, "password").equals(r.get("oldpassword"))) {
				return StandInServer.fail("1009", "原密码错误");
			}
			r.account.addProperty("password", r.get("newpassword"));
			return s.ok();
		});
		s.route("/api/v1/user/updatemobile", r -> {
			if (s.find("accounts", "mobile", r.get("mobile")) != null) {
				return StandInServer.fail("1003", "该手机号码已注册");
			}
			if (!useCode(s, r)) {
				return StandInServer.fail("1004", "验证码错误");
			}
			r.account.addProperty("mobile", r.get("mobile"));
			return updated(s, r.account);
		});
		// the mobile changes only through updatemobile, with a code
		s.route("/api/v1/user/update", r -> {
			for (String f : new String[] {"realname", "email", "address", "birthday", "gender"}) {
				if (r.params.containsKey(f)) {
					r.account.addProperty(f, r.get(f));
				}
			}
			return updated(s, r.account);
		});
		s.route("/v1/user/updateavatar", r -> {
			byte[] img = r.files.get("avatar");
			if (img == null || img.length == 0) {
				return StandInServer.fail("1010", "请选择头像图片");
			}
			String url = s.url() + "/avatar/" + StandInServer.str(r.account, "cid") + "_" + s.newId() + ".jpg";
			JsonObject o = new JsonObject();
			o.addProperty("iconurl", url);
			o.addProperty("data", Base64.getEncoder().encodeToString(img));
			s.add("account_avatars", o);
			r.account.addProperty("iconurl", url);
			return s.ok("iconurl", url);
		});
		s.route("/api/v1/user/logout", r -> {
			r.account.remove("token");
			return s.ok();
		});
		s.route("/api/v1/comment/add", r -> {
			if (r.get("content").trim().isEmpty()) {
				return StandInServer.fail("1011", "请输入反馈内容");
			}
			JsonObject c = new JsonObject();
			c.addProperty("id", s.newId());
			c.addProperty("cid", StandInServer.str(r.account, "cid"));
			c.addProperty("content", r.get("content"));
			c.addProperty("creationtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			s.add("account_comments", c);
			return s.ok();
		});
	}
}
