/*
 * Checks the rules the clients rely on, without a server. It covers how request bodies are
 * encoded, how reply lines are parsed into the OK flag, the size and the status, and which charset
 * is chosen. It also covers how RpcContentWriter and RpcContentReader lay out records as a token
 * count followed by separated tokens, with children nested inline.
 */
package com.veldavo.commons.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.Timestamp;

import org.junit.Test;

/**
 * The rules the jobs rest on: the request body, reply parsing, the charset choice and records.
 */
public class RpcRulesTest {

	@Test
	public void requestBodyEncodesValuesOnly() {
		HttpRpcRequest request = new HttpRpcRequest("q", "a b&c").append("x y", new String[] {"1", "="});
		// Only values are URL-encoded: a space becomes '+', '&' becomes %26 and '=' becomes %3D.
		// The name "x y" is kept as it is.
		assertEquals("q=a+b%26c&x y=1&x y=%3D", request.toString());
	}
	
	@Test
	public void replyParsing() throws IOException {
		HttpRpcResponse response = parse(new HttpRpcProtocol(), "RPC_ERR\nRPC_OK\nRPC_STATUS first\nRPC_STATUSlast\n");
		assertFalse(response.isOk());
		assertEquals(4, response.getResponseSize());
		assertEquals("last", response.getStatusMessage());
		
		// Custom markers work the same way. A last line without a newline is still read, and "été"
		// decodes correctly through UTF-8.
		response = parse(new HttpRpcProtocol("YES", "NO", "MSG:"), "YES\nMSG:\u00e9t\u00e9");
		assertTrue(response.isOk());
		assertEquals("\u00e9t\u00e9", response.getStatusMessage());
		
		// An empty reply is not OK, has no lines and has no status.
		response = parse(new HttpRpcProtocol(), "");
		assertFalse(response.isOk());
		assertEquals(0, response.getResponseSize());
		assertNull(response.getStatusMessage());
	}
	
	@Test
	public void charsetChoice() {
		HttpRpcResponse response = new HttpRpcResponse();
		// A charset passed in wins over the header.
		assertEquals("UTF-16", response.getCharset("UTF-16", "text/plain; charset=UTF-8"));
		assertEquals("UTF-8", response.getCharset(null, "text/plain; charset=UTF-8; x=y"));
		// The header's charset is taken only from the part right after the media type. Anywhere
		// else, or when it is missing, ISO-8859-1 is used.
		assertEquals("ISO-8859-1", response.getCharset(null, "text/plain; x=y; charset=UTF-8"));
		assertEquals("ISO-8859-1", response.getCharset(null, "text/plain"));
		assertEquals("ISO-8859-1", response.getCharset(null, null));
	}
	
	@Test
	public void recordsKeepEveryValueKind() {
		Timestamp time = new Timestamp(1234567890L);
		String content = new RpcContentWriter().append(true).append("s").append(new Short((short) 1)).append(new Integer(2))
			.append(new Long(3)).append(new Float(4.5f)).append(time).append((Integer) null).append((String) null).toString();
		// The count 9 comes first. Every value is followed by '|', a Timestamp is written as its
		// milliseconds and a null as an empty token.
		assertEquals("9|true|s|1|2|3|4.5|1234567890|||", content);
		RpcContentReader reader = new RpcContentReader(content);
		assertEquals(9, reader.readInt());
		assertTrue(reader.readBool());
		assertEquals("s", reader.readString());
		assertEquals(new Short((short) 1), reader.readShort());
		assertEquals(new Integer(2), reader.readInteger());
		assertEquals(new Long(3), reader.readLong());
		assertEquals(new Float(4.5f), reader.readFloat());
		assertEquals(time, reader.readTimestamp());
		// Trailing empty tokens are dropped by split; reading them still gives null.
		assertNull(reader.readInteger());
		assertNull(reader.readString());
		assertNull(reader.readTimestamp());
		// A missing int reads as 0 and a missing bool as false, not as an error.
		assertEquals(0, reader.readInt());
		assertFalse(reader.readBool());
		
		content = new RpcContentWriter(';').append("a").append((Long) null).append("b").toString();
		// Three values give "3;" followed by "a;", an empty token for the null, and "b;".
		assertEquals("3;a;;b;", content);
		reader = new RpcContentReader(content, ";");
		reader.readInt();
		// Each of the two tokens is followed by '|', even though this record was written with ';'.
		assertEquals("a||", reader.readTokens(2));
		assertEquals("b", reader.readString());
	}
	
	@Test
	public void recordsKeepTheirChildren() {
		TestRecord grandchild = new TestRecord("g", new Integer(3), null, "z");
		TestRecord parent = new TestRecord("p", new Integer(1), new TestRecord("c", null, grandchild, "x"), "y");
		// The count covers nested tokens too. The grandchild is "4|g|3||z|", the child
		// "8|c||4|g|3||z|x|", and the parent counts p, 1, then the child's 8 tokens plus its own
		// count, and y, giving 12.
		assertEquals("12|p|1|8|c||4|g|3||z|x|y|", parent.toString());
		RpcContentReader reader = new RpcContentReader(parent.toString());
		reader.readInt();
		reader.readString();
		reader.readInteger();
		// readChildTokens gives the child's own string with its count, so reading continues at
		// "y".
		assertEquals(parent.child.toString(), reader.readChildTokens());
		assertEquals("y", reader.readString());
		
		TestRecord read = new TestRecord();
		read.fromString(parent.toString());
		assertNull(read.child.number);
		assertEquals("g", read.child.child.name);
		assertEquals(new Integer(3), read.child.child.number);
		assertEquals("x", read.child.after);
		assertEquals("y", read.after);
		
		// An empty child is one empty token, and reads back as null.
		read.fromString(new TestRecord("e", null, null, "z").toString());
		assertNull(read.child);
		assertEquals("z", read.after);
	}
	
	private HttpRpcResponse parse(HttpRpcProtocol protocol, String reply) throws IOException {
		HttpRpcResponse response = new HttpRpcResponse();
		response.parseResponse(protocol, new ByteArrayInputStream(reply.getBytes("UTF-8")), "UTF-8");
		return response;
	}
}
