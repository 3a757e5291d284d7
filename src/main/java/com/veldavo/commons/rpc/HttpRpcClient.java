/*
 * Posts form-encoded requests over HttpURLConnection and parses line-based replies according to an
 * HttpRpcProtocol. The call order is openConnection, sendRequest, then readResponse or
 * readBulkResponse, then disconnect. The sendUnique methods bundle these steps and disconnect in a
 * finally block. sessionId must be set before opening, and readResponse refreshes
 * lastStatusMessage.
 */
package com.veldavo.commons.rpc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.log4j.Logger;

public class HttpRpcClient implements Serializable {

	public HttpRpcClient(String server) {
		this(server, new HttpRpcProtocol());
	}
	
	public HttpRpcClient(String server, HttpRpcProtocol protocol) {
		this.server = server;
		this.protocol = protocol;
	}
	
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	
	public void openConnection()  {
		try {
			// A malformed server URL raises MalformedURLException, an IOException, which is
			// rethrown as RpcException.
			connection = openConnection(new URL(server));
		} catch(IOException ex) {
			throw new RpcException(ex);
		}
	}
	
	public void disconnect() {
		connection.disconnect();
		connection = null;
	}
	
	public void sendRequest(String parameter, String value) {
		HttpRpcRequest request = new HttpRpcRequest(parameter, value);
		sendRequest(request);
	}
	
	public void sendRequest(HttpRpcRequest request) {
		request.send(connection);
	}	
	
	public HttpRpcResponse sendUniqueRequest(HttpRpcRequest request) {
		// Each call uses a fresh connection, and disconnect runs even when sending or parsing
		// throws.
		openConnection();
		try {
			sendRequest(request);
			return readResponse();
			
		} finally {
			disconnect();
		}
	}
	
	public void sendUniqueBulkRequest(HttpRpcRequest request, OutputStream out)  {
		openConnection();
		try {
			sendRequest(request);
			readBulkResponse(out);
		} finally {
			disconnect();
		}
	}
	
	public HttpRpcResponse readResponse() {
		// The whole body is parsed in the constructor, so it has been read before any disconnect.
		HttpRpcResponse response = new HttpRpcResponse(protocol, connection);
		lastStatusMessage = response.getStatusMessage();
		return response;
	}
	
	/**
	 * Copies the raw body in 1024-byte chunks without parsing. It closes the input stream but not
	 * out.
	 */
	public void readBulkResponse(OutputStream out) {
		byte[] buf = new byte[1024];
		InputStream in;
		
		try {
			in = connection.getInputStream();
			try {
				int len;
				while((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}			
			} finally {
				in.close();
			}
  		} catch(IOException ex) {
  			throw new RpcException(ex);
  		}
	}
	
	/**
	 * Stays null until a parsed reply contains a line that starts with the status marker.
	 */
	public String getLastStatusMessage() {
		return lastStatusMessage;
	}
	
	/**
	 * url.openConnection does not contact the server; it only configures the request. doOutput is
	 * needed so that send can write the body.
	 */
	protected HttpURLConnection openConnection(URL url) {
		log.debug(new StringBuffer().append("CONNECTING TO: ").append(url.toString()).toString());
		try {
			HttpURLConnection con = (HttpURLConnection)url.openConnection();
			
			con.setAllowUserInteraction(false);
			con.setUseCaches(false);
			con.setDoInput(true);
			con.setDoOutput(true);		
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			if(sessionId != null) {
				// The session id is sent as a JSESSIONID cookie, but only if it was set before the
				// connection was opened.
				con.setRequestProperty("Cookie", new StringBuffer().append("JSESSIONID=").append(sessionId).toString());
			}
			return con;
			
		} catch (IOException ex) {
			throw new RpcException(ex);
		}
	}
	
	private static final Logger log = Logger.getLogger(HttpRpcClient.class);
	protected String server;
	protected HttpRpcProtocol protocol;
	/**
	 * Connection is generally not thread safe.
	 */
	protected HttpURLConnection connection;
	protected String sessionId;
	protected String lastStatusMessage;
}
