/*
 * Builds the map of request headers that HttpClient attaches to each of its requests: app
 * credentials, OS and device details, screen metrics, locale and timezone, app package and
 * version, and device identifiers. Values that need a system lookup are cached in static fields
 * after the first non-null result, so every call shares them. An OEM id given to setOEMId is
 * included in headers built after it is set.
 */
package com.zaldenia.playads.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.zaldenia.playads.util.ScreenUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.droidparts.util.L;
import org.droidparts.util.Strings;

public class Headers {

	public static final String CLIENT = "PlayAds Android SDK";

	private static final String API_VERSION = "1.6";

	private static String mImei;
	private static String mMacAddress;
	private static PackageInfo pInfo;

	private static String oemId;

	public static Map<String, String> getHeaders(Context ctx, int appId,
			String appSecret, UUID appToken) {

		Map<String, String> headers = new HashMap<String, String>();

		headers.put("X-HitFox-App-Id", String.valueOf(appId));
		headers.put("X-HitFox-Application-Secret", appSecret);
		// Only the SHA-1 of the token's string form is sent, not the token itself.
		headers.put("X-HitFox-Api-Token", Strings.getSHA1(appToken.toString()));

		headers.put("X-HitFox-Device-Os", "Android");
		headers.put("X-HitFox-Device-Os-Version", Build.VERSION.RELEASE);
		headers.put("X-HitFox-Device-Platform", Build.MODEL);
		// Sent as width,height, e.g. "720,1280".
		headers.put("X-HitFox-Device-Resolution",
				ScreenUtil.getScreenWidth(ctx) + "," + ScreenUtil.getScreenHeight(ctx));
		headers.put("X-HitFox-Device-Density", String.valueOf(ScreenUtil.getScreenDensity(ctx)));

		headers.put("X-HitFox-Api-Version", API_VERSION);

		headers.put("X-HitFox-Locale", getLocale());
		headers.put("X-HitFox-Timezone-Offset", getTimezone());
		headers.put("Accept-Language", getLanguage());

		headers.put("X-HitFox-Application-Version", getVersionName(ctx));
		headers.put("X-HitFox-Application-Id", getPackageName(ctx));

		headers.put("X-HitFox-Mac-Address", getMacAddress(ctx));
		headers.put("X-HitFox-Android-Id", getAndroidId(ctx));
		headers.put("X-HitFox-Unique-Device-Id", getIMEI(ctx));

		headers.put("X-HitFox-Api-Client", CLIENT);
		headers.put("X-HitFox-Api-Client-Version", "2.1.0-201311140");

		// Added only when non-empty; null or "" leaves the header out.
		if (Strings.isNotEmpty(oemId)) {
			headers.put("X-HitFox-Application-Oem", oemId);
		}
		return headers;
	}

	public static void setOEMId(String id) {
		oemId = id;
	}

	private static String getTimezone() {

		TimeZone tz = TimeZone.getDefault();
		// daylight=false gives the standard-time short name even during daylight saving, e.g.
		// "PST" for a Pacific zone, and it is always in English whatever the device locale.
		return tz.getDisplayName(false, TimeZone.SHORT, Locale.ENGLISH);

	}

	private static String getLocale() {

		return Locale.getDefault().toString();

	}

	private static String getLanguage() {
		// Takes the first two characters of the locale string, so "en_US" gives "en".
		return Locale.getDefault().toString().substring(0, 2);
	}

	private static String getAndroidId(Context cnt) {

		return Settings.Secure.getString(cnt.getContentResolver(),
				Settings.Secure.ANDROID_ID);

	}

	private static String getIMEI(Context cnt) {
		if (mImei == null) {
			TelephonyManager tm = (TelephonyManager) cnt
					.getSystemService(Context.TELEPHONY_SERVICE);
			// the device id may be null, keep the previous value then
			if (tm.getDeviceId() != null) {
				mImei = tm.getDeviceId();
			}
		}
		return mImei;
	}

	private static String getMacAddress(Context cnt) {
		// Looked up once; a null result is not cached, so the lookup runs again on the next call.
		if (mMacAddress == null) {
			WifiManager wifiMan = (WifiManager) cnt
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInf = wifiMan.getConnectionInfo();
			mMacAddress = wifiInf.getMacAddress();

		}
		return mMacAddress;
	}

	private static String getPackageName(Context ctx) {
		initPackageInfo(ctx);
		return pInfo != null ? pInfo.packageName : "";
	}

	private static String getVersionName(Context ctx) {
		initPackageInfo(ctx);
		return pInfo != null ? pInfo.versionName : "";
	}

	/**
	 * Fills the shared pInfo once. If the package is not found, pInfo stays null, the callers
	 * return "", and the lookup is tried again on the next call.
	 */
	private static void initPackageInfo(Context ctx) {
		if (pInfo == null) {
			try {
				PackageManager manager = ctx.getPackageManager();
				pInfo = manager.getPackageInfo(ctx.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				L.e("Error getting package info.");
			}
		}
	}

	private Headers() {

	}
}
