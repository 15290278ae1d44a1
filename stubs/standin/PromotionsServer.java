// Stand-in for the promotions network's game server (can't be had here), on 127.0.0.1: GET
// /settings answers the settings it is given, GET /promotions the promotions it is given for the
// asked promotion_format with a new confirmation token, POST /promotions/confirm accepts each token
// it gave out once, and /images/ serves the PNGs made by addImage. Requests without the app id,
// secret and api token it knows are refused.
package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromotionsServer extends StubServer {
	private final String appId;
	private final String appSecret;
	private volatile JSONObject settings = new JSONObject();
	private final Map<String, JSONArray> promotions = new ConcurrentHashMap<String, JSONArray>();
	private final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();
	private final Set<String> tokens = ConcurrentHashMap.newKeySet();
	/** The headers of the last API request */
	public volatile Headers lastHeaders;

	public PromotionsServer(int appId, String appSecret) throws IOException {
		this.appId = String.valueOf(appId);
		this.appSecret = appSecret;
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public void setSettings(JSONObject settings) {
		this.settings = settings;
	}

	public void addPromotion(String promotionFormat, JSONObject promotion) {
		promotions.computeIfAbsent(promotionFormat, f -> new JSONArray()).put(promotion);
	}

	/** A plain PNG of one colour, served at the returned URL */
	public String addImage(String name, int width, int height, int argb) throws IOException {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				img.setRGB(x, y, argb);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		images.put(name, png.toByteArray());
		return getBaseUrl() + "/images/" + name;
	}

	@Override
	void handle(HttpExchange ex, String path, Map<String, String> q) throws Exception {
		if (path.startsWith("/images/") && images.containsKey(path.substring(8))) {
			reply(ex, 200, "image/png", images.get(path.substring(8)));
			return;
		}
		Headers h = ex.getRequestHeaders();
		lastHeaders = h;
		JSONObject answer = new JSONObject().put("success", true);
		if (!appId.equals(h.getFirst("X-HitFox-App-Id")) || !appSecret.equals(h.getFirst("X-HitFox-Application-Secret"))
				|| h.getFirst("X-HitFox-Api-Token") == null) {
			json(ex, 401, answer.put("success", false).put("message", "Unknown app"));
		} else if (path.equals("/settings")) {
			json(ex, 200, answer.put("settings", settings));
		} else if (path.equals("/promotions")) {
			JSONArray games = promotions.get(String.valueOf(q.get("promotion_format")));
			String token = UUID.randomUUID().toString();
			tokens.add(token);
			json(ex, 200, answer.put("promotions", games == null ? new JSONArray() : games).put("confirmation_token", token));
		} else if (path.equals("/promotions/confirm") && ex.getRequestMethod().equals("POST")) {
			InputStream in = ex.getRequestBody();
			String token = parse(new String(in.readAllBytes(), "UTF-8")).get("confirmation_token");
			if (token != null && tokens.remove(token)) {
				json(ex, 200, answer);
			} else {
				json(ex, 400, answer.put("success", false).put("message", "Unknown confirmation token"));
			}
		} else {
			json(ex, 404, answer.put("success", false).put("message", "Not found"));
		}
	}

	private static void json(HttpExchange ex, int code, JSONObject body) throws IOException {
		reply(ex, code, "application/json", body.toString().getBytes("UTF-8"));
	}
}
