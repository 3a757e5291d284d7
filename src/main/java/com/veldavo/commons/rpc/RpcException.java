/*
 * Keeps the original failure as its cause, which the tests check, such as SocketTimeoutException
 * or MalformedURLException.
 */
package com.veldavo.commons.rpc;

/**
 * Unchecked wrapper around the checked exceptions met while sending a request or reading a reply.
 */
public class RpcException extends RuntimeException {
	public RpcException(Throwable cause) {
		super(cause);
	}
}
