package com.veldavo.commons.rpc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This class processes the result of an http-post request. 
 */
public class HttpRpcResponse {
	/**
	 * Lets subclasses fill the response through parseResponse with their own stream and charset.
	 */
	protected HttpRpcResponse() {
	}

	public HttpRpcResponse(HttpRpcProtocol protocol, HttpURLConnection connection) {
		try {
			parseResponse(protocol, connection.getInputStream(), getCharset(connection)); 
		} catch(IOException ex) {
			throw new RpcException(ex);
		}
	}
	public boolean isOk() {
		return isOk;
	}
	
	public int getResponseSize() {
		return response.size();
	}
	
	/**
	 * @return the line of the response at the given index
	 */
	public String getResponseLine(int i) {
		return (String) response.get(i);
	}
	
	/**
	 * @return the status message
	 */
	public String getStatusMessage() {
		return status;
	}
	
	/**
	 * 
	 * @return true if the second line of this response is "true" otherwise it returns false
	 * @see Boolean
	 */
	public Boolean deserializeBoolean() {
		// Line 0 is the ok/error marker, so single values are on line 1 and the response needs at
		// least two lines. Any text other than "true", ignoring case, gives false.
		return new Boolean(getResponseLine(1));
	}
	
	/**
	 * 
	 * @return the second line of this response as a Integer
	 * @see Integer
	 */
	public Integer deserializeInteger() {
		// Non-numeric text throws NumberFormatException.
		return new Integer(getResponseLine(1));
	}
	
	/**
	 * 
	 * @return the second line of this response as a primitive int
	 */
	public int deserializeInt() {
		return Integer.parseInt(getResponseLine(1));
	}
	
	public Long deserializeLong() {
		return new Long(getResponseLine(1));
	}
	
	/**
	 * 
	 * @return a map containing the properties of this response
	 */
	public Map deserializeProperties() {
		// Line 0 is the marker, so each remaining line gives one entry.
		Map props = new HashMap(getResponseSize()-1);
		String line;
		String name;
		String value;
		for(int i = 1, size = getResponseSize(); i < size; i++) {
			line =  getResponseLine(i);
			// Splits at the last '|', so names may contain '|' but values may not. For example,
			// "a|b|c" gives name "a|b" and value "c". Every line after the first must contain '|'.
			name = line.substring(0, line.lastIndexOf("|"));
			value = line.substring(line.lastIndexOf("|") + 1);
			props.put(name, value);
		}
		return props;
	}
		
	/**
	 * 
	 * @param requiredType the type of the required objects implementing RpcSerializable.
	 *  
	 * @return a list of <code>requiredType</code> objects
	 * @see RpcSerializable
	 */	
	public List deserializeObjects(Class requiredType) {
		List objects = new ArrayList();
		RpcSerializable object;
		for(int i = 1, size = getResponseSize(); i < size;i++) {
			try {
				// requiredType must implement RpcSerializable and have an accessible no-argument
				// constructor. Each line after the marker becomes one object.
				object = (RpcSerializable) requiredType.newInstance();
				object.fromString(getResponseLine(i));
				objects.add(object);
			} catch(InstantiationException ex) {
				throw new RpcException(ex);
			} catch(IllegalAccessException ex) {
				throw new RpcException(ex);
			}
		}	
		return objects;
	}
	
	
	/**
	 * Reads lines from input lines and stores them into response data structure.
	 * @param protocol
	 * @param urlin
	 * @param charset
	 * @throws IOException
	 */
	protected void parseResponse(HttpRpcProtocol protocol, InputStream urlin, String charset) throws IOException {
		log.debug("Reading response");
		// Reset so a parse never keeps lines or state from an earlier stream.
		response = new ArrayList();
		isOk = false;
		try {
			BufferedReader input = new BufferedReader(new InputStreamReader(urlin, charset));
			try {
				String line = input.readLine();
				// Only the first line decides isOk; an empty body gives false.
				isOk = protocol.responseOk().equals(line);
				while (line != null) {
					// Status lines stay in the line list too. With several, the last one wins, and
					// status stays null if there is none.
					if(line.startsWith(protocol.responseStatus())) {
						status = line.substring(protocol.responseStatus().length());
					}
					response.add(line);
					if(log.isDebugEnabled())
						log.debug(new StringBuffer().append("RESPONSE: ").append(line).toString());
					line = input.readLine();
				} 
			} finally {
				input.close();
			}
		} catch(IOException ex) {
			throw new RpcException(ex);
		} finally {
			// urlin is closed even when building the reader fails, for example on an unknown
			// charset.
			urlin.close();
		}
	}
	
	private String getCharset(URLConnection conn) {
		return getCharset(conn.getContentEncoding(), conn.getContentType());
	}
	
	protected String getCharset(String contentEncoding, String contentType) {
		// A content-encoding value wins over the content-type charset. Only the first parameter is
		// checked. For example, "text/plain; charset=UTF-8; x=y" gives "UTF-8", but "text/plain;
		// x=y; charset=UTF-8" falls back to ISO-8859-1.
		if (contentEncoding == null && contentType != null) {
			int pos = contentType.indexOf(';');
			if (pos > -1) {
				contentType = contentType.substring(pos + 1).trim();
				pos = contentType.indexOf('=');
				if (pos != -1 && contentType.substring(0, pos).equalsIgnoreCase("charset")) {
					contentEncoding = contentType.substring(pos + 1).trim();
					if (contentEncoding.indexOf(';') != -1) {
						contentEncoding = contentEncoding.substring(0, contentEncoding.indexOf(';')).trim();
					}
				}
			}
		}
		if (contentEncoding == null || contentEncoding.length() == 0) {
			contentEncoding = "ISO-8859-1";
		}
		return contentEncoding;
	}	
	//various data structures
	private boolean isOk;
	private String status;
	private List response;
	private static final Logger log = Logger.getLogger(HttpRpcResponse.class);
}
