// Part of the stand-in for the app's back-end server (not the real one): proxy front and HTTP(S) servers.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
	/** Host names of the app's URLs (all https); the certificate names each of them. */
	static final String[] TLS_HOSTS = {
			"www.shop-service.example", "shop.example", "api.example", "api.seller-service.example",
			"api.shop.example", "api.shopservice.example", "img.example", "img.seller-api.example",
			"img.shop-service.example", "img.shop.example", "img.shopservice.example", "seller.example",
			"server.example", "service.example", "upload.shop-service.example", "www.api.example",
			"www.seller-api.example", "www.seller-service.example", "www.seller.example", "www.server.example",
			"www.service-host.example", "www.service.example", "www.shop-api.example",
			"www.shop-backend.example", "www.shop.example", "www.shopservice.example"};
	static final String STORE_PASSWORD = "changeit";
	/** System property that overrides the seed file path. */
	static final String SEED_PROPERTY = "stubserver.seed";

	private final Store store;
	private final Map<String, Route> routes = new HashMap<>();
	private final ServerSocket front;
	private final HttpServer http;
	private final HttpsServer https;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
	private final Path tlsDir;
	private final Path trustStore;
	private volatile boolean running = true;

	private StubServer(int port) throws Exception {
		String seed = System.getProperty(SEED_PROPERTY, "stubs/server/seed.json");
		store = new Store(Paths.get(seed));
		ShopsController.register(routes, store);
		MyMangerController.register(routes, store);
		GoodsMangerController.register(routes, store);
		HotelMangerController.register(routes, store);
		HotelController.register(routes, store);
		CheckHistoryController.register(routes, store);
		GroupMangerController.register(routes, store);
		UploadController.register(routes, store);
		CommentMangerController.register(routes, store);
		TradeMsgController.register(routes, store);
		PurchaseMangerController.register(routes, store);
		PayBalanceAmountController.register(routes, store);
		PayWxAmountController.register(routes, store);
		PayAliAmountController.register(routes, store);
		FinanceMangerController.register(routes, store);

		tlsDir = keysDir();
		Path keyStore = tlsDir.resolve("key.p12");
		trustStore = tlsDir.resolve("trust.p12");

		InetAddress lo = InetAddress.getLoopbackAddress();
		http = HttpServer.create(new InetSocketAddress(lo, 0), 0);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		https = HttpsServer.create(new InetSocketAddress(lo, 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keyStore)));
		https.createContext("/", this::handle);
		https.setExecutor(pool);
		http.start();
		https.start();

		front = new ServerSocket(port, 50, lo);
		Thread t = new Thread(this::acceptLoop, "stubserver-front");
		t.start();
	}

	/** Starts the server on port (0 = any free port). */
	public static StubServer start(int port) {
		try {
			return new StubServer(port);
		} catch (Exception e) {
			throw new IllegalStateException("stub server did not start", e);
		}
	}

	public int port() {
		return front.getLocalPort();
	}

	/** Trust store (PKCS12) holding the server certificate, for javax.net.ssl.trustStore. */
	public String trustStorePath() {
		return trustStore.toString();
	}

	public String trustStorePassword() {
		return STORE_PASSWORD;
	}

	/** Log lines: codes such as "sms 13800000001 code 482913", and what a billing service is asked to charge, such as "pay WX1P202612050001 160.00". */
	public List<String> log() {
		return store.log();
	}

	public void stop() {
		running = false;
		try {
			front.close();
		} catch (IOException ignored) {
		}
		for (Socket s : sockets) {
			close(s);
		}
		http.stop(0);
		https.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws InterruptedException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		StubServer s = start(port);
		System.out.println("stub server proxy port " + s.port());
		System.out.println("trust store " + s.trustStorePath() + " password " + s.trustStorePassword());
		Thread.currentThread().join();
	}

	// ---- keys

	private static Path keys;

	/**
	 * One key per process: the JVM reads its trust store once, so every server started in it
	 * (as tests do) must present the same certificate. The files go when the process ends.
	 */
	private static synchronized Path keysDir() throws Exception {
		if (keys == null) {
			Path dir = Files.createTempDirectory("stubserver-tls");
			makeKeys(dir.resolve("key.p12"), dir.resolve("trust.p12"));
			dir.toFile().deleteOnExit();
			for (String f : new String[] {"key.p12", "trust.p12", "cert.der"}) {
				dir.resolve(f).toFile().deleteOnExit();
			}
			keys = dir;
		}
		return keys;
	}

	private static void makeKeys(Path keyStore, Path trustStore) throws Exception {
		String keytool = System.getProperty("java.home") + "/bin/keytool";
		StringBuilder san = new StringBuilder("SAN=");
		for (int k = 0; k < TLS_HOSTS.length; k++) {
			san.append(k > 0 ? "," : "").append("dns:").append(TLS_HOSTS[k]);
		}
		Path cert = keyStore.resolveSibling("cert.der");
		run(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048",
				"-storetype", "PKCS12", "-keystore", keyStore.toString(), "-storepass", STORE_PASSWORD,
				"-keypass", STORE_PASSWORD, "-dname", "CN=" + TLS_HOSTS[0], "-validity", "3650", "-ext", san.toString());
		run(keytool, "-exportcert", "-alias", "stub", "-keystore", keyStore.toString(),
				"-storepass", STORE_PASSWORD, "-file", cert.toString());
		run(keytool, "-importcert", "-noprompt", "-alias", "stub", "-file", cert.toString(),
				"-storetype", "PKCS12", "-keystore", trustStore.toString(), "-storepass", STORE_PASSWORD);
	}

	private static void run(String... cmd) throws Exception {
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null"))).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (p.waitFor() != 0) {
			throw new IOException("keytool failed: " + out);
		}
	}

	private static SSLContext sslContext(Path keyStore) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(keyStore)) {
			ks.load(in, STORE_PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, STORE_PASSWORD.toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	// ---- proxy front

	private void acceptLoop() {
		while (running) {
			try {
				Socket c = front.accept();
				sockets.add(c);
				pool.execute(() -> serve(c));
			} catch (IOException e) {
				if (!running) {
					return;
				}
			}
		}
	}

	/** Reads the request head, then pipes the connection to the plain or TLS server. */
	private void serve(Socket client) {
		Socket back = null;
		try {
			InputStream in = client.getInputStream();
			byte[] head = readHead(in);
			if (head == null) {
				close(client);
				return;
			}
			String first = new String(head, StandardCharsets.ISO_8859_1);
			boolean connect = first.regionMatches(true, 0, "CONNECT ", 0, 8);
			int target = connect ? https.getAddress().getPort() : http.getAddress().getPort();
			back = new Socket(InetAddress.getLoopbackAddress(), target);
			sockets.add(back);
			OutputStream clientOut = client.getOutputStream();
			if (connect) {
				clientOut.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				clientOut.flush();
			} else {
				back.getOutputStream().write(head);
			}
			Socket b = back;
			AtomicInteger open = new AtomicInteger(2);
			pool.execute(() -> pipe(b, client, open));
			pipe(client, back, open);
		} catch (IOException e) {
			close(client);
			close(back);
		}
	}

	/** Head bytes up to and including the blank line; null on early end. */
	private static byte[] readHead(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int state = 0;
		while (state < 4) {
			int c = in.read();
			if (c < 0 || b.size() > 65536) {
				return null;
			}
			b.write(c);
			if (c == '\n' && (state == 1 || state == 3)) {
				state++;
			} else if (c == '\r' && (state == 0 || state == 2)) {
				state++;
			} else {
				state = c == '\r' ? 1 : 0;
			}
		}
		return b.toByteArray();
	}

	/** Copies bytes from one socket to the other until end, then half-closes; the last pipe closes both. */
	private void pipe(Socket from, Socket to, AtomicInteger open) {
		byte[] buf = new byte[8192];
		try {
			InputStream in = from.getInputStream();
			OutputStream out = to.getOutputStream();
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				out.flush();
			}
			to.shutdownOutput();
		} catch (IOException e) {
			close(from);
			close(to);
			return;
		}
		if (open.decrementAndGet() == 0) {
			close(from);
			close(to);
		}
	}

	private void close(Socket s) {
		if (s == null) {
			return;
		}
		sockets.remove(s);
		try {
			s.close();
		} catch (IOException ignored) {
		}
	}

	// ---- shared handler

	/** Serves pictures by their key (the path after the host), else dispatches by the last two path segments, controller/method. */
	private void handle(HttpExchange ex) throws IOException {
		try (ex) {
			String[] parts = ex.getRequestURI().getPath().split("/");
			String key = parts.length >= 2 ? parts[parts.length - 2] + "/" + parts[parts.length - 1] : "";
			byte[] image = store.upload(ex.getRequestURI().getPath().substring(1));
			if (image != null) {
				ex.getResponseHeaders().set("Content-Type", "image/png");
				ex.sendResponseHeaders(200, image.length);
				ex.getResponseBody().write(image);
				return;
			}
			Route route = routes.get(key);
			byte[] body = ex.getRequestBody().readAllBytes();
			int status = 200;
			Map<String, Object> reply;
			if (route == null) {
				status = 404;
				reply = Route.fail("unknown call");
			} else {
				Map<String, Object> req = parseBody(body);
				if (req == null) {
					status = 400;
					reply = Route.fail("bad request body");
				} else {
					synchronized (store) {
						reply = route.handle(req);
					}
				}
			}
			byte[] out = Json.write(reply).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(status, out.length);
			ex.getResponseBody().write(out);
		}
	}

	/** The body as a JSON object; empty body gives an empty map, anything else null. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> parseBody(byte[] body) {
		String text = new String(body, StandardCharsets.UTF_8).trim();
		if (text.isEmpty()) {
			return new HashMap<>();
		}
		try {
			Object o = Json.parse(text);
			return o instanceof Map ? (Map<String, Object>) o : null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
