/*
 * Tests HttpClient against the fixture server. They cover how the settings and promotion bodies
 * are parsed, the identifying headers, one-time confirmation tokens, the query parameters built
 * for each PlayAdsType, HTTP error codes, and a body that is not JSON. Each test starts its own
 * server. tearDown clears the static base URL, OEM id and response cache so later tests start
 * clean.
 */
package com.zaldenia.playads.http;

import static com.zaldenia.playads.PlayAdsFixture.APP_ID;
import static com.zaldenia.playads.PlayAdsFixture.SECRET;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Color;

import com.sun.net.httpserver.HttpServer;
import com.zaldenia.playads.PlayAdsFixture;
import com.zaldenia.playads.api.PlayAdsType;
import com.zaldenia.playads.model.Promo;
import com.zaldenia.playads.model.http.GameServerResponse;
import com.zaldenia.playads.model.http.SettingsServerResponse;
import com.zaldenia.playads.persist.InMem;
import com.zaldenia.playads.persist.Prefs;

import java.math.BigInteger;
import java.net.ResponseCache;
import java.security.MessageDigest;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.droidparts.net.http.HTTPException;
import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PromotionsServer;
import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private PromotionsServer server;

	@Before
	public void setUp() throws Exception {
		server = PlayAdsFixture.start("Swing through 40 levels");
	}

	@After
	public void tearDown() {
		server.stop();
		HttpClient.setCustomBaseUrl(null);
		Headers.setOEMId(null);
		ResponseCache.setDefault(null);
	}

	@Test
	public void clientGetsSettingsAndPromotionsAndConfirms() throws Exception {
		UUID token = UUID.randomUUID();
		HttpClient client = new HttpClient(ctx, APP_ID, SECRET, token);
		SettingsServerResponse settings = client.getSettingsResponse();
		assertTrue(settings.success);
		assertEquals("FREE", settings.settings.strings.priceFree);
		// The hex color string from the settings is parsed to an int color.
		assertEquals(Color.parseColor("#1565C0"), settings.settings.colors.downloadButton);
		assertEquals(server.getBaseUrl() + "/images/overlay.png", settings.settings.scratchImageUrl);
		// The app id is sent as a decimal string. The token is never sent raw, only as the SHA-1
		// of its string form. The OEM header is absent while no OEM id is set.
		assertEquals("7", server.lastHeaders.getFirst("X-HitFox-App-Id"));
		assertEquals(sha1(token.toString()), server.lastHeaders.getFirst("X-HitFox-Api-Token"));
		assertNull(server.lastHeaders.getFirst("X-HitFox-Application-Oem"));

		GameServerResponse games = client.getGames(PlayAdsType.SCRATCH_SCREEN, true);
		Promo promo = games.promotions.get(0);
		assertEquals(11, promo.getId());
		assertEquals("Jungle Run", promo.getName());
		assertEquals("Swing through 40 levels", promo.getPromoText());
		assertEquals("market://details?id=com.example.jungle", promo.getStoreUrl());
		assertTrue(client.postConfirmationToken(games.confirmationToken).success);
		// The fixture registers a promotion only under "scratch", so a games_list request finds
		// none.
		assertEquals(0, client.getGames(PlayAdsType.GAME_LIST, false).promotions.size());

		// The context-only constructor takes the app id and secret from InMem's statics and the
		// token from Prefs. The OEM id set through Headers then shows up as a header.
		Headers.setOEMId("oem-1");
		InMem.appId = APP_ID;
		InMem.appSecret = SECRET;
		new HttpClient(ctx).getSettingsResponse();
		assertEquals("oem-1", server.lastHeaders.getFirst("X-HitFox-Application-Oem"));
		assertEquals(sha1(new Prefs(ctx).getAppToken().toString()), server.lastHeaders.getFirst("X-HitFox-Api-Token"));
	}

	@Test
	public void promotionsParamsFollowTheType() {
		// Indexed by ordinal. Two types map to "scratch", and ad_format is the lower-case enum
		// name, so GAME_LIST gives "game_list" while its format is "games_list".
		String[] formats = { "games_list", "scratch", "cover_flow", "memory", "lightweight", "slot_machine", "scratch" };
		for (PlayAdsType type : PlayAdsType.values()) {
			Map<String, String> params = HttpClient.getPromotionsParams(type, false);
			assertEquals(formats[type.ordinal()], params.get("promotion_format"));
			assertEquals(type.name().toLowerCase(), params.get("ad_format"));
			assertEquals("1", params.get("preload"));
		}
		// preload is inverted: false gives "1" and true gives "0".
		assertEquals("0", HttpClient.getPromotionsParams(PlayAdsType.GIFT_SCREEN, true).get("preload"));
	}

	@Test
	public void serverRefusals() throws Exception {
		HttpClient client = new HttpClient(ctx, APP_ID, SECRET, UUID.randomUUID());
		String token = client.getGames(PlayAdsType.SCRATCH_SCREEN, false).confirmationToken;
		assertTrue(client.postConfirmationToken(token).success);
		// A token is accepted once. Reusing it, or sending one the server never issued, fails with
		// HTTP 400, raised as an HTTPException.
		for (String refused : new String[] { token, "made-up" }) {
			try {
				client.postConfirmationToken(refused);
				fail();
			} catch (HTTPException e) {
				assertEquals(400, e.getResponseCode());
			}
		}
		try {
			// A wrong secret is refused with 401 on the first request.
			new HttpClient(ctx, APP_ID, "wrong", UUID.randomUUID()).getSettingsResponse();
			fail();
		} catch (HTTPException e) {
			assertEquals(401, e.getResponseCode());
		}
	}

	@Test(expected = JSONException.class)
	public void bodyThatIsNotJsonThrows() throws Exception {
		// Answers every request with status 200 and an HTML body. The failure therefore comes from
		// JSON parsing, not from the status code.
		HttpServer html = TestSupport.serve(new AtomicReference<>("<html>maintenance</html>"));
		try {
			HttpClient.setCustomBaseUrl("http://127.0.0.1:" + html.getAddress().getPort());
			new HttpClient(ctx, APP_ID, SECRET, UUID.randomUUID()).getSettingsResponse();
		} finally {
			html.stop(0);
		}
	}

	// droidparts writes the SHA-1 as hex without leading zeros
	private static String sha1(String text) throws Exception {
		// The signum 1 keeps a digest with its high bit set positive. toString(16) drops leading
		// zeros, so a digest starting with byte 0x0a gives a string starting with "a".
		return new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))).toString(16);
	}
}
