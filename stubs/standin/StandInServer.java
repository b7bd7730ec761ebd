/*
 * Stand-in for the app's back end, which can't be had here: the ASP.NET services
 * CommonServ.asmx, PersonServ.asmx, TripServ.asmx and TravelServ.asmx, the reverse geocoder
 * (maps.google.com) and the update site. Written only from what the app sends and parses.
 * It answers POST /<Service>.asmx/<Method> with indented XML made from what was posted before,
 * keeps everything in memory, and serves the files it was sent.
 * Run on its own: java -cp target/test-classes standin.StandInServer [port]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

public class StandInServer {
	/** A back-end method: takes the posted form, returns the XML body. */
	public interface Method {
		String call(Form form) throws Exception;
	}

	public final Store store = new Store(this);
	private final Map<String, Method> methods = new HashMap<>();
	private final HttpServer http;
	/** The versionCode that the update site announces (version.txt). */
	public int latestVersion = 1;

	public StandInServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext("/", this::handle);
		new Accounts(this);
		new Trips(this);
		new TripPeople(this);
		new Travels(this);
		new Friends(this);
		new Profiles(this);
		new More(this);
	}

	public static StandInServer start(int port) throws IOException {
		StandInServer s = new StandInServer(port);
		s.http.start();
		return s;
	}

	public static void main(String[] args) throws IOException {
		StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("stand-in back end at " + s.url());
	}

	public void stop() {
		http.stop(0);
	}

	/** Base address, as PreferencesUtil.WEBSERVERURL takes it: http://127.0.0.1:port/ */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	/** Registers a method under its service, e.g. on("CommonServ", "Login", f -> ...). */
	public void on(String service, String name, Method m) {
		methods.put(service + ".asmx/" + name, m);
	}

	/** A method for signed-in callers (LoginID + PWD): the user it is called as. */
	public interface SignedIn {
		String call(Form form, Store.User user) throws Exception;
	}

	/** Registers a method for signed-in callers; others get <root><Result> with the account's code (Store.check). */
	public void onSignedIn(String service, String name, String root, SignedIn m) {
		on(service, name, f -> {
			Store.User u = store.auth(f);
			return u == null ? result(root, store.check(f)) : m.call(f, u);
		});
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(1);
		byte[] body = readAll(ex.getRequestBody());
		int status = 200;
		String type = "text/xml; charset=utf-8";
		byte[] out;
		try {
			Method m = methods.get(path);
			if (m != null) {
				out = m.call(new Form(new String(body, StandardCharsets.UTF_8))).getBytes(StandardCharsets.UTF_8);
			} else if (path.equals("geocode/json")) {
				type = "application/json; charset=utf-8";
				out = Geocoder.answer(ex.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
			} else if (path.equals("apk/version.txt")) {
				type = "text/plain";
				out = String.valueOf(latestVersion).getBytes(StandardCharsets.US_ASCII);
			} else if (store.file(path) != null) {
				type = path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/jpeg";
				out = store.file(path);
			} else {
				status = 404;
				out = new byte[0];
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			b.write(buf, 0, n);
		}
		return b.toByteArray();
	}

	/** The posted form fields; names match case-insensitively, as ASP.NET's Request.Form does. */
	public static class Form {
		private final Map<String, String> fields = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

		Form(String body) {
			for (String pair : body.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}

		/** The field's value, or "" when it wasn't sent. */
		public String get(String name) {
			String v = fields.get(name);
			return v == null ? "" : v;
		}

		/** The field as a number, or the default when it is missing or not a number. */
		public long num(String name, long dflt) {
			try {
				return Long.parseLong(get(name).trim());
			} catch (NumberFormatException e) {
				return dflt;
			}
		}
	}

	/** Indented XML, one element a line: the app's parsers skip one event after a container's start tag. */
	public static class Xml {
		private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		private final java.util.ArrayDeque<String> stack = new java.util.ArrayDeque<>();
		private int depth;

		public Xml(String root) {
			sb.append('<').append(root).append(" xmlns=\"http://tempuri.org/\">\n");
			depth = 1;
			stack.push(root);
		}

		public Xml open(String tag) {
			indent().append('<').append(tag).append(">\n");
			stack.push(tag);
			depth++;
			return this;
		}

		public Xml close() {
			depth--;
			indent().append("</").append(stack.pop()).append(">\n");
			return this;
		}

		/** A leaf element; null or "" gives an empty element. */
		public Xml el(String tag, Object value) {
			String v = value == null ? "" : escape(String.valueOf(value));
			indent().append('<').append(tag).append('>').append(v).append("</").append(tag).append(">\n");
			return this;
		}

		private StringBuilder indent() {
			for (int i = 0; i < depth; i++) {
				sb.append("  ");
			}
			return sb;
		}

		static String escape(String s) {
			return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		}

		@Override
		public String toString() {
			while (!stack.isEmpty()) {
				close();
			}
			return sb.toString();
		}
	}

	/** The usual one-value answer: <root><Result>n</Result></root>. */
	public static String result(String root, long code) {
		return new Xml(root).el("Result", code).toString();
	}
}
