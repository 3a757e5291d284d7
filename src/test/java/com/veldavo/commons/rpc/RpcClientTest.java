package com.veldavo.commons.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/**
 * The jobs that both clients have, one body for both, against the server stand-in.
 */
@RunWith(Parameterized.class)
public class RpcClientTest extends StubServerCase {

	@Parameters(name = "{0}")
	public static Object[] clientTypes() {
		return new Object[] { HttpRpcClient.class, CommonsHttpRpcClient.class };
	}
	
	public RpcClientTest(Class clientType) {
		this.clientType = clientType;
	}
	
	@Test
	public void callReturnsTheSentValues() throws Exception {
		HttpRpcClient client = client(url);
		HttpRpcRequest request = new HttpRpcRequest("q", "a b&c=d").append("n", new String[] {"1", "2"});
		HttpRpcResponse response = client.sendUniqueRequest(request);
		assertTrue(response.isOk());
		// There are four lines: the RPC_OK marker, "a b&c=d", "1" and "2".
		assertEquals(4, response.getResponseSize());
		assertEquals("a b&c=d", response.getResponseLine(1));
		assertEquals("2", response.getResponseLine(3));
		assertNull(response.getStatusMessage());
		
		// Called step by step in this order, the client gives the same echo as sendUniqueRequest.
		client.openConnection();
		client.sendRequest("p", "v");
		response = client.readResponse();
		client.disconnect();
		assertEquals("v", response.getResponseLine(1));
	}
	
	@Test
	public void sessionIdTravelsAsCookie() throws Exception {
		HttpRpcClient client = client(url);
		client.setSessionId("S1");
		// The leading space stays because only the "RPC_STATUS" marker is cut from "RPC_STATUS
		// session S1".
		assertEquals(" session S1", client.sendUniqueRequest(new HttpRpcRequest("p", "v")).getStatusMessage());
		assertEquals(" session S1", client.getLastStatusMessage());
	}
	
	@Test
	public void bulkReplyIsCopiedRaw() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		client(url).sendUniqueBulkRequest(new HttpRpcRequest("p", "v"), out);
		// The marker line is copied too, so the bulk output is the reply body byte for byte.
		assertEquals("RPC_OK\nv\n", out.toString("UTF-8"));
	}
	
	@Test
	public void errorRepliesAndFailedCallsSurface() throws Exception {
		HttpRpcResponse response = client(url).sendUniqueRequest(new HttpRpcRequest());
		assertFalse(response.isOk());
		assertEquals(" no parameter was sent", response.getStatusMessage());
		
		// Port 0 gives a free port. The thread keeps accepting and closing until the test closes
		// the socket, which ends accept with an IOException.
		final ServerSocket closing = new ServerSocket(0);
		String closingUrl = "http://127.0.0.1:" + closing.getLocalPort() + "/";
		// Every connection is closed unanswered, so reading the reply fails.
		new Thread() {
			public void run() {
				try {
					while(true) {
						closing.accept().close();
					}
				} catch(IOException ex) {
					// closed by the test
				}
			}
		}.start();
		try {
			assertCallFails(closingUrl);
		} finally {
			closing.close();
		}
		// Nothing listens there any more, so the connection is refused.
		assertCallFails(closingUrl);
	}
	
	@Test
	public void clientKeptBetweenCallsCallsAgain() throws Exception {
		HttpRpcClient client = client(url);
		client.setSessionId("S2");
		client.sendUniqueRequest(new HttpRpcRequest("p", "v"));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		// Writing the client needs it to be Serializable. The status checked below shows that the
		// session id "S2" survives the copy.
		out.writeObject(client);
		out.close();
		client = (HttpRpcClient) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		HttpRpcResponse response = client.sendUniqueRequest(new HttpRpcRequest("p", "w"));
		assertEquals("w", response.getResponseLine(1));
		assertEquals(" session S2", response.getStatusMessage());
	}
	
	private void assertCallFails(String url) throws Exception {
		try {
			client(url).sendUniqueRequest(new HttpRpcRequest("p", "v"));
			fail("no RpcException");
		} catch(RpcException ex) {
			// Only IOException is checked, because a reply cut short and a refused connection give
			// different subclasses.
			assertTrue(ex.getCause() instanceof IOException);
		}
	}
	
	private HttpRpcClient client(String url) throws Exception {
		return (HttpRpcClient) clientType.getConstructor(new Class[] {String.class}).newInstance(new Object[] {url});
	}
	
	private Class clientType;
}
