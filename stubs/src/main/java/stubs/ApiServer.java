/*
 * The stand-in for the app's servers (app-api.example and portal-api.example).
 *
 * The app reaches it as an HTTP proxy (http.proxyHost / http.proxyPort), so each request line
 * carries the absolute URL the app asked for; requests are routed by its path. The answers are
 * built from the request and the data files in stubs/data (on the class path under stubs/).
 * Every API answer is HTTP 200 with a UTF-8 JSON body whose values are all strings; errors are
 * reported in control.error.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ApiServer {
	private final HttpServer server;
	private final Map<String, List<Map<String, String>>> received = new ConcurrentHashMap<>();

	private ApiServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts the server on the loopback interface; port 0 picks a free port. */
	public static ApiServer start(int port) {
		try {
			return new ApiServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The parameters (query and form body, decoded) of each request made to this path, oldest first. */
	public final List<Map<String, String>> received(String path) {
		return new ArrayList<>(received.getOrDefault(path, List.of()));
	}

	public static void main(String[] args) {
		ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("stub API server listening on port " + s.port());
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String path = uri.getPath();
			String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
			Map<String, String> params = new LinkedHashMap<>();
			decodeForm(uri.getRawQuery(), params);
			decodeForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
			received.computeIfAbsent(path, k -> new CopyOnWriteArrayList<>()).add(params);

			if (path.endsWith(".png")) {
				image(ex, path.substring(path.lastIndexOf('/') + 1));
				return;
			}
			String answer;
			if (path.startsWith("/android/api/recovery/")) {
				// recovery//<id> (deep link) or recovery/?...&download_key=<key> (download screen)
				String id = path.substring("/android/api/recovery/".length()).replace("/", "");
				answer = Readings.recovery(id.isEmpty() ? params.getOrDefault("download_key", "") : id);
			} else {
				switch (path) {
				case "/android/api/info.html": answer = info(); break;
				case "/android/api/menu.html": answer = Catalogue.menuJson(); break;
				case "/android/api/result.html": answer = Readings.result(params); break;
				case "/android/api/tracking.html":
				case "/android/api/pushRegist.html":
				case "/android/api/idfaRegist.html": answer = envelope(List.of(control())); break;
				case "/adv/getAD.html": answer = ad(params, "http://" + host); break;
				case "/api/leaflets.html": answer = portal("leaflets.json", "http://" + host); break;
				case "/api/portal.html": answer = portal("portal.json", "http://" + host); break;
				default: send(ex, 404, "text/plain", new byte[0]); return;
				}
			}
			send(ex, 200, "application/json; charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) ex.getResponseBody().write(body);
		ex.close();
	}

	private static void decodeForm(String form, Map<String, String> into) {
		if (form == null || form.isEmpty()) return;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static void image(HttpExchange ex, String name) throws IOException {
		try (InputStream in = ApiServer.class.getResourceAsStream("images/" + name)) {
			if (in == null) send(ex, 404, "text/plain", new byte[0]);
			else send(ex, 200, "image/png", in.readAllBytes());
		}
	}

	// ---- answers ----

	/** The control element of an answer that went well; callers add to it. */
	static Map<String, Object> control() {
		Map<String, Object> control = new LinkedHashMap<>();
		control.put("name", "control");
		control.put("error", "0");
		control.put("msg", "");
		return control;
	}

	static String envelope(List<?> elements) {
		Map<String, Object> doc = new LinkedHashMap<>();
		doc.put("jsondata", elements);
		return Json.write(doc);
	}

	/** info: control (campaigns as in the catalogue), app_info (the catalogue's date, the clock) and the sections of info.json. */
	@SuppressWarnings("unchecked")
	private static String info() {
		Map<String, Object> control = control();
		control.put("campaign_1", Catalogue.get("campaign_1"));
		control.put("campaign_2", Catalogue.get("campaign_2"));
		Map<String, Object> appInfo = new LinkedHashMap<>();
		appInfo.put("name", "app_info");
		appInfo.put("menu_last_update", Catalogue.date());
		appInfo.put("current_time", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
		List<Map<String, Object>> elements = new ArrayList<>(List.of(control, appInfo));
		Map<String, Object> data = (Map<String, Object>) load("info.json");
		for (Map.Entry<String, Object> section : data.entrySet()) {
			Map<String, Object> element = new LinkedHashMap<>();
			element.put("name", section.getKey());
			element.putAll((Map<String, Object>) section.getValue());
			elements.add(element);
		}
		return envelope(elements);
	}

	/**
	 * getAD: the new-app banner for request_app_id, otherwise the banner of the position tag, as a
	 * bare object; {} when there is none.
	 */
	@SuppressWarnings("unchecked")
	private static String ad(Map<String, String> params, String base) {
		Map<String, Object> data = (Map<String, Object>) load("ads.json");
		String appId = params.getOrDefault("request_app_id", "");
		String tag = params.getOrDefault("tag", "");
		Map<String, Object> ad = appId.isEmpty()
				? (Map<String, Object>) ((Map<String, Object>) data.get("tags")).get(tag)
				: (Map<String, Object>) ((Map<String, Object>) data.get("new_apps")).get(appId);
		Map<String, Object> answer = new LinkedHashMap<>();
		if (ad != null) {
			String adAppId = appId.isEmpty() ? (String) ad.get("ad_app_id") : appId;
			answer.put("image_url", base + "/adv/images/" + ad.get("image"));
			answer.put("link_url", base + "/api/storeRedirect.html?ua_kind=android&from_appid=" + params.getOrDefault("app_id", "")
					+ "&to_appid=" + adAppId + "&tag=" + tag + "&ver=1");
			answer.put("ad_app_id", adAppId);
			if (ad.containsKey("text")) answer.put("text", ad.get("text"));
		}
		return Json.write(answer);
	}

	/** leaflets / portal: control, then one element per section of the data file, its items as JSON array text. */
	@SuppressWarnings("unchecked")
	private static String portal(String file, String base) {
		List<Map<String, Object>> elements = new ArrayList<>();
		elements.add(control());
		for (Object o : (List<Object>) load(file)) {
			Map<String, Object> section = (Map<String, Object>) o;
			List<Object> items = new ArrayList<>();
			for (Object i : (List<Object>) section.get("items")) {
				Map<String, Object> item = new LinkedHashMap<>((Map<String, Object>) i);
				item.put("PICTURE", base + "/images/" + item.get("PICTURE"));
				items.add(item);
			}
			Map<String, Object> element = new LinkedHashMap<>();
			element.put("name", section.get("name"));
			element.put("body", Json.write(items));
			elements.add(element);
		}
		return envelope(elements);
	}

	private static Object load(String file) {
		try (InputStream in = ApiServer.class.getResourceAsStream(file)) {
			return Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
