package com.lantebex.server;

import com.google.gson.JsonObject;

/** The stand-in server's account routes: login, registration, passwords, profile. */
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

	public static void register(StandInServer s) {
		s.open("/api/v1/user/loginbykkt", r -> {
			JsonObject a = s.find("accounts", "mobile", r.get("mobile"));
			if (a == null || !StandInServer.str(a, "password").equals(r.get("password"))) {
				return StandInServer.fail("1001", "手机号或密码错误");
			}
			return loggedIn(s, a);
		});
	}
}
