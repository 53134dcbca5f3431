package com.lantebex.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Stand-in for the app's backend (which can't be had here): a small HTTP server on 127.0.0.1
 * that routes on the URL path, keeps its state in memory, seeded from seed.json, and answers
 * JSON with "result" ("0" is success) and "reason", as the app's services read it.
 * The route groups (AccountRoutes, ...) register their paths in {@link #start}.
 */
public class StandInServer {

	/** One request: query and form parameters, uploaded files, the caller's account. */
	public static class Req {
		public final String path;
		public final Map<String, String> params = new HashMap<>();
		public final Map<String, byte[]> files = new HashMap<>();
		public JsonObject account;

		Req(String path) {
			this.path = path;
		}

		public String get(String key) {
			String v = params.get(key);
			return v == null ? "" : v;
		}
	}

	public interface Route {
		JsonObject handle(Req req) throws Exception;
	}

	public final Gson gson = new Gson();
	public final JsonObject state;
	public final Map<String, String> smsCodes = new HashMap<>();
	private final Map<String, Route> routes = new HashMap<>();
	private final Map<String, Boolean> open = new HashMap<>();
	private final Map<String, byte[]> downloads = new HashMap<>();
	private HttpServer http;
	private long nextId = 1000;

	public StandInServer() {
		state = new JsonObject();
		for (String name : new String[] {"seed", "seed-account", "seed-home", "seed-card", "seed-coupon", "seed-door", "seed-main"}) {
			InputStream in = StandInServer.class.getResourceAsStream("/" + name + ".json");
			if (in != null) {
				JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
						.entrySet().forEach(e -> state.add(e.getKey(), e.getValue()));
			}
		}
	}

	/** Starts on a free port of 127.0.0.1 and points the app at it (system property weitown.server). */
	public static StandInServer start() throws IOException {
		StandInServer s = new StandInServer();
		AccountRoutes.register(s);
		HomeRoutes.register(s);
		CardRoutes.register(s);
		CouponRoutes.register(s);
		DoorRoutes.register(s);
		MainRoutes.register(s);
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.http.createContext("/", s::serve);
		s.http.start();
		System.setProperty("weitown.server", s.url());
		return s;
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** A route that needs a logged-in caller: the token's check fails with 9001. */
	public void route(String path, Route r) {
		routes.put(path, r);
	}

	/** A route that anyone may call. */
	public void open(String path, Route r) {
		routes.put(path, r);
		open.put(path, true);
	}

	/** A file anyone may download at the path (POST or GET), e.g. an update package. */
	public void download(String path, byte[] body) {
		downloads.put(path, body);
	}

	private void serve(HttpExchange ex) throws IOException {
		byte[] file = downloads.get(ex.getRequestURI().getPath());
		if (file != null) {
			readAll(ex.getRequestBody());
			ex.sendResponseHeaders(200, file.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(file);
			}
			return;
		}
		JsonObject out;
		try {
			Req req = parse(ex);
			Route r = routes.get(req.path);
			if (r == null) {
				out = fail("404", "no such service: " + req.path);
			} else {
				req.account = caller(req);
				if (req.account == null && !open.containsKey(req.path)) {
					out = fail("9001", "登录信息已经过期，请重新登录");
				} else {
					synchronized (this) {
						out = r.handle(req);
					}
				}
			}
		} catch (Exception e) {
			out = fail("1", "server error: " + e);
		}
		byte[] body = out.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private Req parse(HttpExchange ex) throws IOException {
		Req req = new Req(ex.getRequestURI().getPath());
		form(ex.getRequestURI().getRawQuery(), req.params);
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			multipart(body, type.substring(type.indexOf("boundary=") + 9), req);
		} else {
			form(new String(body, StandardCharsets.UTF_8), req.params);
		}
		return req;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		in.transferTo(b);
		return b.toByteArray();
	}

	private static void form(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private static void multipart(byte[] body, String boundary, Req req) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + boundary)) {
			int head = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (head < 0 || name < 0 || name > head) {
				continue;
			}
			String key = part.substring(name + 6, part.indexOf('"', name + 6));
			String value = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
			byte[] raw = value.getBytes(StandardCharsets.ISO_8859_1);
			if (part.substring(0, head).contains("filename=")) {
				req.files.put(key, raw);
			} else {
				req.params.put(key, new String(raw, StandardCharsets.UTF_8));
			}
		}
	}

	/** The account whose token the request carries: token=md5(cid+token+timestamp), or the token itself. */
	private JsonObject caller(Req req) {
		String token = req.get("token");
		if (token.isEmpty()) {
			return null;
		}
		for (JsonObject a : list("accounts")) {
			String own = str(a, "token");
			if (own.isEmpty()) {
				continue;
			}
			if (own.equals(token) || md5(str(a, "cid") + own + req.get("timestamp")).equals(token)) {
				return a;
			}
		}
		return null;
	}

	/** Logs the account in: a new token, which the app keeps and signs its requests with. */
	public String issueToken(JsonObject account) {
		String token = UUID.randomUUID().toString().replace("-", "");
		account.addProperty("token", token);
		return token;
	}

	public String newId() {
		return String.valueOf(++nextId);
	}

	/** A 4-digit verify code "sent" to the mobile (the registration screen takes exactly 4). */
	public String smsCode(String mobile) {
		String code = String.valueOf(1000 + (int) (Math.random() * 9000));
		smsCodes.put(mobile, code);
		return code;
	}

	/** The objects of one collection of the state (created empty when missing). */
	public List<JsonObject> list(String name) {
		if (!state.has(name)) {
			state.add(name, new JsonArray());
		}
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : state.getAsJsonArray(name)) {
			l.add(e.getAsJsonObject());
		}
		return l;
	}

	public JsonObject find(String name, Predicate<JsonObject> p) {
		for (JsonObject o : list(name)) {
			if (p.test(o)) {
				return o;
			}
		}
		return null;
	}

	public JsonObject find(String name, String field, String value) {
		return find(name, o -> value.equals(str(o, field)));
	}

	public void add(String name, JsonObject o) {
		list(name);
		state.getAsJsonArray(name).add(o);
	}

	public boolean remove(String name, Predicate<JsonObject> p) {
		list(name);
		return state.getAsJsonArray(name).asList().removeIf(e -> p.test(e.getAsJsonObject()));
	}

	/**
	 * One page of a list: the items after last_id (by their id field, in list order), at most
	 * pagesize of them (all when pagesize is empty).
	 */
	public List<JsonObject> page(List<JsonObject> all, String idField, String lastId, String pageSize) {
		int from = 0;
		if (lastId != null && !lastId.isEmpty() && !"0".equals(lastId)) {
			for (int i = 0; i < all.size(); i++) {
				if (lastId.equals(str(all.get(i), idField))) {
					from = i + 1;
				}
			}
		}
		int size = pageSize == null || pageSize.isEmpty() ? all.size() : Integer.parseInt(pageSize);
		return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(all.size(), from + size)));
	}

	public static String str(JsonObject o, String field) {
		JsonElement e = o == null ? null : o.get(field);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	public JsonObject ok() {
		return fail("0", "成功");
	}

	public JsonObject ok(String key, Object value) {
		JsonObject o = ok();
		o.add(key, gson.toJsonTree(value));
		return o;
	}

	public static JsonObject fail(String result, String reason) {
		JsonObject o = new JsonObject();
		o.addProperty("result", result);
		o.addProperty("reason", reason);
		return o;
	}

	/** A copy of an object with only the given fields, for answers that must not carry secrets. */
	public static JsonObject pick(JsonObject o, String... fields) {
		JsonObject c = new JsonObject();
		for (String f : fields) {
			if (o.has(f)) {
				c.add(f, o.get(f));
			}
		}
		return c;
	}

	public static String md5(String s) {
		try {
			byte[] b = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder h = new StringBuilder();
			for (byte x : b) {
				h.append(String.format("%02x", x));
			}
			return h.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Keeps a map in insertion order, for answers built by hand. */
	public static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}
}
