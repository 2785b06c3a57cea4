// Stand-in for the program's web service spmakerphp.php, which can't be had: a small HTTP server on
// 127.0.0.1 that the program reaches as its HTTP proxy, so the program's own host name stays as it is.
// Arguments: the port, then the current version that getversions answers (default 0.01).
// Users and their counts are kept in memory; every request and its answer is printed.
package spmakerphp;

import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Service {
	/** user id -> {uploads, app starts, sprite exports} */
	public static final Map<String, int[]> users = new HashMap<>();

	public static void main(String[] args) throws Exception {
		String version = args.length > 1 ? args[1] : "0.01";
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			Map<String, String> q = new HashMap<>();
			String query = exchange.getRequestURI().getRawQuery();
			for (String pair : query == null ? new String[0] : query.split("&")) {
				String[] kv = pair.split("=", 2);
				q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
			String answer = answer(q, version);
			System.out.println(exchange.getRequestURI() + " -> " + answer);
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.out.println("spmakerphp stand-in on 127.0.0.1:" + args[0] + ", version " + version);
	}

	private static synchronized String answer(Map<String, String> q, String version) {
		String action = q.getOrDefault("action", "");
		String user = q.getOrDefault("userid", "");
		if (action.equals("getversions") && q.getOrDefault("table", "").equals("settings")) {
			return "{\"success\":true,\"version\":\"" + version + "\"}";
		}
		int column = action.equals("uploaduser") ? 0 : action.equals("userappstarupdate") ? 1 : action.equals("userspritecreateupdate") ? 2 : -1;
		if (column < 0 || user.isEmpty() || !q.getOrDefault("table", "").equals("users")) {
			return "{\"success\":false}";
		}
		users.computeIfAbsent(user, u -> new int[3])[column]++;
		return "{\"success\":true}";
	}
}
