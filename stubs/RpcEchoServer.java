/*
 * Stand-in for the application server that the RPC clients call; the library does not include
 * that server. It speaks the line protocol with the default markers and echoes what it is sent.
 * Run: java stubs/RpcEchoServer.java PORT (listens on 127.0.0.1:PORT until stopped).
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class RpcEchoServer implements HttpHandler {

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}
	
	/**
	 * Port 0 picks a free port; the server's address tells which.
	 */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new RpcEchoServer());
		server.start();
		return server;
	}
	
	/**
	 * A POST with no parameter gets RPC_ERR and a status line; any other gets RPC_OK, each posted
	 * value on a line of its own, then the session id on a status line when a JSESSIONID cookie came.
	 */
	public void handle(HttpExchange exchange) throws IOException {
		String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
		StringBuffer reply = new StringBuffer();
		
		if(body.length() == 0) {
			reply.append("RPC_ERR\nRPC_STATUS no parameter was sent\n");
		} else {
			reply.append("RPC_OK\n");
			String[] pairs = body.split("&");
			for(int i = 0; i < pairs.length; i++) {
				reply.append(URLDecoder.decode(pairs[i].substring(pairs[i].indexOf('=') + 1), "UTF-8")).append('\n');
			}
			String sessionId = sessionId(exchange.getRequestHeaders().getFirst("Cookie"));
			if(sessionId != null) {
				reply.append("RPC_STATUS session ").append(sessionId).append('\n');
			}
		}
		byte[] bytes = reply.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
	
	private static String sessionId(String cookies) {
		String[] cookie = cookies == null ? new String[0] : cookies.split(";");
		for(int i = 0; i < cookie.length; i++) {
			if(cookie[i].trim().startsWith("JSESSIONID=")) {
				return cookie[i].trim().substring("JSESSIONID=".length());
			}
		}
		return null;
	}
	
	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int len;
		while((len = in.read(buf)) != -1) {
			bytes.write(buf, 0, len);
		}
		return bytes.toByteArray();
	}
}
