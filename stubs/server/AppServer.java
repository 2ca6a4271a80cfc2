package server;

import com.fenreren.tianyi.Servers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's own servers (the 203.0.113.x and .example addresses in the code): one
 * small HTTP server on this machine that answers each endpoint the code calls, computing every
 * answer from the request. start() points the app at it through the tianyi.server setting.
 * Each area of the app adds its endpoints in a class of this package, registered in the
 * constructor.
 */
public class AppServer {

	/** What an endpoint gets: the method, path, query and form parameters, headers and body. */
	public static class Request {
		public String method;
		public String path;
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final Map<String, String> headers = new HashMap<String, String>();
		public byte[] body;

		public String param(String name) {
			return params.get(name);
		}

		public String text() {
			try {
				return new String(body, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** What an endpoint answers. */
	public static class Response {
		public int status = 200;
		public String contentType = "text/plain; charset=utf-8";
		public byte[] body;
		/** Milliseconds to wait after each 16 KB of the body, as a phone's network delivers a file (0: at once). */
		public int pace;

		public static Response text(String text) {
			Response response = new Response();
			try {
				response.body = text.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
			return response;
		}

		public static Response status(int status, String text) {
			Response response = text(text);
			response.status = status;
			return response;
		}
	}

	public interface Endpoint {
		Response answer(Request request) throws Exception;
	}

	private static AppServer running;

	private final HttpServer http;
	private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();

	private AppServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newCachedThreadPool());
		MessageEndpoints.register(this);
		ZTMobileEndpoints.register(this);
		NetworkEndpoints.register(this);
		MacEndpoints.register(this);
		MallEndpoints.register(this);
		SurfingEndpoints.register(this);
		LiveEndpoints.register(this);
		AdEndpoints.register(this);
		FlowEndpoints.register(this);
		AppStoreEndpoints.register(this);
	}

	/** Starts the server once (port 0: any free port) and points the app's addresses at it. */
	public static synchronized AppServer start(int port) throws IOException {
		if (running == null) {
			running = new AppServer(port);
			running.http.start();
		}
		System.setProperty(Servers.PROPERTY, running.base());
		return running;
	}

	public String base() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** Adds an endpoint at a path, the path of the code's address. */
	public void handle(String path, Endpoint endpoint) {
		endpoints.put(path, endpoint);
	}

	private void serve(HttpExchange exchange) throws IOException {
		Response response;
		try {
			Request request = new Request();
			request.method = exchange.getRequestMethod();
			request.path = exchange.getRequestURI().getPath();
			for (String name : exchange.getRequestHeaders().keySet()) {
				request.headers.put(name.toLowerCase(), exchange.getRequestHeaders().getFirst(name));
			}
			if (exchange.getRequestURI().isAbsolute()) {
				// Asked in proxy form: it came through this server as the carrier's ctwap gateway,
				// which adds the number of the line it serves (the setting server.line).
				request.headers.put("x-up-calling-line-id", System.getProperty("server.line", "18951234567"));
			}
			request.body = read(exchange.getRequestBody());
			parse(exchange.getRequestURI().getRawQuery(), request.params);
			String type = request.headers.get("content-type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				parse(request.text(), request.params);
			}
			Endpoint endpoint = endpoints.get(request.path);
			response = endpoint == null ? Response.status(404, "no endpoint " + request.path)
					: endpoint.answer(request);
		} catch (Exception e) {
			response = Response.status(500, String.valueOf(e));
		}
		exchange.getResponseHeaders().set("Content-Type", response.contentType);
		exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			for (int at = 0; at < response.body.length; at += 16 * 1024) {
				out.write(response.body, at, Math.min(16 * 1024, response.body.length - at));
				if (response.pace > 0) {
					out.flush();
					try {
						Thread.sleep(response.pace);
					} catch (InterruptedException e) {
						throw new IOException(e);
					}
				}
			}
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void parse(String encoded, Map<String, String> into) throws UnsupportedEncodingException {
		if (encoded == null || encoded.isEmpty()) {
			return;
		}
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}
}
