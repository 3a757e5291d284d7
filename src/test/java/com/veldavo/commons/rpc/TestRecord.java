/*
 * Serves as a record type that round-trips through RpcContentWriter and RpcContentReader. toString
 * writes name, number, child and after; fromString skips the leading count and reads them back in
 * the same order. Because the child is nested inline as its own count and tokens, "after" is read
 * correctly past it.
 */
package com.veldavo.commons.rpc;

/**
 * A record of the tests: a name, a number, a child record, then a value after the child.
 */
public class TestRecord implements RpcSerializable {
	public TestRecord() {
	}
	
	public TestRecord(String name, Integer number, TestRecord child, String after) {
		this.name = name;
		this.number = number;
		this.child = child;
		this.after = after;
	}
	
	public void fromString(String value) {
		RpcContentReader reader = new RpcContentReader(value);
		reader.readInt();
		name = reader.readString();
		number = reader.readInteger();
		// A child written as null is one empty token, and it reads back as null.
		child = (TestRecord) reader.readChild(new TestRecord());
		after = reader.readString();
	}
	
	public String toString() {
		return new RpcContentWriter().append(name).append(number).append(child).append(after).toString();
	}
	
	String name;
	Integer number;
	TestRecord child;
	String after;
}
