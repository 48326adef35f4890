/*
 * STAND-IN AD SERVER. Not the real ad service: a plain HTTPS server that lets the library run here.
 * It answers each fetch with a file from an ads folder and serves that folder's files (the images).
 *
 *   java stubs/AdServer.java PORT ADS_DIR      (from the repository root, which holds stubs/localhost.p12)
 *
 * POST /api/v4/mobile_apps/{appId}/{fullscreens|pop_ups|banners}/fetch.json answers ADS_DIR/{appId}/{kind}.json,
 * with "{base}" replaced by this server's https://localhost:PORT, or 404; GET /{path} serves ADS_DIR/{path}.
 * Tests and the example start it in-process with start() and trust its self-signed key with clientContext().
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Every request goes through handle(), which reads the whole body, logs it, and picks a file: a
 * POST that matches FETCH maps to the app's kind file and has its body kept for lastBody(), while
 * anything else maps to the path under the ads folder. A missing file answers 404 with no body,
 * and the server keeps running until stop().
 */
public class AdServer {
	static final String KEY_STORE = "stubs/localhost.p12";
	static final char[] PASSWORD = "changeit".toCharArray();
	static final Pattern FETCH = Pattern.compile("/api/v4/mobile_apps/([^/]+)/(fullscreens|pop_ups|banners)/fetch\\.json");

	private final HttpsServer server;
	private final Path adsDir;
	private volatile String lastBody;

	public static void main(String[] args) throws Exception {
		AdServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
		System.out.println("Stand-in ad server at " + server.base() + ", serving " + args[1]);
	}

	public static AdServer start(int port, Path adsDir) throws Exception {
		return new AdServer(port, adsDir);
	}

	private AdServer(int port, Path adsDir) throws Exception {
		this.adsDir = adsDir;
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore(), PASSWORD);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(context));
		server.createContext("/", this::handle);
		server.start();
	}

	/** A client SSLContext that trusts this server's self-signed key. */
	public static SSLContext clientContext() throws Exception {
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(keyStore());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, trust.getTrustManagers(), null);
		return context;
	}

	private static KeyStore keyStore() throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(KEY_STORE)) {
			store.load(in, PASSWORD);
		}
		return store;
	}

	public String address() {
		return "localhost:" + server.getAddress().getPort();
	}

	public String base() {
		return "https://" + address();
	}

	/** The body of the last POST received. */
	public String lastBody() {
		return lastBody;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		System.out.println("[stand-in] " + exchange.getRequestMethod() + " " + path + " " + body);

		Path file;
		Matcher fetch = FETCH.matcher(path);
		boolean isFetch = exchange.getRequestMethod().equals("POST") && fetch.matches();
		if (isFetch) {
			lastBody = body;
			file = adsDir.resolve(fetch.group(1)).resolve(fetch.group(2) + ".json");
		} else {
			file = adsDir.resolve(path.substring(1));
		}

		byte[] answer = null;
		if (Files.isRegularFile(file)) {
			answer = Files.readAllBytes(file);
			if (isFetch) {
				answer = new String(answer, StandardCharsets.UTF_8).replace("{base}", base()).getBytes(StandardCharsets.UTF_8);
			}
		}
		exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			if (answer != null) {
				out.write(answer);
			}
		}
	}
}
