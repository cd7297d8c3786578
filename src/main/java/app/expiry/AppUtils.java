/*
 * Stateless static helpers for screens and network code: input and connectivity checks, a click
 * guard, error text, request building from JSON, file checks and keyboard handling. They share no
 * state, and only updateSummary reads app data, through CollectionStats and so from AgentPrefs.
 */
package app.expiry;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.selbera.dpcollection.R;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileFilter;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * General utility methods.
 */
public class AppUtils {

  public static boolean isValidString(String content) {
    // Besides null and empty, the literal strings null and __NULL__ also count as invalid.
    // Whitespace-only text counts as valid, so "null" gives false and " " gives true.
    return (content != null && content.length() != 0 && !content.contentEquals("null") && !content.contentEquals("__NULL__"));
  }

  public static boolean isNetworkAvailable(Context context) {

    // Without a context the network is assumed to be available.
    if (context == null) {
      return true;
    }

    ConnectivityManager connectivityManager = (ConnectivityManager) context
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    // Both a missing active network and one that exists but is not connected give false.
    return (activeNetworkInfo != null && activeNetworkInfo.isConnected());
  }

  /**
   * To prevent fast multiple clicks on a button.
   *
   * @param view View
   */
  public static void disableViewBriefly(final View view) {

    // The view stays disabled for 500 ms and is re-enabled through its own message queue, so taps
    // in that window are ignored.
    view.setEnabled(false);
    view.postDelayed(new Runnable() {
      public void run() {
        view.setEnabled(true);
      }
    }, 500);
  }

  public static String getErrorMessage(int statusCode, Context context) {

    final String message;

    // Only 200 and 404 map to string resources: 200 gives the no-internet text, and any other code
    // gives the fixed literal responseBody.
    switch (statusCode) {
      case 200:
        message = context.getResources().getString(R.string.no_internet);
        break;
      case 404:
        message = context.getResources().getString(R.string.error_404);
        break;
      default:
        message = "responseBody";
        break;
    }
    return message;
  }

  public static void addJsonParams(RequestParams params, JSONObject object) {
    Iterator<String> keys = object.keys();
    while (keys.hasNext()) {
      String key = keys.next();
      try {
        // Only String, JSONArray and JSONObject values are copied, and arrays and objects are sent
        // as their JSON text. Numbers, booleans and JSON null are skipped, so
        // {"a":"x","b":[1],"c":5} adds a=x and b=[1] but no c.
        if (object.get(key) instanceof String) {
          String value = object.getString(key);
          params.add(key, value);
        } else if (object.get(key) instanceof JSONArray) {
          String value = object.getJSONArray(key).toString();
          params.add(key, value);
        } else if (object.get(key) instanceof JSONObject) {
          String value = object.getJSONObject(key).toString();
          params.add(key, value);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  public static boolean isFileSizeWithin(File file, int size) {
    long length = file.length();
    // size is in megabytes, so size 5 gives 5 * 1024 * 1024 = 5242880 bytes, and a file of exactly
    // that length still passes.
    long maxLen = size * 1024 * 1024;
    Log.e("Utility", "checkFileSize: length - " + length + " \t maxLen - " + maxLen);
    return length <= maxLen;
  }

  public static void hideKeyboard(Context context) {
    // The context must be an Activity, or this cast throws ClassCastException. When no view has
    // focus, nothing is hidden.
    Activity activity = (Activity) context;
    InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
    if (inputMethodManager != null) {
      try {
        if (activity.getCurrentFocus() != null) {
          inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
      } catch (NullPointerException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Both TextView IDs must exist in the activity's layout, or setText throws. Amounts use two
   * decimals in the default locale.
   */
  public static void updateSummary(androidx.appcompat.app.AppCompatActivity activity) {

    if (activity == null) {
      return;
    }

    TextView tvTotal = activity.findViewById(R.id.tvTotalCollection);
    tvTotal.setText(Html.fromHtml("<b>Collection</b> : INR " + String.format("%.2f",
        CollectionStats.getTotalCollection())));

    TextView tvLimit = activity.findViewById(R.id.tvCollectionLimit);
    tvLimit.setText(Html.fromHtml("<b>Limit</b> : INR " + String.format("%.2f",
        CollectionStats.getRemainingLimit())));
  }

  public static class ImageFileFilter implements FileFilter {
    public final String[] extensions = new String[]{"jpg", "jpeg", "JPG", "JPEG"};

    @Override
    public boolean accept(File file) {
      // The match is a case-sensitive suffix test on the name, so photo.JPG and photo.jpeg pass
      // while photo.Jpg and photo.png do not. A null file is rejected.
      for (String extension : extensions) {
        if (file != null && file.getName().endsWith(extension))
          return true;
      }
      return false;
    }
  }
}
