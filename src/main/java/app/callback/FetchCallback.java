package app.callback;

import org.json.JSONArray;

/**
 * Fetch outcome callbacks: activation records, progress with its message and its dismissal, or a
 * failure status.
 */
public interface FetchCallback {
    void onActivations(JSONArray activations);
    void onDismissProgress();
    void onShowProgress(String message);
    void onFailure(int status, String message);
}
