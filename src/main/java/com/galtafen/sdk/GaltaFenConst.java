/*
 * Package-wide constants: the log tag, service addresses, URL patterns, a preferences file name
 * and key, and the Intent extra names shared by the agent and the offer-wall activity.
 */
package com.galtafen.sdk;

import java.util.regex.Pattern;

/** SDK constants **/
final class GaltaFenConst {
  // General constants
  final static String LOG_TAG = "GaltaFen";
  final static String OFFERS_URL_PREFIX = "http://offers.adnetwork.example/show?";
  /**
   * getPoints fills the four %s slots in order with app id, client id, token and uuid.
   */
  final static String GET_POINTS_URL = "https://manage.adnetwork.example/MobileAPI/get-points?app_id=%s&client_id=%s&token=%s&uuid=%s";
  
  // Regular expression pattern, which identifies the URLs on the SDK's own domain
  final static Pattern INTERNAL_URL_PATTERN = Pattern.compile("http[:/\\w]{4,15}\\.adnetwork\\.example/\\S+");
  
  // Commands that we're waiting for
  final static Pattern INTERNAL_COMMAND_PATTERN = Pattern.compile("https?://\\$([\\w]+)/?");
  
  // Names for SharedPreferences
  final static String PREFS_FILE = "device_id.xml";
  final static String PREFS_DEVICE_ID = "android_id";
  
  // Keys for GaltaFenOffersActivity's Intent
  final static String EXTRA_APP_ID = "app_id";
  final static String EXTRA_CLIENT_ID = "client_id";
  final static String EXTRA_ITEM_ID = "item";
  final static String EXTRA_UUID = "uuid";
  final static String EXTRA_CUSTOM_PARAMS = "custom";
  final static String EXTRA_VERBOSE = "verbose";
}
