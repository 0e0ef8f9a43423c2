package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the servers the app names and that can't be reached from here: the ad server
 * (adserver.example), the push server (push.service.example) and the HTTP demo's hosts
 * (demo.example, images.example). It listens on a free loopback port and is reached as the JVM's
 * HTTP proxy, so the app's URLs stay as written. Every request is recorded.
 */
public class StandInServer implements HttpHandler {

	/** One request as the server got it. */
	public static class Request {
		public final String method;
		public final String host;
		public final String query;
		public final Map<String, String> form;

		Request(String method, String host, String query, Map<String, String> form) {
			this.method = method;
			this.host = host;
			this.query = query;
			this.form = form;
		}
	}

	/** The ad server's configuration, answered to the config request. */
	public final Map<String, Object> adConfig = new LinkedHashMap<String, Object>();
	/** The status the ad server answers; anything but 0 carries no data. */
	public volatile int adStatus = 0;
	/** The status the push server answers. */
	public volatile int pushStatus = 0;

	private final List<Request> requests = new ArrayList<Request>();
	private final HttpServer server;

	private StandInServer() throws IOException {
		adConfig.put("first_request_interval", 0);
		adConfig.put("day_display_num", 5);
		adConfig.put("request_interval", 0);
		adConfig.put("update_config_interval", 0);
		adConfig.put("ad_key", "standin-interstitial");
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.start();
	}

	/** Starts a server and points the JVM's HTTP proxy settings at it. */
	public static StandInServer startAsProxy() throws IOException {
		StandInServer standIn = new StandInServer();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(standIn.server.getAddress().getPort()));
		return standIn;
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	/** The requests received so far for one host, oldest first. */
	public synchronized List<Request> requests(String host) {
		List<Request> result = new ArrayList<Request>();
		for (Request request : requests) {
			if (request.host.equals(host)) {
				result.add(request);
			}
		}
		return result;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = exchange.getRequestHeaders().getFirst("Host");
		host = host == null ? "" : host.replaceFirst(":\\d+$", "");
		String query = uri.getRawQuery() == null ? "" : uri.getRawQuery();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Request request = new Request(exchange.getRequestMethod(), host, query, parse(body));
		synchronized (this) {
			requests.add(request);
		}
		Map<String, String> params = parse(query);
		if (host.equals("adserver.example") && "ad/ConfigAndKey".equals(params.get("r"))) {
			String data = adStatus == 0 ? ",\"data\":" + json(adConfig) : "";
			answer(exchange, 200, "application/json", "{\"status\":" + adStatus + data + "}");
		} else if (host.equals("adserver.example")) {
			answer(exchange, 200, "application/json", "{\"status\":0}");
		} else if (host.equals("push.service.example")) {
			answer(exchange, 200, "application/json", "{\"status\":" + pushStatus + "}");
		} else if (host.equals("demo.example")) {
			StringBuilder text = new StringBuilder(request.method + " " + uri.getRawPath());
			text.append(query.isEmpty() ? "" : "?" + query);
			String language = exchange.getRequestHeaders().getFirst("Accept-Language");
			if (language != null) {
				text.append("\nAccept-Language: ").append(language);
			}
			for (Map.Entry<String, String> field : request.form.entrySet()) {
				text.append('\n').append(field.getKey()).append('=').append(field.getValue());
			}
			answer(exchange, 200, "text/plain; charset=utf-8", text.toString());
		} else if (host.equals("images.example")) {
			BufferedImage image = new BufferedImage(18, 18, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 18; x++) {
				for (int y = 0; y < 18; y++) {
					image.setRGB(x, y, 0x1e88e5);
				}
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			answer(exchange, 200, "image/png", png.toByteArray());
		} else {
			answer(exchange, 404, "text/plain", "no such host: " + host);
		}
	}

	private static void answer(HttpExchange exchange, int status, String type, String text) throws IOException {
		answer(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> parse(String encoded) {
		Map<String, String> result = new LinkedHashMap<String, String>();
		for (String pair : encoded.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			result.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return result;
	}

	private static String json(Map<String, Object> map) {
		StringBuilder out = new StringBuilder("{");
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			if (out.length() > 1) {
				out.append(',');
			}
			Object value = entry.getValue();
			out.append('"').append(entry.getKey()).append("\":");
			out.append(value instanceof String ? "\"" + value + "\"" : String.valueOf(value));
		}
		return out.append('}').toString();
	}
}
