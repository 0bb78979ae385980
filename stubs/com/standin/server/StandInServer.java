/*
 * Stand-in for the outside web services the app calls and that can't be had here: an IP-to-city
 * lookup and a weather API (at the addresses the app's code names, LOOKUP and WEATHER) and the
 * theme preview images named by the sample remote config. One HTTP server on 127.0.0.1
 * answers by the request's host and path; the JVM's HTTP proxy settings send the app's requests
 * here. Its answers are computed from a JSON data file (stubs/standin-data.json): "addresses"
 * (address -> lookup data, null for an address that resolves to nothing), "cities" (pinyin key or
 * Chinese "name" -> current and five-day weather) and "previews" (image URL -> colour). A city it
 * does not know gets the weather API's error: HTTP status 404 with status "unknown city".
 */
package com.standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer implements HttpHandler {
	static final String LOOKUP = "ip.taobao.com/service/getIpInfo2.php";
	static final String WEATHER = "apis.baidu.com/heweather/weather/free";
	private final JSONObject mData;
	private final HttpServer mServer;

	private StandInServer(JSONObject data) throws IOException {
		mData = data;
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", this);
	}

	/** Starts a server on a free port of 127.0.0.1 answering from the given data file. */
	public static StandInServer start(File dataFile) throws IOException, JSONException {
		StandInServer server = new StandInServer(
				new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), "UTF-8")));
		server.mServer.start();
		return server;
	}

	public int port() {
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	/** Sends every plain-HTTP request of this JVM, localhost-named hosts included, to the server. */
	public static void useAsProxy(StandInServer server) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		System.setProperty("http.nonProxyHosts", "");
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		// Through a proxy the request line holds the absolute URL; otherwise the Host header names it.
		URI uri = ex.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost()
				: String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
		String where = host + uri.getPath();
		Map<String, String> query = new HashMap<String, String>();
		if (uri.getRawQuery() != null) {
			for (String pair : uri.getRawQuery().split("&")) {
				int eq = pair.indexOf('=');
				query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		try {
			if (where.equals(LOOKUP)) {
				String ip = query.get("ip");
				if (ip == null || ip.isEmpty() || ip.equals("myip")) {
					ip = ex.getRemoteAddress().getAddress().getHostAddress();
				}
				send(ex, 200, "application/json; charset=utf-8", ascii(lookup(ip).toString()));
			} else if (where.equals(WEATHER)) {
				JSONObject answer = weather(query.get("city"));
				boolean known = answer.getJSONArray("HeWeather data service 3.0").getJSONObject(0).has("now");
				send(ex, known ? 200 : 404, "application/json; charset=utf-8", ascii(answer.toString()));
			} else if (mData.getJSONObject("previews").has("http://" + where)) {
				send(ex, 200, "image/png", png(mData.getJSONObject("previews").getString("http://" + where)));
			} else {
				send(ex, 404, "text/plain", ("no stand-in for " + where).getBytes("UTF-8"));
			}
		} catch (JSONException e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
		}
	}

	/** The lookup's answer: code 0 and the address's data, or code 1 for an address it does not know. */
	JSONObject lookup(String ip) throws JSONException {
		JSONObject known = mData.getJSONObject("addresses").optJSONObject(ip);
		if (known == null) {
			return new JSONObject().put("code", 1).put("data", "invalid ip: " + ip);
		}
		JSONObject data = new JSONObject(known.toString()).put("ip", ip);
		return new JSONObject().put("code", 0).put("data", data);
	}

	/**
	 * The weather API's answer for a city given by pinyin key or Chinese name: now and five days of
	 * forecast from today, status "ok"; an unknown city gets only status "unknown city" (sent with
	 * HTTP status 404).
	 */
	JSONObject weather(String city) throws JSONException {
		JSONObject cities = mData.getJSONObject("cities");
		JSONObject c = null;
		for (Iterator<String> it = cities.keys(); it.hasNext() && city != null;) {
			String key = it.next();
			JSONObject each = cities.getJSONObject(key);
			if (key.equalsIgnoreCase(city) || city.equals(each.optString("name"))) {
				c = each;
			}
		}
		JSONObject item = new JSONObject();
		if (c == null) {
			item.put("status", "unknown city");
		} else {
			SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
			Calendar cal = Calendar.getInstance();
			JSONObject now = c.getJSONObject("now");
			item.put("now", new JSONObject().put("tmp", now.getString("tmp"))
					.put("cond", new JSONObject().put("code", now.getString("code"))));
			JSONArray days = c.getJSONArray("days");
			JSONArray forecast = new JSONArray();
			for (int i = 0; i < days.length(); i++, cal.add(Calendar.DATE, 1)) {
				JSONObject d = days.getJSONObject(i);
				forecast.put(new JSONObject().put("date", day.format(cal.getTime()))
						.put("cond", new JSONObject().put("code_d", d.getString("code_d")))
						.put("tmp", new JSONObject().put("max", d.getString("max")).put("min", d.getString("min"))));
			}
			item.put("daily_forecast", forecast).put("status", "ok");
		}
		return new JSONObject().put("HeWeather data service 3.0", new JSONArray().put(item));
	}

	/** A small portrait PNG filled with one colour ("#RRGGBB"). */
	static byte[] png(String colour) throws IOException {
		System.setProperty("java.awt.headless", "true");
		BufferedImage image = new BufferedImage(90, 160, BufferedImage.TYPE_INT_RGB);
		int[] pixels = new int[90 * 160];
		Arrays.fill(pixels, Integer.parseInt(colour.substring(1), 16));
		image.setRGB(0, 0, 90, 160, pixels, 0, 90);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** JSON text with every non-ASCII character escaped, so any reader charset decodes it. */
	static byte[] ascii(String json) {
		StringBuilder sb = new StringBuilder();
		for (char ch : json.toCharArray()) {
			sb.append(ch < 128 ? String.valueOf(ch) : String.format("\\u%04x", (int) ch));
		}
		return sb.toString().getBytes();
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
