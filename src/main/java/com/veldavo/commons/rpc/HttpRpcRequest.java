package com.veldavo.commons.rpc;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This class encapsulates parameters and their values and sends them
 * as a form-urlencoded body.
 */

public class HttpRpcRequest {

	/**
	 * Creates a request with no parameters.
	 */
	public HttpRpcRequest() {
		super();
		parameters = new ArrayList();
	}
	
	/**
	 * Creates a request with a single parameter.
	 * 
	 * @param parameter parameter name
	 * @param value parameter value
	 */
	public HttpRpcRequest(String parameter, String value) {
		this();
		append(parameter, value);
	}
	
	/**
	 * Adds a new parameter with an associated value.<BR>
	 * 
	 * @param parameter
	 * @param value
	 */
	public HttpRpcRequest append(String parameter, String value) {
		parameters.add(new ParameterValuePair(parameter, value));
		return this;
	}
	
	/**
	 * Adds all the values with the associated parameter.
	 * 
	 * @param parameter
	 * @param values
	 * @return this request
	 */
	public HttpRpcRequest append(String parameter, String[] values) {
		// values must not be null. Each value becomes its own pair under the same name, so the
		// name repeats in the body.
		for(int i = 0; i < values.length; i++) {
			append(parameter, values[i]);
		}		
		return this;
	}
	
	
	/**
	 * @return the representation of this message that is sent to the http server
	 */
	public String toString() {
		return buildBody();
	}
	
	/**
	 * @return the parameters that compose this request
	 */
	public ParameterValuePair[] getParameters() {
		// Returns a new array, so changing it does not change the request.
		return (ParameterValuePair[]) parameters.toArray(new ParameterValuePair[parameters.size()]);
	}
	
	protected void send(HttpURLConnection connection) throws RpcException {
		String line = buildBody();
		
		if(log.isDebugEnabled())
			log.debug(new StringBuffer().append("RPC REQUEST: ").append(line).toString());
		try {
			OutputStream os = connection.getOutputStream();
			try {
				// The writer uses the platform default charset.
				OutputStreamWriter writer = new OutputStreamWriter(os);
				try {
					writer.write(line);
				} finally {
					// Closing the writer flushes the body to the connection.
					writer.close();
				}			
			} finally {
				os.close();
			}
		} catch(IOException ex) {
			throw new RpcException(ex);
		}
	}
	
	protected String buildBody() {
		StringBuffer line = new StringBuffer();
		ParameterValuePair p;
		int size = parameters.size();
		for(int i = 0; i < size; i++) {
			p = (ParameterValuePair) parameters.get(i);
			if(i > 0) {
				line.append('&');
			}
			// Only values are URL-encoded; names are written as given. For example, append("q", "a
			// b&c") produces "q=a+b%26c".
			line.append(p.getName()).append('=').append(encode(p.getValue()));
		}	
		return line.toString();
	}
	
	private String encode(String s) {
		return URLEncoder.encode(s);
	}
	
	protected List parameters; 
	private static final Logger log = Logger.getLogger(HttpRpcRequest.class);
}
