/*
 * Holds a name and a value fixed at construction; there are no setters, so a pair never changes
 * afterwards.
 */
package com.veldavo.commons.rpc;

/**
 * One parameter name with one value of an HttpRpcRequest.
 */
public class ParameterValuePair {
	public ParameterValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}
	
	public String getName() {
		return name;
	}
	
	public String getValue() {
		return value;
	}
	
	private String name;
	private String value;
}
