package app.callback;

import org.json.JSONArray;

/**
 * Hooks for progress, plan data, warnings, failures and status text.
 */
public interface SessionCallback {
    void onDismissProgress();
    void onData(JSONArray data);
    void onWarning(int status,String message);
    void onFailed(int status, String message);
    void onShowProgress(String message);
    void onStatus(String message);
}
