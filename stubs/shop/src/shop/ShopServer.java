/*
 * Stand-in for the shop's web server, which can't be had here: http on port 80 and https on 443
 * (key stubs/shop/shop.jks) for www.shop.example, www.mall.example and shop.example alike. It keeps
 * the PHPSESSID session cookie, reads form and multipart posts, hands the API calls
 * (/api/phone/...php) to Shop and answers them in the envelope {"status","text","data"}; it also
 * serves the images the data names, uploaded comment photos and the plain pages the app opens in a
 * WebView. Run with /work/main as the working directory: java -cp <classes>:<gson> shop.ShopServer
 */
package shop;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ShopServer implements HttpHandler {
	static class Upload {
		final String name;
		final byte[] data;
		Upload(String name, byte[] data) { this.name = name; this.data = data; }
	}

	// one request: its query and form fields, uploaded files and session
	static class Req {
		final Map<String, String> p = new LinkedHashMap<>();
		final Map<String, Upload> files = new HashMap<>();
		Shop.Session s;

		String p(String k) { return p.getOrDefault(k, ""); }

		int i(String k) { return Shop.toInt(p(k)); }

		// the values of the PHP array fields name[0], name[1], ...
		List<String> list(String name) {
			List<String> v = new ArrayList<>();
			for (Map.Entry<String, String> e : p.entrySet())
				if (e.getKey().startsWith(name + "[")) v.add(e.getValue());
			return v;
		}
	}

	private static boolean started;
	private final Shop shop;

	ShopServer(Shop shop) { this.shop = shop; }

	public static synchronized void main(String[] args) throws Exception {
		if (started) return;
		System.setProperty("java.awt.headless", "true");
		ShopServer handler = new ShopServer(new Shop("stubs/shop/seed.json", "src/main/assets/region.txt"));
		char[] pass = "changeit".toCharArray();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(KeyStore.getInstance(new File("stubs/shop/shop.jks"), pass), pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer s : List.of(HttpServer.create(new InetSocketAddress(80), 0), https)) {
			s.createContext("/", handler);
			s.setExecutor(Executors.newCachedThreadPool());
			s.start();
		}
		started = true;
		System.out.println("shop stand-in: http :80, https :443");
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Req r = new Req();
			form(ex.getRequestURI().getRawQuery(), r);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
			if (type != null && type.startsWith("multipart/form-data") && b.find())
				multipart(body, b.group(1), r);
			else
				form(new String(body, UTF_8), r);
			String page = shop.page(path, r);
			if (page != null) {
				send(ex, 200, "text/html; charset=utf-8", page.getBytes(UTF_8));
			} else if (path.startsWith("/images/")) {
				byte[] img = shop.image(path.substring(1));
				String ext = path.replaceAll(".*\\.", "");
				send(ex, img == null ? 404 : 200, "image/" + (ext.equals("jpg") ? "jpeg" : ext), img == null ? new byte[0] : img);
			} else if (path.equals("/alipay_notify.php")) {
				send(ex, 200, "text/plain", shop.notifyPaid(r).getBytes(UTF_8));
			} else if (path.equals("/admin/order.php")) {
				send(ex, 200, "text/plain", shop.ship(r).getBytes(UTF_8));
			} else if (path.startsWith("/api/phone/")) {
				String sid = null;
				for (String c : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
					for (String kv : c.split(";"))
						if (kv.trim().startsWith("PHPSESSID=")) sid = kv.trim().substring(10);
				r.s = shop.session(sid);
				if (r.s == null) {
					sid = shop.newSession();
					r.s = shop.session(sid);
					ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + sid + "; path=/");
				}
				Map<String, Object> reply = shop.api(path.substring(11), r);
				if (reply == null) send(ex, 404, "text/html; charset=utf-8", Shop.html("404 Not Found", "").getBytes(UTF_8));
				else send(ex, 200, "application/json; charset=utf-8", json(reply));
			} else {
				send(ex, 404, "text/html; charset=utf-8", Shop.html("404 Not Found", "").getBytes(UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", new byte[0]);
		} finally {
			ex.close();
		}
	}

	// JSON with every non-ASCII character written as a \\u escape, as PHP's json_encode writes it
	static byte[] json(Object o) {
		StringBuilder sb = new StringBuilder();
		for (char c : new Gson().toJson(o).toCharArray())
			sb.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		return sb.toString().getBytes(UTF_8);
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static void form(String s, Req r) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int eq = kv.indexOf('=');
			String k = eq < 0 ? kv : kv.substring(0, eq), v = eq < 0 ? "" : kv.substring(eq + 1);
			r.p.put(URLDecoder.decode(k, UTF_8), URLDecoder.decode(v, UTF_8));
		}
	}

	// multipart/form-data: text parts become fields (UTF-8), parts with a filename become uploads
	static void multipart(byte[] body, String boundary, Req r) {
		String s = new String(body, ISO_8859_1), delim = "--" + boundary;
		int pos = s.indexOf(delim);
		while (pos >= 0 && !s.startsWith("--", pos + delim.length())) {
			int start = s.indexOf("\r\n", pos) + 2, head = s.indexOf("\r\n\r\n", start), end = s.indexOf("\r\n" + delim, head);
			if (head < 0 || end < 0) break;
			String headers = s.substring(start, head);
			Matcher name = Pattern.compile("(?<!file)name=\"([^\"]*)\"").matcher(headers), file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			byte[] content = Arrays.copyOfRange(body, head + 4, end);
			if (name.find()) {
				if (file.find()) r.files.put(name.group(1), new Upload(file.group(1), content));
				else r.p.put(name.group(1), new String(content, UTF_8));
			}
			pos = end + 2;
		}
	}
}
