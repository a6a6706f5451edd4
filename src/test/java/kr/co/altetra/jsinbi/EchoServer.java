package kr.co.altetra.jsinbi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsServer;

/**
 * Test server on 127.0.0.1: answers "METHOD:payload\n한글" in EUC-KR, where payload is the raw
 * query of a GET or the body of a POST. /missing answers 404, /created answers 201 with no body,
 * /slow waits 2 s first, and a request header Token comes back as Echo.
 */
final class EchoServer {

	static final InetSocketAddress LOOPBACK = new InetSocketAddress("127.0.0.1", 0);

	static HttpServer start(HttpServer server) {
		server.createContext("/", EchoServer::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	static HttpServer http() throws IOException {
		return start(HttpServer.create(LOOPBACK, 0));
	}

	static String url(HttpServer server, String path) {
		String scheme = server instanceof HttpsServer ? "https" : "http";
		return scheme + "://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** A URL on a port that nothing listens on. */
	static String refusedUrl() throws IOException {
		try (ServerSocket socket = new ServerSocket(0, 1, LOOPBACK.getAddress())) {
			return "http://127.0.0.1:" + socket.getLocalPort() + "/echo";
		}
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.equals("/slow")) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		if (path.equals("/created")) {
			exchange.sendResponseHeaders(201, -1);
			exchange.close();
			return;
		}
		String method = exchange.getRequestMethod();
		String payload = method.equals("GET") ? exchange.getRequestURI().getRawQuery() : read(exchange.getRequestBody());
		String header = exchange.getRequestHeaders().getFirst("Token");
		if (header != null) {
			exchange.getResponseHeaders().add("Echo", header);
		}
		byte[] body = (method + ":" + payload + "\n한글").getBytes("EUC-KR");
		exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}
}
