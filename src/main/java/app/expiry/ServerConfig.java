package app.expiry;

import android.content.Context;

/**
 * Centralized configuration for server endpoints.
 */
public class ServerConfig {

  /**
   * Returns the base URL from the agent.server.url setting, else the fixed one, whatever context is given.
   */
  public static String getBaseUrl(Context context) {
    return System.getProperty("agent.server.url", "https://server.example");
  }
}
