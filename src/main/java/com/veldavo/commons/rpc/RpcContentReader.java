/*
 * Reads typed values in sequence from a separator-delimited string, advancing the tokenMark cursor
 * one token per read. An empty token, or a read past the end, yields null, 0 or false. A child
 * object's section starts with its token count, so readChild and readChildTokens can cut out
 * exactly that child's tokens.
 */
package com.veldavo.commons.rpc;

import java.sql.Timestamp;

public class RpcContentReader {
	public RpcContentReader(String content) {
		// String.split drops trailing empty tokens, but a read past the end returns NULL_TOKEN, so
		// the result is the same.
		tokens = content.split("\\|");
	}
	
	public RpcContentReader(String content, String separatorRegex) {
		tokens = content.split(separatorRegex);
	}
	
	public int countTokens() {
		return tokens.length;
	}
	
	/**
	 * This method reads the next token
	 * @return the read token
	 */
	public String readToken() {
		return nextToken();
	}
		
	public String readTokens(int tokenCount) {
		return readTokens(tokenCount, HttpRpcProtocol.DEFAULT_CONTENT_SEPARATOR);
	}
	
	/**
	 * Every token is followed by the separator, the last one included. For example, "2", "a", "b"
	 * become "2|a|b|".
	 */
	public String readTokens(int tokenCount, char separator) {
		StringBuffer result = new StringBuffer();
		for(int i = 0; i < tokenCount; i++) {
			result.append(readToken()).append(separator);
		}
		return result.toString();
	}
	
	/***
	 * Read the children of a hierarchical object. This method consumes the children tokens, moving
	 * the internal pointer to the first token next to this children.
	 */
	public String readChildTokens() {
		// Example: with the cursor on "2" in "2|x|y|z", readInt returns 2, the cursor steps back,
		// and readTokens(3) returns "2|x|y|". The cursor then rests on "z".
		int childTokensCount = readInt();
		goToPreviousToken();
		return readTokens(childTokensCount + 1);
	}
	
	public RpcSerializable readChild(RpcSerializable child) {
		int childTokensCount = readInt();
		// A count of 0, or an empty count token, consumes only the count token and leaves child
		// unchanged.
		if(childTokensCount == 0) {
			return null;
		} else {
			goToPreviousToken();
			child.fromString(readTokens(childTokensCount + 1));
			return child;
		}		
	}
	
	public Short readShort() {
		String token = nextToken();
		if(isTokenNull(token)) {
			return null;
		} else {
			return new Short(token);
		}
	}
	
	public int readInt() {
		String token = nextToken();
		if(isTokenNull(token)) {
			return 0;
		} else {
			// A non-numeric token throws NumberFormatException.
			return Integer.parseInt(token);
		}			
	}
	
	public Integer readInteger() {
		String token = nextToken();
		if(isTokenNull(token)) {
			return null;
		} else {
			return new Integer(token);
		}
	}
	
	public Long readLong() {
		String token = nextToken();
		if(isTokenNull(token)) {
			return null;
		} else {
			return new Long(token);
		}
	}
	
	public Float readFloat() {
		String token = nextToken();
		if(isTokenNull(token)) {
			return null;
		} else {
			return new Float(token);
		}
	}
		
	public String readString() {
		String token = nextToken();
		if(isTokenNull(token)) {
			return null;
		} else {
			return token;
		}
	}
	
	public Timestamp readTimestamp() {
		String token = nextToken();
		if(isTokenNull(token)) {
			return null;
		} else {
			// The token is read as milliseconds since the epoch.
			return new Timestamp(Long.parseLong(token));
		}
	}
	
	public boolean readBool() {
		String token = nextToken();
		if(isTokenNull(token)) {
			return false;
		} else {
			// Only "true", in any letter case, gives true.
			return Boolean.valueOf(token).booleanValue();
		}
	}
	
	public void goToNextToken() {
		tokenMark++;
	}
	
	public void goToPreviousToken() {
		tokenMark--;
	}
	
	private String nextToken() {
		if(tokenMark < tokens.length) {
			return tokens[tokenMark++];
		} else {
			// The cursor advances even past the end, so goToPreviousToken still undoes exactly one
			// read.
			tokenMark++;
			return NULL_TOKEN;
		}
	}
	
	private boolean isTokenNull(String token) {
		return NULL_TOKEN.equals(token);
	}
	
	private int tokenMark = 0;
	private String[] tokens;
	private static final String NULL_TOKEN = "";
}
