package com.veldavo.commons.rpc;

import java.io.IOException;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import com.sun.net.httpserver.HttpServer;

import stubs.RpcEchoServer;

/**
 * Starts the RPC server stand-in on a free port for the tests of a class.
 */
public abstract class StubServerCase {

	@BeforeClass
	public static void startServer() throws IOException {
		server = RpcEchoServer.start(0);
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/rpc";
	}
	
	@AfterClass
	public static void stopServer() {
		// stop(0) does not wait for exchanges still running.
		server.stop(0);
	}
	
	private static HttpServer server;
	protected static String url;
}
