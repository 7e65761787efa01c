/*
 * Stand-in for the back-office SOAP server (which no registry serves) that the client's web
 * methods call. Plain JVM only: JDK HTTP server and XML, plus gson for the seed.
 *
 * Started alone (README): mvn -B -q compile exec:java -Dexec.mainClass=backoffice.BackOfficeServer [-Dexec.args="port seed"]
 * The port defaults to 8089, the seed to stubs/backoffice/seed.json (or -Dbackoffice.seed=...).
 * It listens on 127.0.0.1. SOAP 1.1 requests are POSTed to /proteanpda/MiderelWebService.asmx,
 * the path the client appends to its server address and port; documents are fetched with GET
 * from /proteanpda/docs/<id>/<file name>. Tests can call start(port) and stop() in-process;
 * each start reloads the seed. The client package that the client's Update Now fetches with GET
 * from /proteanpda/client/MiderelEngineerPDAClient.apk is the file -Dbackoffice.client names.
 * With -Dbackoffice.https=true (or startHttps) it answers over https with the key in
 * backoffice/localhost.p12 (password "backoffice"), whose certificate is the client's
 * assets/certificate/live.crt (CN=localhost, also valid for 127.0.0.1).
 */
package backoffice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class BackOfficeServer {

	static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	private static final String DOCS = "/proteanpda/docs/";
	private static final String CLIENT = "/proteanpda/client/MiderelEngineerPDAClient.apk";
	private static final int BAD_LOGIN = 32000;
	/** Methods answered without a known engineer: they run before login or carry no password. */
	private static final List<String> OPEN = Arrays.asList("CompanyListGet", "CheckVersion", "IsRunning", "Authenticate",
			"ChangePassword", "LogError");

	interface Method {
		void answer(Call call);
	}

	/** One request: its parameters, the engineer it is for and the properties of the reply. */
	static final class Call {
		final Store store;
		final String method;
		final Map<String, String> in = new HashMap<>();
		final Map<String, Object> out = new LinkedHashMap<>();
		Map<String, Object> engineer;

		Call(Store store, String method) {
			this.store = store;
			this.method = method;
		}

		String s(String name) {
			return in.get(name);
		}

		long n(String name) {
			return Store.num(in.get(name));
		}

		List<Map<String, Object>> table(String name) {
			return Store.decode(in.get(name));
		}

		Object me() {
			return engineer.get("EmployeeID");
		}

		void result(Object value) {
			out.put(method + "Result", value);
		}
	}

	private static final Map<String, Method> METHODS = new HashMap<>();
	private static HttpServer server;
	private static Store store;

	static {
		AccountMethods.register(METHODS);
		JobMethods.register(METHODS);
		StockMessageMethods.register(METHODS);
	}

	private BackOfficeServer() {
	}

	public static void main(String[] args) throws Exception {
		if (args.length > 1) {
			System.setProperty("backoffice.seed", args[1]);
		}
		boolean https = Boolean.getBoolean("backoffice.https");
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		if (https) {
			startHttps(port);
		} else {
			start(port);
		}
		System.out.println("Back office listening on " + (https ? "https" : "http") + "://127.0.0.1:" + server.getAddress().getPort() + "/proteanpda/MiderelWebService.asmx");
	}

	/** Starts on the given port (0: any free one) and returns the port it listens on. */
	public static synchronized int start(int port) throws IOException {
		stop();
		return start(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
	}

	/** As start, over https with the key of the client's certificate. */
	public static synchronized int startHttps(int port) throws Exception {
		char[] password = "backoffice".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(Paths.get("stubs/backoffice/localhost.p12"))) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		stop();
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		return start(https);
	}

	private static int start(HttpServer created) throws IOException {
		store = Store.load(Paths.get(System.getProperty("backoffice.seed", "stubs/backoffice/seed.json")));
		server = created;
		server.createContext("/", BackOfficeServer::exchange);
		server.start();
		return server.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** The first row of the store's table with the given column values, or null (for tests). */
	public static synchronized Map<String, Object> row(String table, Object... nameValues) {
		return store.one(table, nameValues);
	}

	/** For tests: one column of the first stored row matching the name/value pairs, as text. */
	public static synchronized String read(String table, String column, Object... nameValues) {
		Map<String, Object> row = row(table, nameValues);
		return row == null ? null : Store.str(row.get(column));
	}

	/** The live rows of one of the store's tables, for tests that check what requests changed. */
	public static synchronized List<Map<String, Object>> rows(String table) {
		return store.rows(table);
	}

	private static void exchange(HttpExchange x) throws IOException {
		byte[] body;
		int status = 200;
		String type = "text/xml; charset=utf-8";
		String path = x.getRequestURI().getPath();
		try (InputStream in = x.getRequestBody()) {
			if ("GET".equals(x.getRequestMethod()) && path.startsWith(DOCS)) {
				String id = path.substring(DOCS.length()).split("/")[0];
				Map<String, Object> doc = store.one("Documents", "DocID", id);
				body = doc == null ? null : JobMethods.content(doc);
				status = body == null ? 404 : 200;
				type = "application/octet-stream";
			} else if ("GET".equals(x.getRequestMethod()) && path.equals(CLIENT)) {
				Path client = Paths.get(System.getProperty("backoffice.client", ""));
				body = Files.isRegularFile(client) ? Files.readAllBytes(client) : null;
				status = body == null ? 404 : 200;
				type = "application/vnd.android.package-archive";
			} else if ("POST".equals(x.getRequestMethod())) {
				String xml;
				try {
					xml = soap(in.readAllBytes());
				} catch (Exception e) {
					status = 500;
					xml = envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
							+ "</faultstring></soap:Fault>");
				}
				body = xml.getBytes(StandardCharsets.UTF_8);
			} else {
				status = 404;
				body = null;
			}
		}
		if (body == null) {
			body = new byte[0];
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(body);
		}
	}

	/** Runs the method named by the body's first element and wraps its reply .NET style. */
	private static String soap(byte[] bytes) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Element envelope = f.newDocumentBuilder().parse(new ByteArrayInputStream(bytes)).getDocumentElement();
		Element body = (Element) envelope.getElementsByTagNameNS(SOAP_ENV, "Body").item(0);
		Element request = firstElement(body.getFirstChild());
		String name = request.getLocalName().trim();
		Method method = METHODS.get(name);
		if (method == null) {
			throw new IllegalArgumentException("Unknown web method " + name);
		}
		Call call = new Call(store, name);
		for (Element p = firstElement(request.getFirstChild()); p != null; p = firstElement(p.getNextSibling())) {
			call.in.put(p.getLocalName(), "true".equals(p.getAttributeNS(XSI, "nil")) ? null : p.getTextContent());
		}
		call.engineer = store.one("Engineers", "UserName", call.s("UserName"), "CompanyID", call.s("CompanyID"));
		if (!OPEN.contains(name) && (call.engineer == null || !Store.eq(call.engineer.get("Password"), call.s("Password"))
				|| Store.flag(call.engineer.get("Disabled")))) {
			// The client's error number for a user who is not (or no longer) valid.
			call.out.put("ErrorNumber", BAD_LOGIN);
			call.out.put("ErrorMessage", "Access denied for user " + call.s("UserName"));
		} else {
			method.answer(call);
		}
		call.out.putIfAbsent("ErrorNumber", 0);
		call.out.putIfAbsent("ErrorMessage", "");
		String ns = request.getNamespaceURI() == null ? "" : request.getNamespaceURI();
		StringBuilder sb = new StringBuilder("<").append(name).append("Response xmlns=\"").append(escape(ns)).append("\">");
		for (Map.Entry<String, Object> e : call.out.entrySet()) {
			String text = text(e.getValue());
			sb.append('<').append(e.getKey());
			sb.append(text == null || text.isEmpty() ? " />" : ">" + escape(text) + "</" + e.getKey() + ">");
		}
		return envelope(sb.append("</").append(name).append("Response>").toString());
	}

	@SuppressWarnings("unchecked")
	private static String text(Object value) {
		if (value instanceof Collection) {
			return Store.encode((Collection<Map<String, Object>>) value);
		} else if (value instanceof Boolean) {
			return (Boolean) value ? "true" : "false";
		}
		return Store.str(value);
	}

	private static Element firstElement(Node n) {
		while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
			n = n.getNextSibling();
		}
		return (Element) n;
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_ENV + "\" xmlns:xsi=\"" + XSI
				+ "\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>" + body + "</soap:Body></soap:Envelope>";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\r", "&#13;");
	}
}
