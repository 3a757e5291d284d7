/*
 * Implemented by objects that rebuild themselves from a response line or a child token string.
 */
package com.veldavo.commons.rpc;

public interface RpcSerializable {
	public void fromString(String value);
}
