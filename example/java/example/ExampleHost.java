/*
 * Drives each plug-in from a Robolectric test the way a game's script would, with one Activity put
 * in UnityPlayer.currentActivity and every result printed through say and printLog. The sections
 * run in a fixed order: offer wall, ads, analytics, soft keys, the offers SDK bridge against a
 * PointsServer behind a TlsTunnel, and finally the scratch screen against a PromotionsServer.
 * Where a plug-in works on another thread, the next step awaits a visible effect, such as a
 * tracker being set or new log lines, before reading output. Each section stops the servers it
 * started.
 */
package example;

import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.await;

import android.app.Activity;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galtafen.unity.GaltaFenUnityBridge;
import com.ixsafen.AarkiPlugin;
import com.jalvalio.facebookadplugin2.FaceBookAdsPlugin;
import com.jalvalio.googleanalyticsver2feb.GoogleAnalyticsVer2Feb;
import com.jalvalio.hidesoftkeys.HideSoftKeys;
import com.unity3d.player.UnityPlayer;
import com.zaldenia.playads.PlayAdsFixture;
import com.zaldenia.playads.ScratchScreenActivity;
import com.zaldenia.playads.ui.widget.ScratchView;
import com.zaldenia.playads.util.Res;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.PointsServer;
import standin.PromotionsServer;
import standin.TlsTunnel;

/** Plays Unity's part: calls each plug-in as a game's C# would and prints what comes back */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

	@Test
	public void run() throws Exception {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// Set before any plug-in is called, so that every call below runs against this Activity.
		UnityPlayer.currentActivity = game;

		say("Offer wall plug-in");
		AarkiPlugin aarki = AarkiPlugin.instance();
		// The balance is asked for once before registerApp and setUserId and once after
		// addToBalance, so the output shows both cases.
		aarki.checkUserBalance("coins");
		aarki.registerApp("demo-key");
		aarki.setUserId("player-1");
		aarki.addToBalance("coins", 50);
		aarki.checkUserBalance("coins");
		aarki.showOfferWall("coins", "{\"theme\":\"dark\"}");
		// showOfferWall starts an Activity on the game; the extras of the Intent it started are
		// what gets printed.
		say("offer wall started: " + shadowOf(game).getNextStartedActivity().getExtras());

		say("Ad plug-in");
		FaceBookAdsPlugin.loadAd(game, "demo-interstitial", "DEBUG");
		// An empty id under RELEASE shows how the plug-in takes a missing id; anything it reports
		// goes to the log.
		FaceBookAdsPlugin.loadAd(game, "", "RELEASE");
		FaceBookAdsPlugin.loadBanner(game, "demo-banner", "DEBUG");
		FaceBookAdsPlugin.destroyBanner(game);

		say("Analytics plug-in");
		// Called before startSession, while no tracker exists yet.
		GoogleAnalyticsVer2Feb.trackPage("before-session");
		GoogleAnalyticsVer2Feb.startSession(game, "UA-DEMO-1", "debug");
		// The tracker is set off the test thread, so events are only sent once it is there.
		await(() -> GoogleAnalyticsVer2Feb.tracker != null);
		GoogleAnalyticsVer2Feb.trackEvent("level", "won", "forest", "12");
		GoogleAnalyticsVer2Feb.trackIAP("order-1", "Gems", "0.99", "currency");
		// Waits for two GAv2 lines naming an event or a transaction, one for each call above,
		// before the logs are printed.
		await(() -> ShadowLog.getLogsForTag("GAv2").stream().filter(i -> i.msg.matches(".* (event|transaction) .*")).count() == 2);
		printLog("GA Plugin");
		printLog("GAv2");

		say("Soft keys plug-in");
		HideSoftKeys.Hide(game);
		say("system UI visibility: " + game.getWindow().getDecorView().getSystemUiVisibility());

		say("Offers SDK bridge");
		PointsServer points = new PointsServer("demo-app", "demo-secret");
		// The tunnel answers for manage.adnetwork.example and forwards to the points server's
		// port, so the bridge's points requests reach it.
		TlsTunnel tls = new TlsTunnel("manage.adnetwork.example", points.getPort());
		// player-1 is the client id that init passes below, so getPoints is expected to answer
		// 120.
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
		// The count is taken first because getPoints answers on another thread; the wait below
		// compares against it to spot the new Unity line.
		int before = ShadowLog.getLogsForTag("Unity").size();
		GaltaFenUnityBridge.getPoints("Wallet", "OnPoints", "OnPointsFailed");
		await(() -> ShadowLog.getLogsForTag("Unity").size() > before);
		points.stop();
		tls.stop();

		say("Promotions SDK: scratch screen");
		PromotionsServer promotions = PlayAdsFixture.start("Swing through 40 levels");
		Intent start = new Intent(game, ScratchScreenActivity.class)
				.putExtra(ScratchScreenActivity.EXTRA_APP_ID, PlayAdsFixture.APP_ID)
				.putExtra(ScratchScreenActivity.EXTRA_APP_SECRET, PlayAdsFixture.SECRET);
		final ScratchScreenActivity screen = Robolectric.buildActivity(ScratchScreenActivity.class, start).setup().get();
		// The screen builds its views only after its background load ends, so the wait holds until
		// the scratch view exists and accepts touch.
		await(() -> screen.findViewById(Res.id(screen, "scratch_view")) != null
				&& ((ScratchView) screen.findViewById(Res.id(screen, "scratch_view"))).isTouchEnabled());
		// Reads four text views back by resource name through Res.id.
		for (String name : new String[] { "daily_name", "daily_free_label", "daily_store_btn", "daily_info_box" }) {
			say(name + ": " + ((TextView) screen.findViewById(Res.id(screen, name))).getText());
		}
		promotions.stop();
	}

	private static PopupWindow latestPopup() {
		// Robolectric records popups on the application, so the last one shown is read from there.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static void say(String line) {
		// The == prefix sets these headings apart from plug-in output in the console.
		System.out.println("== " + line);
	}

	static void printLog(String tag) {
		// Prints indented under the heading that precedes it, one line per log item for the tag.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) System.out.println("   " + tag + ": " + item.msg);
	}

}
