/*
 * Stand-in for the Welrenex ad server, an ad service that can't be had here and is not rebuilt.
 * A small HTTP server on the port of welrenex.properties' serverurl that answers the SDK's API
 * (form POSTs with configId and deviceId, one JSON object back) and serves tiny pages for the
 * terms, banner, wall and ad URLs. Per device it keeps whether the terms were accepted or declined,
 * and answers from that; it rotates two ads; it records and prints every call.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class AdServer {
	private static final String[][] ADS = {
		{"1", "Acme Games", "Puzzle Week", "adv-11", "camp-21"},
		{"2", "Globex Travel", "City Breaks", "adv-12", "camp-22"}};
	private static final long HOUR = 3600000L;

	private final HttpServer server;
	private final String base;
	private final List<Map<String, String>> calls = new CopyOnWriteArrayList<Map<String, String>>();
	private final Map<String, String> terms = new ConcurrentHashMap<String, String>();
	private final AtomicInteger nextAd = new AtomicInteger();

	private AdServer(String base) throws IOException {
		this.base = base;
		server = HttpServer.create(new InetSocketAddress("localhost", URI.create(base).getPort()), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts on the port of serverurl in welrenex.properties. */
	public static AdServer start() throws IOException {
		Properties properties = new Properties();
		try (InputStream in = AdServer.class.getClassLoader().getResourceAsStream("welrenex.properties")) {
			properties.load(in);
		}
		return new AdServer(properties.getProperty("serverurl"));
	}

	public void stop() {
		server.stop(0);
	}

	/** Waits up to ten seconds for a call to path whose fields include every expected one. */
	public Map<String, String> await(String path, Map<String, String> expected) throws InterruptedException {
		for (int tries = 0; tries < 200; tries++) {
			for (Map<String, String> call : calls(path))
				if (call.entrySet().containsAll(expected.entrySet()))
					return call;
			Thread.sleep(50);
		}
		throw new AssertionError("no call to " + path + " with " + expected + "; calls: " + calls);
	}

	/** The fields of every call to path so far, oldest first. */
	public List<Map<String, String>> calls(String path) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> call : calls)
			if (path.equals(call.get("path")))
				found.add(call);
		return found;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		boolean post = "POST".equals(exchange.getRequestMethod());
		Map<String, String> fields = parse(post ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
				: exchange.getRequestURI().getRawQuery());
		System.out.println("adserver: " + exchange.getRequestMethod() + " " + path + " " + fields);
		Map<String, String> call = new LinkedHashMap<String, String>(fields);
		call.put("path", path);
		calls.add(call);
		if (!post) {
			String page = page(path, fields);
			reply(exchange, page == null ? 404 : 200, "text/html", page == null ? "" : page);
			return;
		}
		String device = fields.get("deviceId");
		if (device == null || fields.get("configId") == null) {
			reply(exchange, 400, "application/json", json("error", "configId and deviceId are required"));
			return;
		}
		boolean declined = "declined".equals(terms.get(device));
		String answer;
		switch (path) {
		case "/eligibility":
			String state = terms.get(device);
			answer = state == null ? json("eligibility", 1, "termsVersion", "2.1", "message", "Please review and accept the terms.")
					: json("eligibility", state.equals("accepted") ? 2 : 0, "termsVersion", "2.1", "message", "Terms " + state + ".");
			break;
		case "/terms/accept":
			terms.put(device, "accepted");
			answer = json("status", 1);
			break;
		case "/terms/decline":
			terms.put(device, "declined");
			answer = json("status", 1);
			break;
		case "/register":
		case "/event":
			answer = json("status", 1);
			break;
		case "/appwall/prefetch":
			answer = declined ? json("status", 0)
					: json("status", 1, "url", base + "/wall?deviceId=" + device, "expires", System.currentTimeMillis() + HOUR);
			break;
		case "/exitad":
			String[] ad = ADS[nextAd.getAndIncrement() % ADS.length];
			answer = declined ? json("error", "No ad for this device.")
					: json("url", base + "/ad?id=" + ad[0], "onAcceptUrl", base + "/ad/accepted?id=" + ad[0],
							"adId", Integer.parseInt(ad[0]), "campaignTypeId", 4, "advertiserName", ad[1], "campaignName", ad[2],
							"advertiserId", ad[3], "campaignId", ad[4], "expires", System.currentTimeMillis() + HOUR);
			break;
		default:
			reply(exchange, 404, "application/json", json("error", "unknown call " + path));
			return;
		}
		reply(exchange, 200, "application/json", answer);
	}

	private static String page(String path, Map<String, String> query) {
		switch (path) {
		case "/terms":
			return html("Terms v" + query.get("version"), "<p>Terms and conditions.</p>"
					+ "<button onclick=\"Android.acceptTermsAndConditions()\">Accept</button>"
					+ "<button onclick=\"Android.declineTermsAndConditions()\">Decline</button>");
		case "/banner":
			return html("Banner", "<a href=\"https://example.com/offer\">Today's offer</a>");
		case "/wall":
			return html("App Wall", "<p>Apps you may like.</p>");
		case "/ad":
			return html("Ad " + query.get("id"), "<button onclick=\"Android.onAccept()\">Get it</button>"
					+ "<button onclick=\"Android.onDecline()\">No thanks</button>");
		case "/ad/accepted":
			return html("Thank you", "<p>Offer " + query.get("id") + " accepted.</p>");
		default:
			return null;
		}
	}

	private static String html(String title, String body) {
		return "<html><head><title>" + title + "</title></head><body>" + body + "</body></html>";
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		if (form != null && !form.isEmpty())
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return fields;
	}

	/** One JSON object from keys and values: strings are quoted, numbers are not. */
	private static String json(Object... keysAndValues) {
		StringBuilder out = new StringBuilder("{");
		for (int i = 0; i < keysAndValues.length; i += 2) {
			Object value = keysAndValues[i + 1];
			out.append(i == 0 ? "" : ",").append(quote(keysAndValues[i])).append(':')
					.append(value instanceof Number ? value : quote(value));
		}
		return out.append('}').toString();
	}

	private static String quote(Object text) {
		return "\"" + String.valueOf(text).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static void reply(HttpExchange exchange, int code, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
