/*
 * Builds a stable device identifier and reads phone details from the telephony service.
 * getDeviceId hashes the phone's own ID with md5, or a random UUID when that ID is not readable,
 * and stores the result through AgentPrefs so later calls return the stored value. Without the
 * phone-state permission, the telephony reads return an empty or null result instead of throwing.
 */
package app.expiry;

import android.Manifest.permission;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.model.AgentPrefs;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Utility class to retrieve device identifiers.
 */
public class DeviceUtil {

  public static String getDeviceId(Context context) {
    String uniqueID = AgentPrefs.loadUniqueId(context);
    if (TextUtils.isEmpty(uniqueID)) {
      // Runs only when nothing is stored yet. Once the ID is saved, later permission changes no
      // longer affect it.
      String phoneId = readPhoneId(context);
      if (TextUtils.isEmpty(phoneId)) {
        // A new UUID differs every time one is made, so the ID stays stable only while the stored
        // value is kept.
        phoneId = UUID.randomUUID().toString();
      }
      uniqueID = md5(phoneId);
      AgentPrefs.saveUniqueId(context, uniqueID);
    }

    // Reads the value back from AgentPrefs instead of returning the local variable, so the caller
    // gets whatever was actually stored.
    return AgentPrefs.loadUniqueId(context);
  }

  public static String readPhoneId(Context context) {

    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

    if (androidx.core.content.ContextCompat.checkSelfPermission(context, permission.READ_PHONE_STATE)
        != PackageManager.PERMISSION_GRANTED) {
      // The empty string makes getDeviceId fall back to a UUID.
      return "";
    }
    String deviceId;
    try {
      deviceId = telephonyManager.getDeviceId();
    } catch (SecurityException e) {
      // The empty string here also triggers the UUID fallback in getDeviceId.
      deviceId = "";
    }
    return deviceId;
  }

  /**
   * The SIM's phone number, which is the agent's contact number; null without the permission.
   */
  public static String getPhoneNumber(Context context) {
    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    if (androidx.core.content.ContextCompat.checkSelfPermission(context, permission.READ_PHONE_STATE)
        != PackageManager.PERMISSION_GRANTED) {
      return null;
    }
    try {
      return telephonyManager.getLine1Number();
    } catch (SecurityException e) {
      return null;
    }
  }

  public static String md5(String s) {
    try {
      // Create MD5 Hash
      MessageDigest digest = MessageDigest
          .getInstance("MD5");
      // getBytes uses the platform default charset.
      digest.update(s.getBytes());
      byte messageDigest[] = digest.digest();

      // Create Hex String
      StringBuffer hexString = new StringBuffer();
      for (int i = 0; i < messageDigest.length; i++)
        hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
      return hexString.toString();

    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
    // Reached only if the MD5 algorithm is unavailable, in which case the caller gets an empty
    // string.
    return "";
  }

  public static boolean matchesStoredPassword(Context context, String storedKey, String input) {
    // Compares the input with the password held in AgentPrefs. A missing stored password gives
    // false, while a null input with a stored password throws NullPointerException.
    return (AgentPrefs.getPassword() != null
        && AgentPrefs.getPassword().contentEquals(input));
  }
}
