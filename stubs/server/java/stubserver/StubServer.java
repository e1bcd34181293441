// Stand-in for the app's own REST server (and the blog, directions and legal hosts the app calls):
// an HTTPS server on this machine with a self-signed certificate, a router and the handlers.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Start it in a test with {@link #start()}; then set javax.net.ssl.trustStore and
 * trustStorePassword to {@link Running#truststore} and {@link #TRUSTSTORE_PASSWORD}, and point the
 * app at "localhost:" + port. From a shell: {@code java -cp gson.jar:classes stubserver.StubServer
 * [--port N] [--seed seed.json] [--also-443]}.
 */
public final class StubServer
{
	/** Host names the certificate carries; a run maps them to 127.0.0.1 with jdk.net.hosts.file. */
	public static final String[] HOSTS = {"localhost", "www.blog-site.example", "maps.googleapis.com", "vendor.example", "tracker.example"};
	public static final String TRUSTSTORE_PASSWORD = "changeit";

	public interface Handler
	{
		Object handle(Req r) throws Exception;
	}

	/** A failure answered with its status code and message. */
	public static final class HttpError extends RuntimeException
	{
		private static final long serialVersionUID = 1L;
		final int status;

		public HttpError(int status, String message)
		{
			super(message);
			this.status = status;
		}
	}

	/** A non-JSON answer: a file, a page or a redirect. */
	public static final class Resp
	{
		final int status;
		final String contentType;
		final byte[] body;
		final Map<String, String> headers = new HashMap<>();

		public Resp(int status, String contentType, byte[] body)
		{
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}

		public static Resp html(String html)
		{
			return new Resp(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		}

		public static Resp redirect(String location)
		{
			Resp r = new Resp(302, "text/plain", new byte[0]);
			r.headers.put("Location", location);
			return r;
		}
	}

	public static final class Req
	{
		public final String method;
		public final String path;
		public final Map<String, String> query = new LinkedHashMap<>();
		public final byte[] body;
		public final String contentType;
		public final String host;
		final String authorization;
		public JsonObject user;

		Req(HttpExchange ex) throws Exception
		{
			method = ex.getRequestMethod();
			path = ex.getRequestURI().getPath();
			parseForm(ex.getRequestURI().getRawQuery(), query);
			try (InputStream in = ex.getRequestBody())
			{
				body = in.readAllBytes();
			}
			contentType = ex.getRequestHeaders().getFirst("Content-Type");
			host = ex.getRequestHeaders().getFirst("Host");
			authorization = ex.getRequestHeaders().getFirst("Authorization");
		}

		public String q(String name)
		{
			String v = query.get(name);
			return v == null || v.isEmpty() || v.equals("null") ? null : v;
		}

		public String need(String name)
		{
			String v = q(name);
			if (v == null) throw new HttpError(400, "Missing " + name);
			return v;
		}

		public String text()
		{
			return new String(body, StandardCharsets.UTF_8);
		}

		/** The body as strict JSON: anything else, such as a string with a raw line break, is refused. */
		public JsonElement json()
		{
			String t = text();
			boolean inString = false;
			for (int i = 0; i < t.length(); i++)
			{
				char c = t.charAt(i);
				if (inString && c == '\\') i++;
				else if (c == '"') inString = !inString;
				else if (inString && c < 0x20) throw new HttpError(400, "Invalid JSON");
			}
			try
			{
				JsonReader reader = new JsonReader(new StringReader(t));
				JsonElement json = new Gson().getAdapter(JsonElement.class).read(reader);
				if (reader.peek() != JsonToken.END_DOCUMENT) throw new IOException("Text after the value");
				return json;
			}
			catch (IOException | RuntimeException e)
			{
				throw new HttpError(400, "Invalid JSON");
			}
		}

		/** A JSON string body. */
		public String jsonString()
		{
			return json().getAsString();
		}

		public String bearer()
		{
			if (authorization == null) return null;
			return authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : authorization.trim();
		}

		public String userId()
		{
			return Store.str(user, "userId");
		}
	}

	/** A started server: its port, the truststore the client trusts it with, and its state. */
	public static final class Running
	{
		public final int port;
		public final Path truststore;
		public final Store store;
		private final List<HttpsServer> servers;

		Running(int port, Path truststore, Store store, List<HttpsServer> servers)
		{
			this.port = port;
			this.truststore = truststore;
			this.store = store;
			this.servers = servers;
		}

		/** The value for ServerConfig.setHost / AppPreferences.setDomainId. */
		public String host()
		{
			return "localhost:" + port;
		}

		public void stop()
		{
			servers.forEach(s -> s.stop(0));
		}
	}

	private static final class Route
	{
		final boolean auth;
		final Handler handler;

		Route(boolean auth, Handler handler)
		{
			this.auth = auth;
			this.handler = handler;
		}
	}

	private final Map<String, Route> routes = new HashMap<>();
	final Store store;

	StubServer(Store store)
	{
		this.store = store;
		new AuthApi(this);
		new SyncApi(this);
		new ActionApi(this);
		new GeofenceApi(this);
		new ContentApi(this);
	}

	/**
	 * Registers a handler; methods may list several ("GET,POST"); paths match in any case, and a
	 * path ending in "/*" takes everything below it.
	 */
	void on(String methods, String path, boolean auth, Handler handler)
	{
		for (String m : methods.split(","))
			routes.put(m + " " + path.toLowerCase(Locale.ROOT), new Route(auth, handler));
	}

	private Route route(String method, String path)
	{
		String key = method + " " + path.toLowerCase(Locale.ROOT);
		Route route = routes.get(key);
		for (int slash = key.lastIndexOf('/'); route == null && slash > 0; slash = key.lastIndexOf('/', slash - 1))
			route = routes.get(key.substring(0, slash) + "/*");
		return route;
	}

	public static Running start() throws Exception
	{
		return start(defaultSeed(), 0);
	}

	/** Starts on each given port (0 picks a free one; the first is the one reported). */
	public static Running start(Path seed, int... ports) throws Exception
	{
		Path dir = Files.createTempDirectory("stubserver");
		SSLContext ssl = sslContext(dir);
		StubServer server = new StubServer(new Store(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)));
		List<HttpsServer> servers = new ArrayList<>();
		for (int port : ports)
		{
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			https.createContext("/", server::serve);
			https.setExecutor(Executors.newCachedThreadPool(task -> {
				Thread t = new Thread(task, "stubserver");
				t.setDaemon(true);
				return t;
			}));
			https.start();
			servers.add(https);
		}
		return new Running(servers.get(0).getAddress().getPort(), dir.resolve("truststore.p12"), server.store, servers);
	}

	static Path defaultSeed()
	{
		String seed = System.getProperty("stubserver.seed", System.getenv("STUB_SEED"));
		return Paths.get(seed != null ? seed : "stubs/server/seed.json");
	}

	/**
	 * Makes a self-signed certificate for {@link #HOSTS} with the JDK's keytool, serves with it,
	 * and writes truststore.p12 holding only that certificate.
	 */
	private static SSLContext sslContext(Path dir) throws Exception
	{
		File keystore = dir.resolve("server.p12").toFile();
		StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
		for (String h : HOSTS)
			san.append(",dns:").append(h);
		Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
			"-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
			"-dname", "CN=localhost", "-ext", san.toString(), "-storetype", "PKCS12",
			"-keystore", keystore.getPath(), "-storepass", TRUSTSTORE_PASSWORD, "-keypass", TRUSTSTORE_PASSWORD)
			.redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (p.waitFor() != 0) throw new IllegalStateException("keytool failed: " + out);

		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keystore))
		{
			keys.load(in, TRUSTSTORE_PASSWORD.toCharArray());
		}
		KeyStore trust = KeyStore.getInstance("PKCS12");
		trust.load(null, null);
		trust.setCertificateEntry("stubserver", keys.getCertificate("stub"));
		try (FileOutputStream o = new FileOutputStream(dir.resolve("truststore.p12").toFile()))
		{
			trust.store(o, TRUSTSTORE_PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(keys, TRUSTSTORE_PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS", tlsProvider());
		ssl.init(kmf.getKeyManagers(), null, null);
		return ssl;
	}

	/**
	 * Robolectric installs Conscrypt as the JVM's first security provider, and the JDK's own TLS
	 * then fails on Conscrypt's EC parameters; so where Conscrypt is on the class path the server
	 * serves with it, before or after it is installed, and else with the JDK's.
	 */
	private static Provider tlsProvider()
	{
		try
		{
			return (Provider) Class.forName("org.conscrypt.Conscrypt").getMethod("newProvider").invoke(null);
		}
		catch (ReflectiveOperationException | LinkageError e)
		{
			return Security.getProvider("SunJSSE");
		}
	}

	private void serve(HttpExchange ex)
	{
		Resp resp;
		try
		{
			Req req = new Req(ex);
			Route route = route(req.method, req.path);
			if (route == null) throw new HttpError(404, "Not found");
			synchronized (store)
			{
				if (route.auth)
				{
					JsonObject claims = store.verify(req.bearer(), "access");
					req.user = claims == null ? null : store.find("users", "userId", Store.str(claims, "sub"));
					if (req.user == null) throw new HttpError(401, "Unauthorized");
				}
				resp = toResp(route.handler.handle(req));
			}
		}
		catch (HttpError e)
		{
			resp = new Resp(e.status, "text/plain", e.getMessage().getBytes(StandardCharsets.UTF_8));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			resp = new Resp(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		try (OutputStream out = ex.getResponseBody())
		{
			ex.getResponseHeaders().set("Content-Type", resp.contentType);
			resp.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
			ex.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
			out.write(resp.body);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private static Resp toResp(Object result)
	{
		if (result instanceof Resp) return (Resp) result;
		if (result == null) return new Resp(200, "application/json", new byte[0]);
		return new Resp(200, "application/json; charset=utf-8", result.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Decodes a query or form; a '+' is kept as it is, since the app never form-encodes. */
	static void parseForm(String raw, Map<String, String> into)
	{
		if (raw == null) return;
		for (String pair : raw.split("&"))
		{
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(decode(k), decode(v));
		}
	}

	private static String decode(String s)
	{
		return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
	}

	public static void main(String[] args) throws Exception
	{
		Path seed = defaultSeed();
		int port = 8443;
		boolean also443 = false;
		for (int i = 0; i < args.length; i++)
		{
			if (args[i].equals("--port")) port = Integer.parseInt(args[++i]);
			else if (args[i].equals("--seed")) seed = Paths.get(args[++i]);
			else if (args[i].equals("--also-443")) also443 = true;
		}
		Running r = also443 ? start(seed, port, 443) : start(seed, port);
		System.out.println("stub server on https://" + r.host() + (also443 ? " and :443" : ""));
		System.out.println("truststore " + r.truststore + " (password " + TRUSTSTORE_PASSWORD + ")");
	}
}
