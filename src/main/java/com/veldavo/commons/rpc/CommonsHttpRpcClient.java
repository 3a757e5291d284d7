/*
 * Replaces the HttpURLConnection transport of HttpRpcClient with a commons HttpClient.
 * openConnection creates or reuses the client, and sendRequest posts through a
 * CommonsHttpRpcRequest. The executed method is kept in a field, so readResponse and
 * readBulkResponse read from it and disconnect releases it. Calls must go in the order
 * openConnection, sendRequest, then a read. The inherited sendUniqueRequest follows that order
 * through these overrides.
 */
package com.veldavo.commons.rpc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;

public class CommonsHttpRpcClient extends HttpRpcClient {

	public CommonsHttpRpcClient(String server, HttpRpcProtocol protocol) {
		super(server, protocol);
	}
	
	public CommonsHttpRpcClient(String server) {
		super(server);
	}
	
	public void sendRequest(HttpRpcRequest request) {
		CommonsHttpRpcRequest commonsReq;
		
		if(request instanceof CommonsHttpRpcRequest) {
			commonsReq = (CommonsHttpRpcRequest)request;
		} else {		
			// Wrapping copies only the parameter list of the given request.
			commonsReq = new CommonsHttpRpcRequest(request);			
		}
		commonsReq.setHttpClient(httpClient);
		commonsReq.setSessionId(sessionId);
		commonsReq.setServer(server);
		// The inherited connection field is passed along but is not used by the commons request.
		commonsReq.send(connection);
		// Kept so that readResponse, readBulkResponse and disconnect act on this exchange.
		method = commonsReq.getUsedMethod();
	}
	
	public HttpRpcResponse readResponse() {
		CommonsHttpRpcResponse response = new CommonsHttpRpcResponse(protocol, method); 
		lastStatusMessage = response.getStatusMessage();
		return response;
	}
	
	public void readBulkResponse(OutputStream out) {
		byte[] buf = new byte[1024];
		InputStream in;
		
		try {
			in = method.getResponseBodyAsStream();
			try {
				int len;
				while((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}			
			} finally {
				in.close();
			}
  		} catch(IOException ex) {
  			throw new RpcException(ex);
  		}
	}
	
	public void setConnectionTimeout(int timeout) {
		// This takes effect only at the next openConnection. The default of -1 keeps HttpClient's
		// own socket timeout.
		connectionTimeout = timeout;
	}
	
	public void openConnection() {
		if(httpClient == null) {
			httpClient = new HttpClient();
		} 
		if (connectionTimeout != -1) {
			httpClient.getParams().setSoTimeout(connectionTimeout);
		}
	}
	
	public void disconnect() {
		// Returns the underlying connection to the HttpClient connection manager.
		if(method != null)
			method.releaseConnection();
		method = null;
	}
	
	/**
	 * Not serialized: openConnection makes a new client when this is null.
	 */
	private transient HttpClient httpClient;
	private HttpMethod method;
	private int connectionTimeout = -1;
}
