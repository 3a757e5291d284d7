package com.veldavo.commons.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The jobs of one client, against the server stand-in.
 */
public class RpcCallTest extends StubServerCase {

	@Test
	public void commonsClientSendsCommonsRequests() {
		CommonsHttpRpcClient client = new CommonsHttpRpcClient(url);
		client.setConnectionTimeout(5000);
		CommonsHttpRpcRequest request = new CommonsHttpRpcRequest(new HttpRpcRequest("p", "v"));
		request.append("q", "a b&c");
		HttpRpcResponse response = client.sendUniqueRequest(request);
		assertTrue(response.isOk());
		assertEquals("v", response.getResponseLine(1));
		assertEquals("a b&c", response.getResponseLine(2));
	}
	
	@Test
	public void typedReplies() {
		HttpRpcClient client = new HttpRpcClient(url);
		assertEquals(Boolean.TRUE, client.sendUniqueRequest(new HttpRpcRequest("b", "TRUE")).deserializeBoolean());
		HttpRpcResponse number = client.sendUniqueRequest(new HttpRpcRequest("n", "42"));
		assertEquals(new Integer(42), number.deserializeInteger());
		assertEquals(42, number.deserializeInt());
		assertEquals(new Long(42), number.deserializeLong());
		// Each value is split at its last '|'. "a|b|c" gives key "a|b" with value "c", and "d|"
		// gives key "d" with an empty value.
		Map props = client.sendUniqueRequest(new HttpRpcRequest().append("p", new String[] {"a|b|c", "d|"})).deserializeProperties();
		assertEquals(2, props.size());
		assertEquals("c", props.get("a|b"));
		assertEquals("", props.get("d"));
		
		TestRecord first = new TestRecord("r1", new Integer(1), new TestRecord("c", null, null, "x"), "y");
		TestRecord second = new TestRecord("r2", null, null, null);
		// The second record has only null fields, yet it still reads back to the same string.
		List records = client.sendUniqueRequest(new HttpRpcRequest().append("r", new String[] {first.toString(), second.toString()})).deserializeObjects(TestRecord.class);
		assertEquals(2, records.size());
		TestRecord read = (TestRecord) records.get(0);
		assertEquals("r1", read.name);
		assertEquals("x", read.child.after);
		assertEquals("y", read.after);
		assertEquals(second.toString(), records.get(1).toString());
	}
	
	@Test
	public void timeoutAndMalformedUrlSurfaceAsRpcException() throws IOException {
		// A socket that is never accepted takes the request and never answers.
		ServerSocket silent = new ServerSocket(0);
		// The socket is never accepted, but the connection still completes through the listen
		// backlog. Only the wait for a reply can then run out.
		CommonsHttpRpcClient client = new CommonsHttpRpcClient("http://127.0.0.1:" + silent.getLocalPort() + "/");
		client.setConnectionTimeout(300);
		try {
			client.sendUniqueRequest(new HttpRpcRequest("p", "v"));
			fail("no timeout");
		} catch(RpcException ex) {
			// A SocketTimeoutException after 300 ms shows that the connection timeout also limits
			// reading the reply.
			assertTrue(ex.getCause() instanceof SocketTimeoutException);
		} finally {
			silent.close();
		}
		try {
			// "no url" cannot be parsed as a URL, and the MalformedURLException comes out wrapped
			// rather than thrown as it is.
			new HttpRpcClient("no url").sendUniqueRequest(new HttpRpcRequest("p", "v"));
			fail("no RpcException");
		} catch(RpcException ex) {
			assertTrue(ex.getCause() instanceof MalformedURLException);
		}
	}
}
