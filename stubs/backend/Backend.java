// Stand-in for the app's backend servers: the api.* hosts, the terms page on streaming.example and
// Path's sign-in (partner.path.com). One handler tree for every host, routed by path, on an HTTP and
// an HTTPS listener at 127.0.0.1. Catalogue from data.json; members, devices, comments, rates and
// favorites are kept in memory as requests come.
// Start: java -cp gson-2.10.1.jar stubs/backend/Backend.java <keystore.p12> <store password> [httpPort] [httpsPort]

import com.google.gson.*;
import com.sun.net.httpserver.*;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.*;

public class Backend {
	static final int PAGE = 5;
	static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	static JsonObject data;
	static final Map<String, JsonObject> contents = new LinkedHashMap<>();

	static class Member {
		int member_id;
		String email, password, username, full_name, image_photo = "", gender = "", birthdate = "", phone = "", address = "", city = "";
		Map<String, String> socials = new HashMap<>(); // social_id -> social_user_id
	}
	static class Comment {
		int id; String content_id; int member_id; String text, create_date;
	}

	static final List<Member> members = new ArrayList<>();
	static final Map<String, String> devices = new HashMap<>(); // reg_id -> client_id
	static final Map<String, Integer> deviceMember = new HashMap<>(); // client_id -> signed-in member_id
	static final List<Comment> comments = new ArrayList<>();
	static final Map<String, Map<Integer, Double>> rates = new HashMap<>(); // content_id -> member_id -> rate
	static final Map<Integer, Map<String, String>> favorites = new HashMap<>(); // member_id -> content_id -> create date
	static final Map<String, JsonObject> pathCodes = new HashMap<>(), pathTokens = new HashMap<>();
	static LocalDateTime lastStamp = LocalDateTime.MIN;

