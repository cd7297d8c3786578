/*
 * Writes debug output only while the static debugEnabled flag is set. Text goes to the Firebase
 * Crashlytics log, and JSON objects or arrays go to the Android debug log, pretty-printed; with
 * the flag off every method does nothing.
 */
package app.expiry;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class to handle logging operations.
 */
public class AppLogger {

  /**
   * Starts false, so nothing is logged until a caller sets it to true.
   */
  public static boolean debugEnabled;

  public static void logRemote(String tag, String text) {
    // Empty or null text is skipped, so Crashlytics never gets a blank entry.
    if (debugEnabled && !TextUtils.isEmpty(text)) {
      com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(text);
    }
  }

  public static void logRemoteMessage(String tag, String message) {
    if (debugEnabled && !TextUtils.isEmpty(message)) {
      com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(message);
    }
  }

  public static void logJson(String tag, JSONObject object) {
    try {
      if (debugEnabled) {
        // toString(1) indents nested values by one space per level. A null object throws
        // NullPointerException here, and the catch below absorbs it.
        Log.d(tag, object.toString(1));
      }
    } catch (JSONException | NullPointerException e) {
      e.printStackTrace();
    }
  }

  public static void logJson(String tag, JSONArray object) {
    try {
      if (debugEnabled) {
        Log.d(tag, object.toString(1));
      }
    } catch (JSONException | NullPointerException e) {
      e.printStackTrace();
    }
  }
}
