/*
 * Shared helpers for the offers SDK: a device id kept in private preferences, query-string
 * building for the offers and popup URLs, MD5 hex digests, a blocking HTTP GET that returns the
 * body as text, and small device and dialog helpers. generatePopupOfferUrl builds on
 * generateOffersUrl, and both add their parameters through appendParam.
 */
package com.galtafen.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.UUID;

/** Helpers shared by the SDK's classes */
final class GaltaFenUtils {

  /** The device id: the ANDROID_ID (or a random UUID without one), kept so the next start gets the same */
  static String getDeviceId(Context ctx) {
    // The saved id is read first, so ANDROID_ID or a new UUID is consulted only on first use.
    SharedPreferences prefs = ctx.getSharedPreferences(GaltaFenConst.PREFS_FILE, Context.MODE_PRIVATE);
    String id = prefs.getString(GaltaFenConst.PREFS_DEVICE_ID, null);
    if (id == null) {
      id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
      // A null or empty ANDROID_ID falls back to a random UUID; saving it below keeps it the same
      // on later starts.
      if (id == null || id.length() == 0) {
        id = UUID.randomUUID().toString();
      }
      // commit writes at once, before the id is returned.
      prefs.edit().putString(GaltaFenConst.PREFS_DEVICE_ID, id).commit();
    }
    return id;
  }

  static String generateOffersUrl(Context ctx, String appId, String clientId, String itemId, String uuid, String customParams) {
    StringBuilder url = new StringBuilder(GaltaFenConst.OFFERS_URL_PREFIX);
    appendParam(url, GaltaFenConst.EXTRA_APP_ID, appId);
    appendParam(url, GaltaFenConst.EXTRA_CLIENT_ID, clientId);
    appendParam(url, GaltaFenConst.EXTRA_ITEM_ID, itemId);
    appendParam(url, GaltaFenConst.EXTRA_UUID, uuid);
    // Custom params are a ready query string, e.g. "foo=bar&m=232"
    if (customParams != null && customParams.length() > 0) {
      // Custom params are added raw, without encoding, after a '&'.
      url.append('&').append(customParams);
    }
    return url.toString();
  }

  static String generatePopupOfferUrl(Context ctx, String appId, String clientId, String itemId, String uuid, String customParams, GaltaFenAgent.PopupType type) {
    StringBuilder url = new StringBuilder(generateOffersUrl(ctx, appId, clientId, itemId, uuid, customParams));
    // Adds style and focusCategory after the offers params, e.g. "&style=vpopup&focusCategory=19".
    appendParam(url, "style", type.style);
    appendParam(url, "focusCategory", String.valueOf(type.focusCategory));
    return url.toString();
  }

  private static void appendParam(StringBuilder url, String name, String value) {
    // A null value leaves the param out entirely.
    if (value == null) return;
    // While the builder still holds only the prefix, no '&' is added; e.g. with a null appId,
    // client_id becomes the first param and follows the prefix directly.
    if (url.length() > GaltaFenConst.OFFERS_URL_PREFIX.length()) url.append('&');
    try {
      // URLEncoder turns spaces into '+', so client id "c 1" becomes "c+1".
      url.append(name).append('=').append(URLEncoder.encode(value, "UTF-8"));
    } catch (UnsupportedEncodingException e) {
      // Every Java platform supports UTF-8, so this is not expected to happen.
      throw new IllegalStateException(e);
    }
  }

  /** Lower-case hex MD5 of the UTF-8 text */
  static String md5(String text) {
    try {
      StringBuilder hex = new StringBuilder();
      for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
        // %02x prints a byte's unsigned value with a leading zero, so -1 becomes "ff" and 10
        // becomes "0a"; the 16 digest bytes give 32 characters.
        hex.append(String.format("%02x", b));
      }
      return hex.toString();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /** The body of a GET as text, or null when it's empty. An HTTP status other than 200 throws */
  static String executeHttpGet(String url) throws IOException {
    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
    try {
      // The status is checked before the body is read; e.g. a 403 becomes an IOException whose
      // message starts "HTTP 403".
      if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
        throw new IOException("HTTP " + conn.getResponseCode() + " " + conn.getResponseMessage());
      }
      InputStream in = conn.getInputStream();
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      byte[] buf = new byte[4096];
      // read returns -1 at the end of the stream, which ends the loop.
      for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
      String text = body.toString("UTF-8").trim();
      // Trimming first means a body of whitespace also comes back as null.
      return text.length() == 0 ? null : text;
    } finally {
      conn.disconnect();
    }
  }

  /**
   * Accepts anything Float.parseFloat accepts, e.g. "42", "1e3" or "NaN"; a null text throws
   * NullPointerException rather than returning false.
   */
  static boolean isFloat(String text) {
    try {
      Float.parseFloat(text);
      return true;
    } catch (NumberFormatException e) {
      return false;
    }
  }

  static String getMacAddress(Context ctx) {
    WifiManager wifi = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    return wifi.getConnectionInfo().getMacAddress();
  }

  static void showMessageDialog(Context ctx, String message) {
    // A null listener on the OK button just dismisses the dialog.
    new AlertDialog.Builder(ctx).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
  }
}
