/*
 * Holds the markers that parseResponse checks: a reply is OK when its first line equals
 * responseOk, and a line that starts with responseStatus carries the status message after that
 * prefix. The no-argument constructor uses the defaults.
 */
package com.veldavo.commons.rpc;

import java.io.Serializable;

public class HttpRpcProtocol implements Serializable {
	public HttpRpcProtocol(String responseOk, String responseError, String responseStatus) {
		this.responseOk = responseOk;
		this.responseError = responseError;
		this.responseStatus = responseStatus;
	}
			
	public HttpRpcProtocol() {
		this(DEFAULT_RESPONSE_OK, DEFAULT_RESPONSE_ERROR, DEFAULT_RESPONSE_STATUS);
	}
	
	public String responseOk() {
		return responseOk;
	}
	
	public String responseError() {
		return responseError;
	}
	
	public String responseStatus() {
		return responseStatus;
	}
	
	private String responseOk;
	private String responseError;
	private String responseStatus;
	
	public static final String DEFAULT_RESPONSE_OK = "RPC_OK";
	public static final String DEFAULT_RESPONSE_ERROR = "RPC_ERR";
	public static final String DEFAULT_RESPONSE_STATUS = "RPC_STATUS";
	/**
	 * The '|' token separator used by default in RpcContentReader and RpcContentWriter.
	 */
	public static final char DEFAULT_CONTENT_SEPARATOR = '|';
}
