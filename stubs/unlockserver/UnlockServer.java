/*
 * Stand-in for the licence (unlock) server that UnlockFetcher asks. It answers
 * GET /u2.aspx?KEY=U&ID=<lock code> and always refuses: the body "false". The MIDlet reaches it
 * as its HTTP proxy (JVM settings http.proxyHost and http.proxyPort), so the unlock address in
 * UnlockFetcher stays as it is.
 *
 * Usage: java unlockserver.UnlockServer [port]   (default 8089, on 127.0.0.1)
 */
package unlockserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class UnlockServer implements HttpHandler {

	public static final int DEFAULT_PORT = 8089;

	/** Starts the stand-in on 127.0.0.1; port 0 takes a free one. */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new UnlockServer());
		server.start();
		return server;
	}

	public void handle(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		boolean unlockRequest = "GET".equals(exchange.getRequestMethod())
				&& exchange.getRequestURI().getPath().endsWith("/u2.aspx")
				&& query != null && ("&" + query).contains("&KEY=U&") && ("&" + query).contains("&ID=");
		byte[] body = (unlockRequest ? "false" : "unknown request").getBytes("US-ASCII");
		exchange.getResponseHeaders().set("Content-Type", "text/plain");
		exchange.sendResponseHeaders(unlockRequest ? 200 : 404, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		start(port);
		System.out.println("unlock server stand-in on 127.0.0.1:" + port + ", refusing every lock code");
	}
}
