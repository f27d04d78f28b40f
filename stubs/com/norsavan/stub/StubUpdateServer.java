// Stand-in for the app's update server (http://UPDATE_HOST:8080/CheckVersion), written from the client's code: it compares the version asked about with the newest version it was given and serves that version's package.
package com.norsavan.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers what ZzyDoHandle.versionUpdate reads: GET /CheckVersion?platform=1&version=V gives "0"
 * when V is the newest version or later, "-1" when platform or version is missing or malformed,
 * else "NEWEST,URL" where URL is this server's /WSClient.apk (the package UpdateBtnConfirmListener
 * downloads). Versions compare as dot-separated numbers.
 */
public class StubUpdateServer {

	/** The port the client asks (ZzyDoHandle.versionUpdate). */
	public static final int PORT = 8080;
	public static final String PACKAGE_PATH = "/WSClient.apk";

	private final String bindAddress;
	private final int port;
	private HttpServer server;
	private volatile String newestVersion;
	private volatile byte[] packageBytes;
	private final List<String> checks = Collections.synchronizedList(new ArrayList<String>());
	private volatile boolean verbose;

	public StubUpdateServer(String newestVersion, byte[] packageBytes) {
		this(newestVersion, packageBytes, "127.0.0.1", PORT);
	}

	public StubUpdateServer(String newestVersion, byte[] packageBytes, String bindAddress, int port) {
		this.newestVersion = newestVersion;
		this.packageBytes = packageBytes;
		this.bindAddress = bindAddress;
		this.port = port;
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(bindAddress, port), 0);
		server.createContext("/CheckVersion", this::checkVersion);
		server.createContext(PACKAGE_PATH, this::servePackage);
		server.start();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
		}
	}

	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	/** A new release: the version to offer and its package. */
	public void release(String version, byte[] bytes) {
		this.newestVersion = version;
		this.packageBytes = bytes;
	}

	public String packageUrl() {
		return "http://" + bindAddress + ":" + port + PACKAGE_PATH;
	}

	/** The query strings of the version checks asked so far. */
	public List<String> checks() {
		synchronized (checks) {
			return new ArrayList<String>(checks);
		}
	}

	private void checkVersion(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		checks.add(query == null ? "" : query);
		Map<String, String> params = parse(query);
		String version = params.get("version");
		String answer;
		if (params.get("platform") == null || version == null || !version.matches("\\d+(\\.\\d+)*")) {
			answer = "-1";
		} else if (compare(version, newestVersion) < 0) {
			answer = newestVersion + "," + packageUrl();
		} else {
			answer = "0";
		}
		if (verbose) {
			System.out.println("CheckVersion " + query + " -> " + answer);
		}
		reply(ex, "text/plain", answer.getBytes(StandardCharsets.UTF_8));
	}

	private void servePackage(HttpExchange ex) throws IOException {
		if (verbose) {
			System.out.println("package " + packageBytes.length + " bytes");
		}
		reply(ex, "application/vnd.android.package-archive", packageBytes);
	}

	private static void reply(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> params = new HashMap<String, String>();
		if (query == null) {
			return params;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	/** Dot-separated numbers, part by part; a missing part counts as 0. */
	static int compare(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = i < x.length ? Long.parseLong(x[i]) : 0;
			long q = i < y.length ? Long.parseLong(y[i]) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: StubUpdateServer newestVersion [packageFile [bindAddress [port]]]");
			System.exit(2);
		}
		byte[] bytes = args.length > 1 ? Files.readAllBytes(Paths.get(args[1]))
				: ("stand-in package of version " + args[0] + "\n").getBytes(StandardCharsets.UTF_8);
		String bind = args.length > 2 ? args[2] : "127.0.0.1";
		int port = args.length > 3 ? Integer.parseInt(args[3]) : PORT;
		StubUpdateServer server = new StubUpdateServer(args[0], bytes, bind, port);
		server.setVerbose(true);
		server.start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
		System.out.println("StubUpdateServer: http://" + bind + ":" + port + "/CheckVersion, newest " + args[0] + ", package "
				+ server.packageUrl() + " (" + bytes.length + " bytes)");
		Thread.currentThread().join();
	}
}