	public static void main(String[] args) throws Exception {
		String source = System.getProperty("jdk.launcher.sourcefile");
		Path dataFile = source != null ? Paths.get(source).resolveSibling("data.json") : Paths.get("stubs/backend/data.json");
		data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
		for (JsonElement c : data.getAsJsonArray("contents")) contents.put(str(c.getAsJsonObject(), "id"), c.getAsJsonObject());

		int httpPort = args.length > 2 ? Integer.parseInt(args[2]) : 80, httpsPort = args.length > 3 ? Integer.parseInt(args[3]) : 443;
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(args[0])) { ks.load(in, args[1].toCharArray()); }
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, args[1].toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer s : new HttpServer[]{http, https}) {
			s.createContext("/", Backend::handle);
			s.setExecutor(Executors.newFixedThreadPool(4));
			s.start();
		}
		System.out.println("Backend listening on 127.0.0.1:" + httpPort + " (http) and 127.0.0.1:" + httpsPort + " (https)");
	}

	/* ---------- request plumbing ---------- */

	static class Req {
		String host, path; Map<String, String> form = new HashMap<>(), seg = new HashMap<>(); List<String> parts = new ArrayList<>(); Headers headers;
		String p(String k) { return form.getOrDefault(k, ""); }
		int memberId() { try { return Integer.parseInt(p("member_id")); } catch (NumberFormatException e) { return 0; } }
	}

	static void handle(HttpExchange ex) throws IOException {
		Req r = new Req();
		r.headers = ex.getRequestHeaders();
		r.host = String.valueOf(r.headers.getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
		r.path = ex.getRequestURI().getRawPath();
		parseForm(ex.getRequestURI().getRawQuery(), r.form);
		parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), r.form);
		for (String s : r.path.split("/")) if (!s.isEmpty()) r.parts.add(dec(s));
		// after /rest/<verb>/ the segments are key/value pairs
		for (int i = 2; i + 1 < r.parts.size(); i += 2) r.seg.put(r.parts.get(i), r.parts.get(i + 1));
		try {
			synchronized (Backend.class) { route(ex, r); }
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", "500 " + e);
		}
	}

	static void route(HttpExchange ex, Req r) throws IOException {
		if (r.host.equals("streaming.example")) { send(ex, 200, "text/html; charset=utf-8", termsPage()); return; }
		String first = r.parts.isEmpty() ? "" : r.parts.get(0), verb = r.parts.size() > 1 ? r.parts.get(1) : "";
		JsonElement out = null;
		if (first.equals("rest")) {
			switch (verb) {
				case "gcmreg": out = gcmreg(r); break;
				case "vregister": out = vregister(r); break;
				case "vivalogin": out = vivalogin(r); break;
				case "forgotpass": out = forgotpass(r); break;
				case "sociallogin": out = sociallogin(r); break;
				case "socregister": out = socregister(r); break;
				case "masterconf": out = masterconf(); break;
				case "contentlist": out = contentlist(r); break;
				case "searchlist": out = searchlist(r); break;
				case "favoritelist": out = favoritelist(r); break;
				case "relatedlist": out = relatedlist(r); break;
				case "detailcontent": out = detailcontent(r); break;
				case "srccontent": out = srccontent(r); break;
				case "comment": out = comment(r); break;
				case "commentlist": out = commentlist(r); break;
				case "rate": out = rate(r); break;
				case "favorite": out = favorite(r); break;
			}
		} else if (first.equals("vlogout") && r.parts.size() == 1) out = vlogout(r);
		else if (first.equals("app") && verb.equals("location")) out = location(r);
		else if (r.path.equals("/oauth2/authenticate")) { pathAuthenticate(ex, r); return; }
		else if (r.path.equals("/oauth2/access_token")) out = pathAccessToken(r);
		else if (r.path.equals("/1/user/self")) { pathUserSelf(ex, r); return; }
		if (out == null) send(ex, 404, "text/plain; charset=utf-8", "404 Not Found: " + r.path);
		else send(ex, 200, "application/json; charset=utf-8", out.toString());
	}

	static void parseForm(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) into.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
		}
	}

	static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

	static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		if (b.length == 0) { ex.close(); return; }
		try (OutputStream os = ex.getResponseBody()) { os.write(b); }
	}

	/** Builds a JSON object from key/value pairs. */
	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
					: v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(String.valueOf(v)));
		}
		return o;
	}

	static String str(JsonObject o, String k) { return o.has(k) ? o.get(k).getAsString() : ""; }

	/** Create dates are unique and rising, so a date works as a paging cursor. */
	static String stamp() {
		LocalDateTime now = LocalDateTime.now().withNano(0);
		lastStamp = now.isAfter(lastStamp) ? now : lastStamp.plusSeconds(1);
		return lastStamp.format(DATE);
	}

	/* ---------- members and devices ---------- */

	static Member memberByEmail(String email) {
		return members.stream().filter(m -> m.email.equalsIgnoreCase(email.trim())).findFirst().orElse(null);
	}

	static Member member(int id) { return members.stream().filter(m -> m.member_id == id).findFirst().orElse(null); }

	static Member newMember(String email, String full_name, String password) {
		Member m = new Member();
		m.member_id = members.size() + 1;
		m.email = email.trim();
		m.username = m.email.contains("@") ? m.email.substring(0, m.email.indexOf('@')) : m.email;
		m.full_name = full_name;
		m.password = password;
		members.add(m);
		return m;
	}

	static void signIn(Req r, Member m) { if (!r.p("client_id").isEmpty()) deviceMember.put(r.p("client_id"), m.member_id); }

	static JsonObject profile(Member m, String message, String birthKey) {
		return obj("status", 1, "message", message, "member_id", m.member_id, "username", m.username, "full_name", m.full_name,
				"image_photo", m.image_photo, "gender", m.gender, birthKey, m.birthdate, "phone", m.phone, "address", m.address, "city", m.city);
	}

	static JsonObject fail(String message) { return obj("status", 0, "message", message); }

	static JsonElement gcmreg(Req r) {
		String reg_id = r.p("reg_id");
		if (reg_id.isEmpty()) return obj("status", "0", "message", "reg_id is required");
		String client_id = devices.computeIfAbsent(reg_id, k -> String.valueOf(1000 + devices.size() + 1));
		return obj("status", "1", "client_id", client_id);
	}

	static JsonElement vregister(Req r) {
		if (memberByEmail(r.p("email")) != null) return fail("Email " + r.p("email") + " is already registered");
		newMember(r.p("email"), r.p("full_name"), r.p("password"));
		return obj("status", 1, "message", "Registration success, please login with " + r.p("email"));
	}

	static JsonElement vivalogin(Req r) {
		Member m = memberByEmail(r.p("email"));
		if (m == null || !m.password.equals(r.p("password"))) return fail("Wrong email or password");
		signIn(r, m);
		return profile(m, "Login success", "birthdate");
	}

	static JsonElement forgotpass(Req r) {
		Member m = memberByEmail(r.p("email"));
		if (m == null) return fail("Email " + r.p("email") + " is not registered");
		return obj("status", 1, "message", "A link to reset your password was sent to " + m.email);
	}

	static Member memberBySocial(String social_id, String social_user_id) {
		return members.stream().filter(m -> social_user_id.equals(m.socials.get(social_id))).findFirst().orElse(null);
	}

	static JsonElement sociallogin(Req r) {
		Member m = r.p("social_user_id").isEmpty() ? null : memberBySocial(r.p("social_id"), r.p("social_user_id"));
		if (m == null) return fail("This account is not registered yet, please set a password to register");
		signIn(r, m);
		return profile(m, "Login success", "birth_date");
	}

	static JsonElement socregister(Req r) {
		Member m = memberBySocial(r.p("social_id"), r.p("social_user_id"));
		String message = "Login success";
		if (m == null) {
			m = memberByEmail(r.p("email"));
			if (m == null) {
				m = newMember(r.p("email"), r.p("full_name"), r.p("password"));
				message = "Registration success";
			} else if (!m.password.equals(r.p("password"))) return fail("Email " + m.email + " is already registered with another password");
			else message = "Account linked";
			m.socials.put(r.p("social_id"), r.p("social_user_id"));
		}
		if (m.image_photo.isEmpty()) m.image_photo = r.p("image_photo");
		signIn(r, m);
		return obj("status", 1, "message", message, "member_id", m.member_id, "image_photo", m.image_photo);
	}

	static JsonElement vlogout(Req r) {
		if (!devices.containsValue(r.p("client_id"))) return fail("Unknown client");
		// the device's member is signed out only by a request that names that member
		boolean was = deviceMember.remove(r.p("client_id"), r.memberId());
		return obj("status", 1, "message", was ? "Logout success" : "Already logged out");
	}

	/** /app/location/ lists the provinces, /app/location/p/{id} that province's cities. */
	static JsonElement location(Req r) {
		boolean cities = r.parts.size() == 4 && r.parts.get(2).equals("p");
		if (r.parts.size() != 2 && !cities) return null;
		JsonArray out = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("provinces")) {
			JsonObject p = e.getAsJsonObject();
			if (!cities) out.add(obj("id_propinsi", str(p, "id_propinsi"), "nama", str(p, "nama")));
			else if (r.parts.get(3).equals(str(p, "id_propinsi"))) for (JsonElement c : p.getAsJsonArray("cities")) out.add(obj("nama", c.getAsString()));
		}
		return obj("response", out);
	}

	/* ---------- catalogue ---------- */

	static JsonElement masterconf() {
		JsonArray channels = new JsonArray(), links = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("channels")) {
			JsonObject c = e.getAsJsonObject();
			channels.add(obj("channel_id", c.get("channel_id"), "channel_name", c.get("channel_name"), "description", c.get("description")));
			for (JsonElement k : c.getAsJsonArray("categories")) links.add(obj("channel_id", c.get("channel_id"), "category_id", k));
		}
		return obj("categories", data.get("categories"), "channels", channels, "channel_categories", links,
				"adses", data.get("adses"), "qr_mappings", data.get("qr_mappings"), "menus", data.get("menus"));
	}

	static List<String> tags(JsonObject c) {
		return Arrays.stream(str(c, "tag").split(",")).map(String::trim).filter(t -> !t.isEmpty()).collect(Collectors.toList());
	}

	/** A content as a list row (view_type 3), with its rates, comment count and the member's favorite. */
	static JsonObject row(JsonObject c, int member_id) {
		String id = str(c, "id");
		Map<Integer, Double> rs = rates.getOrDefault(id, Map.of());
		long count = comments.stream().filter(k -> k.content_id.equals(id)).count();
		boolean fav = favorites.getOrDefault(member_id, Map.of()).containsKey(id);
		return obj("view_type", 3, "enabled", true, "id", id, "title", str(c, "title"), "description", str(c, "description"), "image_url", str(c, "image_url"),
				"string_1", str(c, "status"), "string_2", str(c, "type"), "string_3", str(c, "publish_date"), "string_4", str(c, "start_date"),
				"string_5", str(c, "end_date"), "string_6", str(c, "expired_date"), "string_7", str(c, "tag"),
				"double_1", average(rs), "int_1", rs.size(), "int_2", count, "boolean_1", fav);
	}

	/** One page of contents matching the filter: newest publish date first, older than the last_publish_date cursor. */
	static JsonElement contentPage(Req r, Predicate<JsonObject> filter) {
		String after = r.seg.get("last_publish_date");
		JsonArray out = new JsonArray();
		contents.values().stream().filter(filter)
				.filter(c -> after == null || str(c, "publish_date").compareTo(after) < 0)
				.sorted(Comparator.comparing((JsonObject c) -> str(c, "publish_date")).reversed())
				.limit(PAGE).forEach(c -> out.add(row(c, r.memberId())));
		return obj("data", out);
	}

	static JsonElement contentlist(Req r) {
		String channel = r.seg.get("channel"), category = r.seg.get("category");
		return contentPage(r, c -> (channel == null || str(c, "channel").equalsIgnoreCase(channel))
				&& (category == null || str(c, "category").equalsIgnoreCase(category)));
	}

	static JsonElement searchlist(Req r) {
		String w = r.seg.getOrDefault("keyword", "").trim().toLowerCase();
		if (w.startsWith("#")) { // a tapped tag
			String tag = w.substring(1);
			return contentPage(r, c -> tags(c).stream().anyMatch(t -> t.equalsIgnoreCase(tag)));
		}
		return contentPage(r, c -> !w.isEmpty() && (str(c, "title").toLowerCase().contains(w) || tags(c).stream().anyMatch(t -> t.toLowerCase().contains(w))));
	}

	static JsonElement relatedlist(Req r) {
		JsonObject self = contents.get(r.seg.get("content_id"));
		if (self == null) return fail("Content not found");
		return contentPage(r, c -> c != self && (str(c, "channel").equals(str(self, "channel")) || tags(c).stream().anyMatch(tags(self)::contains)));
	}

	/** The member's favorites as a content list: the app sends its last row's publish date as last_create_date. */
	static JsonElement favoritelist(Req r) {
		Map<String, String> mine = favorites.getOrDefault(r.memberId(), Map.of());
		if (r.seg.containsKey("last_create_date")) r.seg.put("last_publish_date", r.seg.get("last_create_date"));
		return contentPage(r, c -> mine.containsKey(str(c, "id")));
	}

	static JsonElement detailcontent(Req r) {
		JsonObject c = contents.get(r.seg.get("content_id"));
		return c == null ? obj("message", "Content not found") : obj("data", row(c, r.memberId()));
	}

	/** Controls, their items and one source per item combination, keyed as ContentActivity.implode joins them. */
	static JsonElement srccontent(Req r) {
		JsonObject c = contents.get(r.seg.get("content_id"));
		if (c == null) return obj("message", "Content not found");
		JsonArray controls = new JsonArray(), items = new JsonArray(), sources = new JsonArray();
		List<List<String[]>> perControl = new ArrayList<>(); // per control: {item id, control name, item name}
		for (JsonElement e : data.getAsJsonArray("controls")) {
			JsonObject k = e.getAsJsonObject();
			controls.add(obj("control_id", k.get("control_id"), "control_name", k.get("control_name"), "description", k.get("description"), "image_url", k.get("image_url")));
			List<String[]> its = new ArrayList<>();
			for (JsonElement ie : k.getAsJsonArray("items")) {
				JsonObject i = ie.getAsJsonObject();
				items.add(obj("control_item_id", i.get("control_item_id"), "control_item_name", i.get("control_item_name"), "description", i.get("description"),
						"image_url", i.get("image_url"), "control_id", k.get("control_id"), "is_selected", i.get("selected").getAsBoolean() ? "Y" : "N"));
				its.add(new String[]{str(i, "control_item_id"), str(k, "control_name"), str(i, "control_item_name")});
			}
			perControl.add(its);
		}
		// only free content gets sources: every client is unpaid and nothing here unlocks premium content
		if (str(c, "status").equals("free")) {
			List<List<String[]>> combos = List.of(List.of());
			for (List<String[]> its : perControl)
				combos = combos.stream().flatMap(p -> its.stream().map(i -> { List<String[]> n = new ArrayList<>(p); n.add(i); return n; })).collect(Collectors.toList());
			for (List<String[]> combo : combos) {
				// a content that names its control items has sources only for combinations of those
				if (c.has("control_items") && !combo.stream().allMatch(i -> c.getAsJsonArray("control_items").contains(new JsonPrimitive(i[2])))) continue;
				String url = data.get("source_url").getAsString().replace("{content_id}", str(c, "id"));
				for (String[] i : combo) url = url.replace("{" + i[1] + "}", i[2]);
				sources.add(obj("control_item_ids", combo.stream().map(i -> i[0]).collect(Collectors.joining(":")), "source_url", url));
			}
		}
		return obj("content_controls", controls, "content_control_items", items, "content_sources", sources);
	}

	/* ---------- comments, rates, favorites ---------- */

	static JsonElement comment(Req r) {
		Member m = member(r.memberId());
		if (m == null) return fail("Please login to comment");
		if (!contents.containsKey(r.seg.get("content_id"))) return fail("Content not found");
		if (r.p("comment").trim().isEmpty()) return fail("Comment is empty");
		Comment k = new Comment();
		k.id = comments.size() + 1; k.content_id = r.seg.get("content_id"); k.member_id = m.member_id; k.text = r.p("comment"); k.create_date = stamp();
		comments.add(k);
		return obj("status", 1, "message", "Comment sent");
	}

	static JsonElement commentlist(Req r) {
		String id = r.seg.get("content_id"), after = r.seg.get("last_create_date");
		if (!contents.containsKey(id)) return fail("Content not found");
		JsonArray out = new JsonArray();
		comments.stream().filter(k -> k.content_id.equals(id) && (after == null || k.create_date.compareTo(after) < 0))
				.sorted(Comparator.comparing((Comment k) -> k.create_date).reversed()).limit(PAGE)
				.forEach(k -> {
					Member m = member(k.member_id);
					out.add(obj("view_type", 9, "enabled", false, "id", String.valueOf(k.id), "title", m.full_name, "description", k.text,
							"image_url", m.image_photo, "string_1", k.create_date));
				});
		return obj("data", out);
	}

	static double average(Map<Integer, Double> rs) {
		return rs.isEmpty() ? 0 : Math.round(rs.values().stream().mapToDouble(Double::doubleValue).average().getAsDouble() * 100) / 100.0;
	}

	/** Stores the member's rate (a new rate replaces the member's old one) and answers the new average and count. */
	static JsonElement rate(Req r) {
		String id = r.seg.get("content_id"), error = null;
		Member m = member(r.memberId());
		double value = 0;
		try { value = Double.parseDouble(r.seg.getOrDefault("rate", "")); } catch (NumberFormatException e) { error = "Rate is not a number"; }
		if (m == null) error = "Please login to rate";
		else if (!contents.containsKey(id)) error = "Content not found";
		if (error == null) rates.computeIfAbsent(id, k -> new HashMap<>()).put(m.member_id, value);
		Map<Integer, Double> rs = rates.getOrDefault(id, Map.of());
		return obj("status", error == null ? 1 : 0, "message", error == null ? "Thank you for rating" : error, "rate", average(rs), "rate_total", rs.size());
	}

	static JsonElement favorite(Req r) {
		String id = r.seg.get("content_id");
		Member m = member(r.memberId());
		if (m == null) return fail("Please login to add favorites");
		if (!contents.containsKey(id)) return fail("Content not found");
		Map<String, String> mine = favorites.computeIfAbsent(m.member_id, k -> new HashMap<>());
		if (Boolean.parseBoolean(r.seg.get("is_favorite"))) {
			if (!mine.containsKey(id)) mine.put(id, stamp());
			return obj("status", 1, "message", "Added to your favorites");
		}
		mine.remove(id);
		return obj("status", 1, "message", "Removed from your favorites");
	}

	/* ---------- Path sign-in and the terms page ---------- */

	static JsonObject pathClient(String client_id) {
		for (JsonElement e : data.getAsJsonObject("path").getAsJsonArray("clients"))
			if (str(e.getAsJsonObject(), "client_id").equals(client_id)) return e.getAsJsonObject();
		return null;
	}

	static String html(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

	/** GET shows the sign-in form; POST checks the user and redirects to the client's redirect URL with a new code. */
	static void pathAuthenticate(HttpExchange ex, Req r) throws IOException {
		JsonObject client = pathClient(r.p("client_id"));
		if (client == null) { send(ex, 400, "text/html; charset=utf-8", "<html><body><p>Unknown client_id</p></body></html>"); return; }
		// redirect_uri is used exactly as sent, with no match against the client's registered
		// redirect URL, unlike OAuth 2.0, where the server must compare them when one is
		// registered.
		String redirect = r.p("redirect_uri").isEmpty() ? str(client, "redirect_url") : r.p("redirect_uri"), error = "";
		if (ex.getRequestMethod().equals("POST")) {
			for (JsonElement e : data.getAsJsonObject("path").getAsJsonArray("users")) {
				JsonObject u = e.getAsJsonObject();
				if (str(u, "email").equalsIgnoreCase(r.p("email")) && str(u, "password").equals(r.p("password"))) {
					String code = UUID.randomUUID().toString().replace("-", "");
					pathCodes.put(code, obj("user", u, "client_id", r.p("client_id")));
					// Only the code is appended: a state parameter sent with the request is not
					// passed back, unlike OAuth 2.0, where the server must return it unchanged.
					ex.getResponseHeaders().set("Location", redirect + "?code=" + code);
					send(ex, 302, "text/plain; charset=utf-8", "");
					return;
				}
			}
			error = "<p>Wrong email or password</p>";
		}
		send(ex, 200, "text/html; charset=utf-8", "<html><body><h3>Sign in with Path</h3>" + error
				+ "<form method=\"post\" action=\"/oauth2/authenticate\">"
				+ "<input type=\"hidden\" name=\"client_id\" value=\"" + html(r.p("client_id")) + "\">"
				+ "<input type=\"hidden\" name=\"response_type\" value=\"" + html(r.p("response_type")) + "\">"
				+ "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + html(redirect) + "\">"
				+ "<input name=\"email\" placeholder=\"Email\"><input name=\"password\" type=\"password\" placeholder=\"Password\">"
				+ "<button type=\"submit\">Sign in</button></form></body></html>");
	}

	static JsonElement pathAccessToken(Req r) {
		JsonObject client = pathClient(r.p("client_id")), grant = pathCodes.get(r.p("code"));
		if (!r.p("grant_type").equals("authorization_code") || client == null || !str(client, "client_secret").equals(r.p("client_secret"))
				|| grant == null || !str(grant, "client_id").equals(r.p("client_id")))
			return obj("type", "INVALID_GRANT", "access_token", "", "user_id", "");
		pathCodes.remove(r.p("code")); // a code is used once
		String token = UUID.randomUUID().toString().replace("-", "");
		JsonObject user = grant.getAsJsonObject("user");
		pathTokens.put(token, user);
		return obj("type", "OK", "access_token", token, "user_id", str(user, "id"));
	}

	static void pathUserSelf(HttpExchange ex, Req r) throws IOException {
		String auth = String.valueOf(r.headers.getFirst("Authorization"));
		JsonObject u = auth.startsWith("Bearer ") ? pathTokens.get(auth.substring(7).trim()) : null;
		if (u == null) { send(ex, 401, "application/json; charset=utf-8", obj("type", "UNAUTHORIZED", "message", "Invalid access token").toString()); return; }
		send(ex, 200, "application/json; charset=utf-8", obj("type", "OK", "user", obj("id", str(u, "id"), "name", str(u, "name"), "email", str(u, "email"),
				"photo", obj("medium", obj("url", str(u, "photo"))))).toString());
	}

	static String termsPage() {
		JsonObject t = data.getAsJsonObject("terms");
		StringBuilder b = new StringBuilder("<html><head><title>" + html(str(t, "title")) + "</title></head><body><h2>" + html(str(t, "title")) + "</h2>");
		for (JsonElement p : t.getAsJsonArray("paragraphs")) b.append("<p>").append(html(p.getAsString())).append("</p>");
		return b.append("</body></html>").toString();
	}
}
