/*
 * Robolectric tests for the offers SDK and its Unity bridge. Each test gets a fresh Activity and a
 * PointsServer reached through a TlsTunnel for manage.adnetwork.example, both stopped after it.
 * The tests cover device-id persistence, checks on required arguments, the offers and popup URLs
 * built by GaltaFenUtils, popup sizing and closing, the success and error paths of a points
 * request, link handling in the WebView tweak, and the bridge driving an agent from another
 * thread. find walks a view tree for the first view of a type, and latestPopup reads the last
 * PopupWindow shown.
 */
package com.galtafen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.await;
import static support.TestSupport.serve;
import static support.TestSupport.unity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

import com.galtafen.popup.CustomPopupHelper;
import com.galtafen.unity.GaltaFenUnityBridge;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PointsServer;
import standin.TlsTunnel;

@RunWith(RobolectricTestRunner.class)
public class GaltaFenSdkTest {
	/**
	 * Every offers and popup URL is expected to begin with this prefix.
	 */
	private static final String OFFERS = "http://offers.adnetwork.example/show?";
	private Activity activity;
	private PointsServer points;
	private TlsTunnel tls;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		points = new PointsServer("app", "secret");
		// Points requests to manage.adnetwork.example reach the server through this tunnel; tests
		// swap it to aim at another server.
		tls = new TlsTunnel("manage.adnetwork.example", points.getPort());
	}

	@After
	public void tearDown() throws Exception {
		points.stop();
		tls.stop();
	}

	@Test
	public void agentKeepsTheDeviceIdAcrossStarts() {
		GaltaFenAgent agent = new GaltaFenAgent(activity, "app", "secret", null, null);
		// With no client id, the agent uses the device id as its client id.
		assertEquals(agent.getUuid(), agent.getClientId());
		// A second agent, now with client id c1, still gets the same uuid from preferences.
		assertEquals(agent.getUuid(), new GaltaFenAgent(activity, "app", "secret", "c1", null).getUuid());
		// The id is the one stored under android_id in the device_id.xml preferences.
		assertEquals(agent.getUuid(), activity.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE).getString("android_id", null));
	}

	@Test
	public void agentNeedsAppIdAndSecret() {
		// Null and empty both fail, for the id and the secret alike, with a NullPointerException
		// carrying the same message.
		for (String[] bad : new String[][] { { null, "s" }, { "", "s" }, { "a", null }, { "a", "" } }) {
			try {
				new GaltaFenAgent(activity, bad[0], bad[1], "c", "i");
				fail();
			} catch (NullPointerException e) {
				assertEquals("Not all mandatory values passed", e.getMessage());
			}
		}
	}

	@Test
	public void offerWallLoadsTheOffersUrl() {
		// The space in "c 1" shows up encoded as c+1, and item id sword adds the item param.
		GaltaFenAgent agent = new GaltaFenAgent(activity, "app", "secret", "c 1", "sword");
		agent.setCustomParams("level=3&vip=1");
		agent.showOffers();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		GaltaFenOffersActivity wall = Robolectric.buildActivity(GaltaFenOffersActivity.class, intent).setup().get();
		// The order follows generateOffersUrl: app_id, client_id, item, uuid, then the custom
		// params as given.
		String url = OFFERS + "app_id=app&client_id=c+1&item=sword&uuid=" + agent.getUuid() + "&level=3&vip=1";
		assertEquals(url, shadowOf(find(wall.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());

		WebView own = new WebView(activity);
		// With its own WebView set, showOffers loads the same URL into that view.
		agent.setWebView(own, null, null);
		agent.showOffers();
		assertEquals(url, shadowOf(own).getLastLoadedUrl());
	}

	@Test
	public void offerWallWithoutExtrasSaysSo() {
		// Started without extras, the offer wall shows an error dialog.
		Robolectric.buildActivity(GaltaFenOffersActivity.class).setup();
		assertEquals("Illegal invocation of the offer-wall", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void popupLoadsThePopupUrlAndClosesOnCommand() {
		GaltaFenAgent agent = new GaltaFenAgent(activity, "app", "secret", "c1", null);
		agent.showPopup();
		PopupWindow window = latestPopup();
		assertTrue(window.isShowing());
		WebView wv = find(window.getContentView(), WebView.class);
		// With no item id the item param is absent, and the popup adds style vpopup and
		// focusCategory 19.
		assertEquals(OFFERS + "app_id=app&client_id=c1&uuid=" + agent.getUuid() + "&style=vpopup&focusCategory=19",
				shadowOf(wv).getLastLoadedUrl());
		// A link to host $close is taken over (true) and the popup closes once the main looper
		// runs what was posted.
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://$close/"));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(window.isShowing());

		agent.showPopup();
		shadowOf(Looper.getMainLooper()).idle();
		View content = latestPopup().getContentView();
		int[] pos = new int[2];
		content.getLocationOnScreen(pos);
		// A touch 5 px inside the content keeps the popup open; one 5 px above and left of it
		// closes it.
		content.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, pos[0] + 5, pos[1] + 5, 0));
		assertTrue(latestPopup().isShowing());
		content.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, pos[0] - 5, pos[1] - 5, 0));
		assertFalse(latestPopup().isShowing());
	}

	@Test
	public void defaultHelperTakesLargeRectsOnly() {
		GaltaFenAgent agent = new GaltaFenAgent(activity, "app", "secret", "c1", null);
		// A 600x400 rect is used as given, so the placeholder is 600 wide.
		agent.showPopup(new Rect(10, 10, 610, 410));
		assertEquals(600, placeholderWidth());
		agent.showPopup(new Rect(0, 0, 400, 800));
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// The 400x800 rect is not taken and the width falls back to 8/10 of the screen, dividing
		// first; e.g. 1080/10*8 = 864 and 1079/10*8 = 856.
		assertEquals(dm.widthPixels / 10 * 8, placeholderWidth());
	}

	private int placeholderWidth() {
		// The placeholder is the first child of the popup's content view.
		return ((ViewGroup) latestPopup().getContentView()).getChildAt(0).getLayoutParams().width;
	}

	@Test
	public void customPopupClosesByItsButton() {
		// A null rect with CustomPopupHelper uses the helper's own layout.
		new GaltaFenAgent(activity, "app", "secret", "c1", null).showPopup(null, new CustomPopupHelper());
		PopupWindow window = latestPopup();
		View root = window.getContentView();
		int id = activity.getResources().getIdentifier("popupCloseBtn", "id", activity.getPackageName());
		// The close button's id found by name must equal the generated R id, so lookups by name in
		// the app's package find the library's resources.
		assertEquals(com.galtafen.R.id.popupCloseBtn, id);
		assertEquals(com.galtafen.R.style.Animations_GrowFromTop, window.getAnimationStyle());
		View placeholder = root.findViewById(com.galtafen.R.id.placeholder);
		// The WebView sits directly in the placeholder.
		assertTrue(find(root, WebView.class).getParent() == placeholder);
		int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
		root.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.UNSPECIFIED);
		// Measured at most screen-wide, the root is no wider than the placeholder plus padding, so
		// the content wraps the placeholder.
		assertTrue(root.getMeasuredWidth() <= placeholder.getMeasuredWidth() + root.getPaddingLeft() + root.getPaddingRight());
		root.findViewById(id).performClick();
		assertFalse(window.isShowing());
	}

	@Test
	public void pointsArriveSignedByTheServer() {
		// The points stored for c1 reach the listener as "points 42".
		points.setPoints("c1", "42");
		assertEquals(Arrays.asList("points 42"), getPoints("secret"));
	}

	@Test
	public void pointsErrorsReachTheListener() throws Exception {
		// A wrong secret makes the server answer 403, which reaches the listener as an HTTP error.
		assertTrue(getPoints("wrong-secret").get(0).startsWith("error HTTP Error: IOException - HTTP 403"));
		AtomicReference<String> reply = new AtomicReference<>();
		HttpServer bad = serve(reply);
		// The tunnel is moved to a plain server whose reply each step below sets.
		tls.stop();
		tls = new TlsTunnel("manage.adnetwork.example", bad.getAddress().getPort());
		try {
			// A reply whose key part doesn't match ends as a Key mismatch security error.
			reply.set("0123456789abcdef0123456789abcdef,42");
			assertEquals(Arrays.asList("error Security error: Key mismatch"), getPoints("secret"));
			// A body without the expected form is passed back as the server's error text.
			reply.set("no points");
			assertEquals(Arrays.asList("error Server error: no points"), getPoints("secret"));
			// An empty body makes executeHttpGet return null, which becomes the empty-response
			// error.
			reply.set("");
			assertEquals(Arrays.asList("error HTTP Error: Empty response received from server"), getPoints("secret"));
		} finally {
			bad.stop(0);
		}
	}

	/**
	 * Makes a fresh agent with the given secret and returns as soon as its first callback has
	 * arrived.
	 */
	private List<String> getPoints(String secret) {
		final List<String> got = new ArrayList<>();
		new GaltaFenAgent(activity, "app", secret, "c1", null).getPoints(new GaltaFenAgent.GaltaFenBalanceListener() {
			public void onReceivePoints(String p) {
				got.add("points " + p);
			}

			public void onError(String errMsg) {
				got.add("error " + errMsg);
			}
		});
		await(() -> !got.isEmpty());
		return got;
	}

	@Test
	public void webViewLinkRules() {
		final List<String> commands = new ArrayList<>();
		WebView wv = new WebView(activity);
		activity.setContentView(wv);
		// Command links are delivered to this list; the false argument is passed as given.
		GaltaFenWebViewTweak.tweak(wv, null, null, cmd -> commands.add(cmd), false);
		WebViewClient client = shadowOf(wv).getWebViewClient();

		// A link on the offers host stays in the WebView (false).
		assertFalse(client.shouldOverrideUrlLoading(wv, "http://offers.adnetwork.example/next?page=2"));
		assertTrue(client.shouldOverrideUrlLoading(wv, "https://$reward"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("reward"), commands);

		assertTrue(client.shouldOverrideUrlLoading(wv, "https://play.google.com/store/apps/details?id=game"));
		assertEquals("market://details?id=game", shadowOf(activity).getNextStartedActivity().getDataString());
		// A link on any other host opens in an ACTION_VIEW Intent.
		assertTrue(client.shouldOverrideUrlLoading(wv, "http://shop.example/item"));
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://shop.example/item", view.getDataString());

		// checkActivities(true) makes startActivity throw when nothing handles the Intent, so the
		// unknown scheme leads to the dialog.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		client.shouldOverrideUrlLoading(wv, "unknown://offer");
		assertEquals("Couldn't open the particular offer you chose. Please try another one.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// A load error shows a toast with the error's description.
		client.onReceivedError(wv, WebViewClient.ERROR_HOST_LOOKUP, "host lookup", "http://offers.adnetwork.example/x");
		assertEquals("Web Error: host lookup", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void factsAboutTheSdkAndDevice() {
		WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi.getConnectionInfo()).setMacAddress("aa:bb:cc:dd:ee:ff");
		// The shadow's MAC is set first, then the changed info is installed on the WifiManager for
		// getMacAddress to read.
		shadowOf(wifi).setConnectionInfo(wifi.getConnectionInfo());
		assertEquals("Android-3.0.0", GaltaFenAgent.getSdkVersion());
		assertEquals("aa:bb:cc:dd:ee:ff", new GaltaFenAgent(activity, "app", "secret", "c1", null).getMacAddress());
	}

	@Test
	public void unityBridgeDrivesTheAgent() throws Exception {
		UnityPlayer.currentActivity = activity;
		// Unity calls from its own thread: the agent is made later, on the UI thread
		Executors.newSingleThreadExecutor().submit(() -> {
			GaltaFenUnityBridge.init("app", "secret", "c1", "");
			GaltaFenUnityBridge.setCustomParams("vip=1");
			// Content 1 yields style mpopup and focusCategory 4 in the URL below.
			GaltaFenUnityBridge.setPopupContent(1);
			// A 500x350 rect is used as given, so the placeholder is 500 wide.
			GaltaFenUnityBridge.showPopupInRect(0, 0, 500, 350);
		}).get();
		// Runs what the bridge posted to the UI thread: making the agent and showing the popup.
		shadowOf(Looper.getMainLooper()).idle();
		// The empty fourth init argument leaves getItemId null.
		assertEquals(null, GaltaFenUnityBridge.getItemId());
		// The custom params come before style and focusCategory, as generatePopupOfferUrl appends
		// those after the offers URL.
		assertEquals(OFFERS + "app_id=app&client_id=c1&uuid=" + GaltaFenUnityBridge.getUuid() + "&vip=1&style=mpopup&focusCategory=4",
				shadowOf(find(latestPopup().getContentView(), WebView.class)).getLastLoadedUrl());
		assertEquals(500, placeholderWidth());

		GaltaFenUnityBridge.showPopupCustom("com.galtafen.popup.CustomPopupHelper");
		assertTrue(latestPopup().getContentView().findViewById(com.galtafen.R.id.popupCloseBtn) != null);
		GaltaFenUnityBridge.showOffers();
		assertEquals(GaltaFenOffersActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		points.setPoints("c1", "7");
		// The bridge answers through Unity's message call, recorded as object.method(arg), e.g.
		// Wallet.OnPoints(7).
		GaltaFenUnityBridge.getPoints("Wallet", "OnPoints", "OnFail");
		await(() -> !unity().isEmpty());
		assertEquals(Arrays.asList("Wallet.OnPoints(7)"), unity());

		// Init again with an empty client id makes the device uuid the client id, replacing c1.
		GaltaFenUnityBridge.init("app", "secret", "", "");
		assertNotEquals("c1", GaltaFenUnityBridge.getClientId());
		assertEquals(GaltaFenUnityBridge.getUuid(), GaltaFenUnityBridge.getClientId());
	}

	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static <T extends View> T find(View view, Class<T> type) {
		// Depth-first, checking the root itself first and returning the first match.
		if (type.isInstance(view)) return type.cast(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}
}
