/*
 * A small working replacement for the app's own backend, which can't be had here.
 * It listens on 127.0.0.1 at the port it is given, takes the form POSTs the app sends
 * to utils.Data.BASE_URL + a path, keeps all its data in memory and answers with the
 * JSON the app parses. Plain JDK only. Start it alone with:
 *   javac -d target/server $(find stubs/server -name '*.java') && java -cp target/server backend.Backend 18080
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class Backend {

	/** One path's work: takes the form parameters, returns the reply body. */
	public interface Route {
		String handle(Map<String, String> p) throws Exception;
	}

	final Map<String, Route> routes = new HashMap<String, Route>();
	final Store store = new Store();
	private HttpServer server;

	public Backend() {
		Accounts.register(this);
		Homes.register(this);
		Chats.register(this);
		Boards.register(this);
	}

	void route(String path, Route r) {
		routes.put(path, r);
	}

	public static Backend start(int port) throws Exception {
		Backend b = new Backend();
		b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		b.server.createContext("/", b.new Handler());
		b.server.start();
		return b;
	}

	public void stop() {
		server.stop(0);
	}

	public Store store() {
		return store;
	}

	class Handler implements HttpHandler {
		public void handle(HttpExchange ex) {
			try {
				String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
				Map<String, String> p = form(read(ex.getRequestBody()));
				String q = ex.getRequestURI().getRawQuery();
				if (q != null)
					p.putAll(form(q));
				Route r = routes.get(path);
				if (r == null && !path.endsWith("/"))
					r = routes.get(path + "/");
				int code = 200;
				String body;
				if (r == null) {
					code = 404;
					body = Json.obj("type", 0, "message", "Unknown path " + path);
				} else {
					synchronized (store) {
						body = r.handle(p);
					}
				}
				byte[] out = body.getBytes("UTF-8");
				ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				ex.sendResponseHeaders(code, out.length);
				OutputStream os = ex.getResponseBody();
				os.write(out);
				os.close();
			} catch (Exception e) {
				e.printStackTrace();
				try {
					ex.sendResponseHeaders(500, -1);
				} catch (Exception ignored) {
				}
			} finally {
				ex.close();
			}
		}
	}

	static String read(InputStream in) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0)
			b.write(buf, 0, n);
		return b.toString("UTF-8");
	}

	static Map<String, String> form(String s) throws Exception {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (String kv : s.split("&")) {
			if (kv.isEmpty())
				continue;
			int i = kv.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
			String v = i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8");
			m.put(k, v);
		}
		return m;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		start(port);
		System.out.println("backend listening on http://127.0.0.1:" + port + "/");
	}
}
