/*
 * Stand-in for the app's SOAP service (MobileService.asmx), its upload handler (UploadMoblie.ashx),
 * its file host and its SMS gateway, none of which can be had here. It keeps its users, their
 * codes, comments and uploads in memory, reads its catalogue of videos from stubs/videos.txt,
 * serves files from stubs/media and the uploads, and "sends" a code by printing it.
 * Start it from the project's root: java stubs/service/standin/StandInService.java [port]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StandInService {
	static final String NS = "http://tempuri.org/";
	static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	static StandInService running;

	final List<String[]> catalogue = new ArrayList<>();
	final List<String[]> users = new ArrayList<>(); // id, name, mobile, code, verified
	final List<String[]> comments = new ArrayList<>(); // user id, video id, type, comment, url, date
	/** The SMS stand-in's outbox: the last code sent to each mobile. */
	public final Map<String, String> sms = new ConcurrentHashMap<>();
	final Path media;
	final Path uploads;
	final SecureRandom random = new SecureRandom();

	StandInService(Path stubs) throws IOException {
		media = stubs.resolve("media");
		uploads = Files.createTempDirectory("standin-uploads");
		List<String> lines = Files.readAllLines(stubs.resolve("videos.txt"), StandardCharsets.UTF_8);
		for (String line : lines.subList(1, lines.size())) {
			catalogue.add(line.split("\t"));
		}
	}

	/** Starts the stand-in on 127.0.0.1:80 once for this JVM, with the files in ./stubs. */
	public static synchronized StandInService start() throws IOException {
		if (running == null) {
			running = new StandInService(Paths.get("stubs"));
			running.listen(80);
		}
		return running;
	}

	public static void main(String[] args) throws IOException {
		new StandInService(Paths.get("stubs")).listen(args.length > 0 ? Integer.parseInt(args[0]) : 80);
	}

	void listen(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "stand-in service");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		System.out.println("Stand-in service on 127.0.0.1:" + port);
	}

	void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			byte[] body = exchange.getRequestBody().readAllBytes();
			if (path.endsWith("/MobileService.asmx") && "POST".equals(exchange.getRequestMethod())) {
				soap(exchange, body);
			} else if (path.endsWith("/UploadMoblie.ashx") && "POST".equals(exchange.getRequestMethod())) {
				upload(exchange, body);
			} else {
				String name = Paths.get(path).getFileName() == null ? "" : Paths.get(path).getFileName().toString();
				Path file = Files.exists(uploads.resolve(name)) ? uploads.resolve(name) : media.resolve(name);
				if (name.isEmpty() || !Files.isRegularFile(file)) {
					send(exchange, 404, "text/plain", "not found");
				} else {
					send(exchange, 200, "application/octet-stream", Files.readAllBytes(file));
				}
			}
		} catch (Exception e) {
			send(exchange, 500, "text/plain", String.valueOf(e));
		} finally {
			exchange.close();
		}
	}

	void soap(HttpExchange exchange, byte[] body) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element envelope = factory.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(body)).getDocumentElement();
		Element method = firstChild(firstChild(envelope));
		Map<String, String> in = new HashMap<>();
		for (Element p = firstChild(method); p != null; p = next(p)) {
			in.put(p.getLocalName(), "true".equals(p.getAttributeNS(XSI, "nil")) ? null : p.getTextContent());
		}
		String name = method.getLocalName();
		String result;
		try {
			result = call(name, in);
		} catch (IllegalArgumentException e) {
			send(exchange, 500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
					+ escape(e.getMessage()) + "</faultstring></soap:Fault>"));
			return;
		}
		send(exchange, 200, "text/xml; charset=utf-8", envelope("<" + name + "Response xmlns=\"" + NS + "\"><" + name + "Result>"
				+ result + "</" + name + "Result></" + name + "Response>"));
	}

	synchronized String call(String method, Map<String, String> in) {
		switch (method) {
		case "SaveUser": {
			String id = String.valueOf(users.size() + 1);
			String code = String.valueOf(100000 + random.nextInt(900000));
			users.add(new String[] { id, arg(in, "name"), arg(in, "mobile"), code, "0" });
			sms.put(in.get("mobile"), code);
			System.out.println("SMS to " + in.get("mobile") + ": your Hello Speed code is " + code);
			return id;
		}
		case "CheckOTP":
			for (int i = users.size() - 1; i >= 0; i--) {
				String[] user = users.get(i);
				if (user[2].equals(arg(in, "mobile"))) {
					if (!user[3].equals(arg(in, "otp").trim())) {
						return "0";
					}
					user[4] = "1";
					return user[0];
				}
			}
			return "0";
		case "getVideoDetails": {
			long last = Long.parseLong(arg(in, "lastvideoid").trim());
			StringBuilder list = new StringBuilder();
			for (String[] v : catalogue) {
				if (Long.parseLong(v[0]) > last) {
					list.append(item("VideoDetail", "Id", v[0], "VideoId", v[1], "Title", v[2], "Dscp", v[3], "Date", v[4], "VideoThumb", v[5]));
				}
			}
			return list.toString();
		}
		case "getVideoDetailsByVideoID":
			for (String[] v : catalogue) {
				if (v[1].equals(arg(in, "VideoID"))) {
					return item(null, "VideoUrl", "http://media.example/" + v[6], "VideoId", v[1], "Title", v[2], "Detail", v[7], "Date", v[4]);
				}
			}
			throw new IllegalArgumentException("no video " + in.get("VideoID"));
		case "SaveComment": {
			String type = in.get("CommentType") == null ? "1" : in.get("CommentType");
			comments.add(new String[] { arg(in, "UserID"), arg(in, "VideoID"), type, arg(in, "Comment"), in.get("videoUrl"),
					new SimpleDateFormat("dd MMM yyyy HH:mm").format(new Date()) });
			return String.valueOf(comments.size());
		}
		case "GetComments": {
			boolean messages = "3".equals(arg(in, "iType"));
			StringBuilder list = new StringBuilder();
			for (String[] c : comments) {
				if (c[1].equals(arg(in, "VideoID")) && messages != "1".equals(c[2])) {
					String writer = "";
					for (String[] user : users) {
						writer = user[0].equals(c[0]) ? user[1] : writer;
					}
					list.append(item("CommentDetail", "Name", writer, "Detail", c[3], "Date", c[5]));
				}
			}
			return list.toString();
		}
		default:
			throw new IllegalArgumentException("unknown method " + method);
		}
	}

	/** Keeps the multipart's uploaded_file as userid_filename. */
	void upload(HttpExchange exchange, byte[] body) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		int at = type == null ? -1 : type.indexOf("boundary=");
		if (at < 0) {
			send(exchange, 400, "text/plain", "not multipart");
			return;
		}
		byte[] boundary = ("--" + type.substring(at + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
		String userid = null, filename = null;
		byte[] content = null;
		for (int start = indexOf(body, boundary, 0); start >= 0;) {
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int end = indexOf(body, boundary, start + boundary.length);
			if (headersEnd < 0 || end < 0) {
				break;
			}
			String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
			byte[] data = java.util.Arrays.copyOfRange(body, headersEnd + 4, end - 2);
			if (headers.contains("name=\"userid\"")) {
				userid = new String(data, StandardCharsets.UTF_8);
			} else if (headers.contains("name=\"uploaded_file\"")) {
				int f = headers.indexOf("filename=\"");
				filename = Paths.get(headers.substring(f + 10, headers.indexOf('"', f + 10))).getFileName().toString();
				content = data;
			}
			start = end;
		}
		if (userid == null || content == null) {
			send(exchange, 400, "text/plain", "uploaded_file and userid are needed");
			return;
		}
		Files.write(uploads.resolve(userid + "_" + filename), content);
		send(exchange, 200, "text/plain", userid + "_" + filename);
	}

	static int indexOf(byte[] data, byte[] what, int from) {
		outer: for (int i = from; i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static String arg(Map<String, String> in, String name) {
		String value = in.get(name);
		if (value == null) {
			throw new IllegalArgumentException("missing " + name);
		}
		return value;
	}

	static String item(String tag, String... pairs) {
		StringBuilder xml = new StringBuilder(tag == null ? "" : "<" + tag + ">");
		for (int i = 0; i < pairs.length; i += 2) {
			xml.append('<').append(pairs[i]).append('>').append(escape(pairs[i + 1])).append("</").append(pairs[i]).append('>');
		}
		return xml.append(tag == null ? "" : "</" + tag + ">").toString();
	}

	static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ body + "</soap:Body></soap:Envelope>";
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static Element firstChild(Node parent) {
		Node node = parent == null ? null : parent.getFirstChild();
		while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
			node = node.getNextSibling();
		}
		return (Element) node;
	}

	static Element next(Element element) {
		Node node = element.getNextSibling();
		while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
			node = node.getNextSibling();
		}
		return (Element) node;
	}

	static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
		send(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}
}
