// Stand-in for the offers network's points server (can't be had here), on 127.0.0.1: answers
// GET /MobileAPI/get-points for the app id and secret it is given, with the points set for each
// client, signed as "md5(clientId+appId+points+secret),points". A wrong app id or token is refused.
// The SDK's fixed https URL reaches it through a TlsTunnel set up for its host and this server's port.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PointsServer extends StubServer {
	private final String appId;
	private final String secretKey;
	private final Map<String, String> points = new ConcurrentHashMap<String, String>();

	public PointsServer(String appId, String secretKey) throws IOException {
		this.appId = appId;
		this.secretKey = secretKey;
	}

	public void setPoints(String clientId, String balance) {
		points.put(clientId, balance);
	}

	@Override
	void handle(HttpExchange ex, String path, Map<String, String> q) throws Exception {
		String clientId = q.get("client_id");
		if (!path.equals("/MobileAPI/get-points") || !appId.equals(q.get("app_id")) || clientId == null) {
			reply(ex, 404, "text/plain", "Unknown app".getBytes("UTF-8"));
		} else if (!md5(clientId + appId + secretKey).equals(q.get("token"))) {
			reply(ex, 403, "text/plain", "Bad token".getBytes("UTF-8"));
		} else {
			String balance = points.containsKey(clientId) ? points.get(clientId) : "0";
			reply(ex, 200, "text/plain", (md5(clientId + appId + balance + secretKey) + "," + balance).getBytes("UTF-8"));
		}
	}

	static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		return String.format("%032x", new BigInteger(1, digest));
	}
}
