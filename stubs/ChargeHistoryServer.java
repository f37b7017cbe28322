/*
 * Stand-in of the platform's charge-history service, which can't be had here: a small HTTP server
 * on the JDK's com.sun.net.httpserver, listening on this machine only.
 *
 *   java stubs/ChargeHistoryServer.java PORT ORDERS_FILE
 *
 * ORDERS_FILE holds one order a line, eight fields separated by tabs:
 *   uid  account  time(seconds)  oid  operator_id  channel  money  u_money
 * GET ...?uid=U&page=P&size=N answers {"status":0,"data":{"orders":[...]}} with page P (from 1) of U's orders,
 * N a page; a page past the last answers the last page again. Without uid it answers status 1.
 * begintime and endtime are not read: the screen always asks with no bound.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChargeHistoryServer {
	private static final String[] FIELDS = { "account", "time", "oid", "operator_id", "channel", "money", "u_money" };

	private final HttpServer server;
	private final List<String[]> orders = new ArrayList<>();

	public ChargeHistoryServer(int port, Path ordersFile) throws IOException {
		for (String line : Files.readAllLines(ordersFile, StandardCharsets.UTF_8)) {
			if (!line.trim().isEmpty()) {
				orders.add(line.split("\t", -1));
			}
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		String uid = query.get("uid");
		String body;
		if (uid == null || uid.isEmpty()) {
			body = "{\"status\":1,\"msg\":\"uid is missing\"}";
		} else {
			body = "{\"status\":0,\"data\":{\"orders\":[" + page(uid, Integer.parseInt(query.get("page")), Integer.parseInt(query.get("size"))) + "]}}";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private String page(String uid, int page, int size) {
		List<String[]> mine = new ArrayList<>();
		for (String[] order : orders) {
			if (order[0].equals(uid)) {
				mine.add(order);
			}
		}
		int lastPage = Math.max(1, (mine.size() + size - 1) / size);
		int from = (Math.min(Math.max(page, 1), lastPage) - 1) * size;
		StringBuilder sb = new StringBuilder();
		for (String[] order : mine.subList(from, Math.min(from + size, mine.size()))) {
			sb.append(sb.length() == 0 ? "{" : ",{");
			for (int i = 0; i < FIELDS.length; i++) {
				sb.append(i == 0 ? "" : ",").append('"').append(FIELDS[i]).append("\":\"").append(escape(order[i + 1])).append('"');
			}
			sb.append('}');
		}
		return sb.toString();
	}

	private static String escape(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public static void main(String[] args) throws IOException {
		ChargeHistoryServer server = new ChargeHistoryServer(Integer.parseInt(args[0]), Paths.get(args[1]));
		System.out.println("charge-history stand-in on http://127.0.0.1:" + server.port() + "/order/history");
	}
}
