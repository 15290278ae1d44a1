package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;

import com.galtafen.unity.GaltaFenUnityBridge;
import com.ixsafen.AarkiPlugin;
import com.jalvalio.facebookadplugin2.FaceBookAdsPlugin;
import com.jalvalio.googleanalyticsver2feb.GoogleAnalyticsVer2Feb;
import com.jalvalio.hidesoftkeys.HideSoftKeys;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.PointsServer;

/** Plays Unity's part: calls each plug-in as a game's C# would and prints what comes back */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

	@Test
	public void run() throws Exception {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = game;

		say("Offer wall plug-in");
		AarkiPlugin aarki = AarkiPlugin.instance();
		aarki.checkUserBalance("coins");
		aarki.registerApp("demo-key");
		aarki.setUserId("player-1");
		aarki.addToBalance("coins", 50);
		aarki.checkUserBalance("coins");
		aarki.showOfferWall("coins", "{\"theme\":\"dark\"}");
		say("offer wall started: " + shadowOf(game).getNextStartedActivity().getExtras());

		say("Ad plug-in");
		FaceBookAdsPlugin.loadAd(game, "demo-interstitial", "DEBUG");
		FaceBookAdsPlugin.loadAd(game, "", "RELEASE");
		FaceBookAdsPlugin.loadBanner(game, "demo-banner", "DEBUG");
		FaceBookAdsPlugin.destroyBanner(game);

		say("Analytics plug-in");
		GoogleAnalyticsVer2Feb.trackPage("before-session");
		GoogleAnalyticsVer2Feb.startSession(game, "UA-DEMO-1", "debug");
		waitFor(() -> GoogleAnalyticsVer2Feb.tracker != null);
		GoogleAnalyticsVer2Feb.trackEvent("level", "won", "forest", "12");
		GoogleAnalyticsVer2Feb.trackIAP("order-1", "Gems", "0.99", "currency");
		waitFor(() -> ShadowLog.getLogsForTag("GAv2").size() >= 3);
		printLog("GA Plugin");
		printLog("GAv2");

		say("Soft keys plug-in");
		HideSoftKeys.Hide(game);
		say("system UI visibility: " + game.getWindow().getDecorView().getSystemUiVisibility());

		say("Offers SDK bridge");
		PointsServer points = new PointsServer("demo-app", "demo-secret");
		points.proxyHttp();
		points.setPoints("player-1", "120");
		GaltaFenUnityBridge.init("demo-app", "demo-secret", "player-1", "");
		say("sdk " + GaltaFenUnityBridge.getSdkVersion() + ", client " + GaltaFenUnityBridge.getClientId() + ", uuid " + GaltaFenUnityBridge.getUuid());
		GaltaFenUnityBridge.showOffers();
		Intent wall = shadowOf(game).getNextStartedActivity();
		say("offer wall: " + wall.getComponent().getShortClassName() + " " + wall.getExtras());
		GaltaFenUnityBridge.showPopup();
		say("popup showing: " + latestPopup().isShowing());
		GaltaFenUnityBridge.showPopupCustom("com.galtafen.popup.CustomPopupHelper");
		say("custom popup showing: " + latestPopup().isShowing());
		int before = ShadowLog.getLogsForTag("Unity").size();
		GaltaFenUnityBridge.getPoints("Wallet", "OnPoints", "OnPointsFailed");
		waitFor(() -> ShadowLog.getLogsForTag("Unity").size() > before);
		points.stop();
		System.clearProperty("http.proxyHost");
	}

	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static void say(String line) {
		System.out.println("== " + line);
	}

	static void printLog(String tag) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) System.out.println("   " + tag + ": " + item.msg);
	}

	static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
