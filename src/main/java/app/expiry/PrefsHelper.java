/*
 * Reads and writes two boolean flags, datadisable and simremoval, in the private preferences file
 * imcl.collectionapp. Each read defaults to false when the flag was never written. Each write uses
 * commit, which saves synchronously before returning, so a read straight after a write sees the
 * new value.
 */
package app.expiry;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Helper class to manage shared preferences.
 */
public class PrefsHelper {

  public static boolean isDataDisabled(Context context) {
    SharedPreferences sharedPreferences = context
        .getSharedPreferences(
            "imcl.collectionapp", Context.MODE_PRIVATE);
    // Written only by enableData, which sets false, and disableData, which sets true.
    return sharedPreferences.getBoolean("datadisable", false);
  }

  public static boolean isSimRemoved(Context context) {
    SharedPreferences sharedPreferences = context
        .getSharedPreferences(
            "imcl.collectionapp", Context.MODE_PRIVATE);
    return sharedPreferences.getBoolean("simremoval", false);
  }

  public static void enableData(Context context) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(
        "imcl.collectionapp", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean("datadisable", false);
    editor.commit();
  }

  /**
   * clearSimRemoved and recordSimRemoved are the only writers of simremoval and set it to false
   * and true.
   */
  public static void clearSimRemoved(Context context) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(
        "imcl.collectionapp", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean("simremoval", false);
    editor.commit();
  }

  public static void disableData(Context context) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(
        "imcl.collectionapp", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean("datadisable", true);
    editor.commit();
  }

  public static void recordSimRemoved(Context context) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(
        "imcl.collectionapp", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean("simremoval", true);
    editor.commit();
  }
}
