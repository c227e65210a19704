// Stand-in for the app's servers (configuration, data files and images, push registry,
// crash reports), which can't be had here. Plain JDK; run as a single-file program:
// java stubs/server/com/evratec/tumeteo/stubs/StubServer.java [dataDir=stubs/data] [port=80]
package com.evratec.tumeteo.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

	private final File dataDir;
	private final HttpServer http;
	private final ExecutorService pool;
	private final Set<String> devices = ConcurrentHashMap.newKeySet();
	private final Map<String, String> silences = new ConcurrentHashMap<>();

	private StubServer(File dataDir, int port) throws IOException {
		this.dataDir = dataDir;
		http = HttpServer.create(new InetSocketAddress(port), 0);
		pool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
	}

	/** Serves dataDir on the given port, on all addresses, for any host name. */
	public static StubServer start(File dataDir, int port) throws IOException {
		StubServer s = new StubServer(dataDir, port);
		s.http.start();
		return s;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** The silence window "from-to" last sent for this hash, or null. */
	public String silenceOf(String hash) {
		return silences.get(hash);
	}

	public boolean isRegistered(String hash) {
		return devices.contains(hash);
	}

	/** hex SHA-1 of disp + ":" + ciudad */
	static String hash(String disp, String ciudad) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-1").digest((disp + ":" + ciudad).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d)
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String method = ex.getRequestMethod();
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.contains("..")) {
				send(ex, 403, null, null);
			} else if (method.equals("GET")) {
				File f = new File(dataDir, path);
				if (!f.isFile()) {
					send(ex, 404, null, null);
				} else {
					String name = f.getName();
					String type = name.endsWith(".png") ? "image/png"
							: name.endsWith(".json") || !name.contains(".") ? "application/json"
							: "application/octet-stream";
					send(ex, 200, type, Files.readAllBytes(f.toPath()));
				}
			} else if (method.equals("POST") && path.equals("/notificador.php")) {
				Map<String, String> p = new HashMap<>();
				parse(new String(body, StandardCharsets.UTF_8), p);
				parse(ex.getRequestURI().getRawQuery(), p);
				send(ex, 200, "application/json", notificador(p).getBytes(StandardCharsets.UTF_8));
			} else if (method.equals("POST") && path.equals("/andCrashReporterMAD.php")) {
				synchronized (this) {
					try (OutputStream out = new FileOutputStream(new File(dataDir, "crash_reports.txt"), true)) {
						out.write(body);
						out.write('\n');
					}
				}
				send(ex, 200, null, null);
			} else {
				send(ex, 404, null, null);
			}
		} finally {
			ex.close();
		}
	}

	private String notificador(Map<String, String> p) {
		String disp = p.get("disp"), ciudad = p.get("ciudad"), hash = p.get("hash");
		if (disp != null && ciudad != null) {
			hash = hash(disp, ciudad);
			devices.add(hash);
			return "{\"hash\":\"" + hash + "\"}";
		}
		if (hash != null && p.get("from") != null && p.get("to") != null && devices.contains(hash)) {
			silences.put(hash, p.get("from") + "-" + p.get("to"));
			return "{\"status\":\"OK\"}";
		}
		return "{\"status\":\"KO\"}";
	}

	private static void parse(String s, Map<String, String> p) {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		if (type != null)
			ex.getResponseHeaders().set("Content-Type", type);
		if (body == null || body.length == 0) {
			ex.sendResponseHeaders(code, -1);
		} else {
			ex.sendResponseHeaders(code, body.length);
			ex.getResponseBody().write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		File dir = new File(args.length > 0 ? args[0] : "stubs/data");
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
		start(dir, port);
		System.out.println("StubServer serving " + dir.getAbsolutePath() + " on port " + port);
	}
}
