/*
 * Posts a request's parameters as form fields through a commons HttpClient PostMethod. Before
 * send, the caller sets the client and the server URI, and optionally a session id. Afterwards
 * getUsedMethod exposes the executed method so the response can be read from it.
 */
package com.veldavo.commons.rpc;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.PostMethod;

public class CommonsHttpRpcRequest extends HttpRpcRequest {
	public CommonsHttpRpcRequest() {
		super();
	}
	
	public CommonsHttpRpcRequest(HttpRpcRequest original) {
		super();
		parameters.addAll(original.parameters);
	}
	
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	
	public HttpMethod getUsedMethod() {
		return method;
	}
	
	public void setHttpClient(HttpClient client) {
		this.client = client;
	} 
	
	public void setServer(String serverUri) {
		this.serverUri = serverUri;
	}
	
	/**
	 * The connection argument is ignored. Parameters are added in list order, and both
	 * HttpException and IOException become RpcException.
	 */
	protected void send(HttpURLConnection connection) throws RpcException {
		PostMethod posting = new PostMethod(serverUri);
		// The method is stored before execution, so getUsedMethod returns it even if executeMethod
		// throws.
		method = posting;
		
		if (sessionId != null) {
			posting.addRequestHeader("Cookie", new StringBuffer().append("JSESSIONID=").append(sessionId).toString());
		}
		
		int pairsCount = parameters.size();
		ParameterValuePair pair;		
		
		for (int i = 0; i < pairsCount; i++) {
			pair = (ParameterValuePair) parameters.get(i);
			posting.addParameter(pair.getName(), pair.getValue());
		}	
	
		try {
			client.executeMethod(posting);
			
		} catch (HttpException ex) {
			throw new RpcException(ex);
		} catch (IOException ex) {
			throw new RpcException(ex);
		}
	}
	
	private String sessionId;
	private HttpMethod method;
	private HttpClient client;
	private String serverUri;	
}
