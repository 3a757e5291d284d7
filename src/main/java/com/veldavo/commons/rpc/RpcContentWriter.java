package com.veldavo.commons.rpc;

import java.sql.Timestamp;

/**
 * Builds "count|tok1|tok2|...|". For example, append("a").append((Integer) null) gives "2|a||".
 */
public class RpcContentWriter {
	public RpcContentWriter() {
		this(HttpRpcProtocol.DEFAULT_CONTENT_SEPARATOR);
	}
	
	public RpcContentWriter(char separator) {
		this.separator = separator;
	}
	
	public RpcContentWriter append(boolean value) {
		return internalAppend(Boolean.toString(value));
	}
	
	public RpcContentWriter append(String value) {
		return internalAppend(value);
	}
	
	public RpcContentWriter append(Short value) {
		// Null boxed values become empty tokens, which RpcContentReader reads back as null.
		return internalAppend(value);
	}
	
	public RpcContentWriter append(Integer value) {
		return internalAppend(value);
	}

	public RpcContentWriter append(Long value) {
		return internalAppend(value);
	}
	
	public RpcContentWriter append(Float value) {
		return internalAppend(value);
	}
	
	public RpcContentWriter append(Timestamp value) {
		return internalAppend(value != null ? Long.toString(value.getTime()) : "");
	}
	
	public RpcContentWriter append(RpcSerializable value) {
		if (value == null) {
			return internalAppend("");
		} else {
			String child = value.toString();
			// The child's toString must be non-empty and end with the separator. Dropping that
			// last character keeps a single separator. The child's count token and all its own
			// tokens count here, so readers can skip children that have children.
			tokenCounter += Integer.parseInt(child.substring(0, child.indexOf(separator)));
			return internalAppend(child.substring(0, child.length() - 1));			
		}
	}
	
	public String toString() {
		return new StringBuffer()
		.append(Integer.toString(tokenCounter))
		.append(Character.toString(separator))
		.append(tokens.toString())
		.toString();
	}
	
	private RpcContentWriter internalAppend(Object token) {
		tokenCounter++;
		tokens.append(token != null ? token.toString() : "")
		.append(separator);
		return this;
	}
	
	private StringBuffer tokens = new StringBuffer();
	private int tokenCounter = 0;
	private char separator;
}
