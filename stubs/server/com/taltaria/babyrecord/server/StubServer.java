// The backend replacement: a small HTTP server on 127.0.0.1 that does the backend's work with state in memory.
package com.taltaria.babyrecord.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {
	public interface Handler {
		JSONObject handle(Map<String, String> p) throws Exception;
	}

	public final Store store = new Store();
	private final Map<String, Handler> handlers = new HashMap<>();
	private final HttpServer http;
	/** What the server wrote to its log (mails and SMS codes among it). */
	public final List<String> logged = new CopyOnWriteArrayList<>();

	private StubServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::serve);
		UserApi.register(this);
		BabyApi.register(this);
		BasicApi.register(this);
		RecordApi.register(this);
		ForumApi.register(this);
		PkApi.register(this);
		LearnApi.register(this);
	}

	public static StubServer start() throws IOException {
		StubServer s = new StubServer();
		s.http.start();
		return s;
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	public void on(String path, Handler h) {
		handlers.put(path, h);
	}

	public void log(String s) {
		logged.add(s);
		System.out.println("[server] " + s);
	}

	public String savePicture(String base64) {
		if (base64 == null || base64.isEmpty()) return "";
		store.pics.add(Base64.getMimeDecoder().decode(base64));
		return baseUrl() + "img/" + store.pics.size() + ".jpg";
	}

	public static JSONObject ok(Object... kv) throws JSONException {
		JSONObject o = new JSONObject().put("status", 1);
		for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	public static JSONObject fail(String error, Object... kv) throws JSONException {
		return ok(kv).put("status", 0).put("error", error);
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath().substring(1);
		Map<String, String> p = new LinkedHashMap<>();
		String q = ex.getRequestURI().getRawQuery();
		parse(q == null ? null : new String(q.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), p);
		parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
		log(path + " " + p.keySet());
		byte[] out = {};
		String type = "application/json; charset=utf-8";
		Handler h = handlers.get(path);
		int img = path.matches("img/\\d{1,9}\\.jpg") ? Integer.parseInt(path.replaceAll("\\D", "")) : 0, code = 200;
		try {
			if (img > 0 && img <= store.pics.size()) {
				out = store.pics.get(img - 1);
				type = "image/jpeg";
			} else if (store.files.containsKey(path)) {
				out = store.files.get(path);
				type = "application/vnd.android.package-archive";
			} else if (h != null) out = h.handle(p).toString().getBytes(StandardCharsets.UTF_8);
			else code = 404;
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static void parse(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) p.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}
}
