package app.callback;

import org.json.JSONArray;

/**
 * Session lifecycle hooks: start, data, warnings, failures, notices and status text.
 */
public interface SessionCallback {
    void onDismissProgress();
    void onData(JSONArray data);
    void onWarning(int status,String message);
    void onFailed(int status, String message);
    void onNotice(String message);
    void onStatus(String message);
}
