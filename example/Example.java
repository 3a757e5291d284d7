/*
 * Calls an RPC server through both clients and prints what comes back. Against the server
 * stand-in in stubs/, every value sent comes back on a line of its own.
 */
import java.io.ByteArrayOutputStream;
import java.util.List;

import com.veldavo.commons.rpc.CommonsHttpRpcClient;
import com.veldavo.commons.rpc.HttpRpcClient;
import com.veldavo.commons.rpc.HttpRpcRequest;
import com.veldavo.commons.rpc.HttpRpcResponse;
import com.veldavo.commons.rpc.RpcContentReader;
import com.veldavo.commons.rpc.RpcContentWriter;
import com.veldavo.commons.rpc.RpcSerializable;

public class Example {

	public static void main(String[] args) {
		// args[0] is the server URL; running with no arguments throws
		// ArrayIndexOutOfBoundsException.
		HttpRpcClient client = new HttpRpcClient(args[0]);
		print("HttpRpcClient", client.sendUniqueRequest(new HttpRpcRequest("name", "Ada Lovelace").append("lang", new String[] {"en", "fr"})));
		
		CommonsHttpRpcClient commons = new CommonsHttpRpcClient(args[0]);
		commons.setConnectionTimeout(5000);
		print("CommonsHttpRpcClient", commons.sendUniqueRequest(new HttpRpcRequest("city", "Paris & London")));
		
		System.out.println("typed read: " + client.sendUniqueRequest(new HttpRpcRequest("count", "42")).deserializeInt());
		
		// Point("home", 3) writes "2|home|3|" and Point("work", null) writes "2|work||"; both go
		// under the same name.
		HttpRpcRequest request = new HttpRpcRequest()
			.append("point", new Point("home", Integer.valueOf(3)).toString())
			.append("point", new Point("work", null).toString());
		List points = client.sendUniqueRequest(request).deserializeObjects(Point.class);
		for(int i = 0; i < points.size(); i++) {
			Point point = (Point) points.get(i);
			// The second point's x is null and prints as "null".
			System.out.println("record: " + point.label + " at " + point.x);
		}
		
		client.setSessionId("session-1");
		client.sendUniqueRequest(new HttpRpcRequest("ping", "pong"));
		System.out.println("session status:" + client.getLastStatusMessage());
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The body is copied raw, so the output includes the "RPC_OK" marker line before "raw
		// body".
		client.sendUniqueBulkRequest(new HttpRpcRequest("file", "raw body"), out);
		System.out.print("bulk:\n" + out.toString());
	}
	
	private static void print(String title, HttpRpcResponse response) {
		System.out.println(title + " ok=" + response.isOk());
		for(int i = 1; i < response.getResponseSize(); i++) {
			System.out.println("  " + response.getResponseLine(i));
		}
	}
	
	public static class Point implements RpcSerializable {
		public Point() {
		}
		
		public Point(String label, Integer x) {
			this.label = label;
			this.x = x;
		}
		
		/**
		 * The first readInt skips the token count the writer puts in front.
		 */
		public void fromString(String value) {
			RpcContentReader reader = new RpcContentReader(value);
			reader.readInt();
			label = reader.readString();
			x = reader.readInteger();
		}
		
		public String toString() {
			return new RpcContentWriter().append(label).append(x).toString();
		}
		
		private String label;
		private Integer x;
	}
}
