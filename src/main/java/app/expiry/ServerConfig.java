package app.expiry;

import android.content.Context;

/**
 * Centralized configuration for server endpoints.
 */
public class ServerConfig {

  /**
   * Returns one fixed base URL whatever context is given.
   */
  public static String getBaseUrl(Context context) {
    return "https://server.example";
  }
}
