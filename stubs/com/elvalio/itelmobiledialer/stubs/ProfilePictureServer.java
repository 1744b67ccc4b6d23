package com.elvalio.itelmobiledialer.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the profile picture and media server, HTTP on localhost: POST /USER with a Basic
 * login of that user stores the body as the user's picture; GET /NUMBER gives it back (404 without
 * one). PUT /files/NAME stores a file a chat sends under its name; GET /files/NAME gives it back.
 * Run on its own: java ... ProfilePictureServer [port] (8080 by default).
 */
public class ProfilePictureServer implements HttpHandler {

	/** The stored pictures by number. */
	public final Map<String, byte[]> pictures = new ConcurrentHashMap<String, byte[]>();

	/** The stored files by path ("files/NAME"). */
	public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

	private HttpServer server;

	public static void main(String[] args) throws IOException {
		int port = new ProfilePictureServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Profile picture server on localhost:" + port);
	}

	/** Starts on the port (0: any free one) and returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String user = exchange.getRequestURI().getPath().substring(1);
		byte[] body = read(exchange.getRequestBody());
		int code;
		if (exchange.getRequestMethod().equals("POST")) {
			String login = exchange.getRequestHeaders().getFirst("Authorization");
			String name = login == null || !login.startsWith("Basic ") ? null
					: new String(Base64.getDecoder().decode(login.substring(6)), StandardCharsets.UTF_8).split(":", 2)[0];
			code = !user.equals(name) ? 401 : body.length == 0 ? 400 : 200;
			if (code == 200) {
				pictures.put(user, body);
			}
			body = new byte[0];
		} else if (exchange.getRequestMethod().equals("PUT")) {
			code = user.startsWith("files/") ? 200 : 405;
			if (code == 200) {
				files.put(user, body);
			}
			body = new byte[0];
		} else {
			body = (user.startsWith("files/") ? files : pictures).get(user);
			code = body == null ? 404 : 200;
		}
		exchange.sendResponseHeaders(code, body == null || body.length == 0 ? -1 : body.length);
		if (body != null && body.length > 0) {
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
