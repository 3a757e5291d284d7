/*
 * Parses the body of an already executed HttpClient method into response lines, using a charset
 * taken from its headers.
 */
package com.veldavo.commons.rpc;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpMethod;

public class CommonsHttpRpcResponse extends HttpRpcResponse {
	
	public CommonsHttpRpcResponse(HttpRpcProtocol protocol, HttpMethod method) {
		super();
		
		String enc = null;
		String ct = null;
		InputStream input;
		Header header;
		
		try {
			input = method.getResponseBodyAsStream();
			header = method.getResponseHeader("content-encoding");
			if(header != null) {
				enc = header.getValue();
			}
			header = method.getResponseHeader("content-type");
			if(header != null) {
				ct = header.getValue();
			}
			// If there is no content-encoding and no charset in the content-type, getCharset falls
			// back to ISO-8859-1.
			parseResponse(protocol, input, getCharset(enc,ct));		
		} catch (IOException ex) {
			throw new RpcException(ex);
		}
	}
}
