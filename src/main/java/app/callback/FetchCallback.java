package app.callback;

import org.json.JSONArray;

/**
 * Fetch outcome callbacks: records, an empty result, a plain message, or a failure status.
 */
public interface FetchCallback {
    void onSubscribers(JSONArray subscribers);
    void onEmpty();
    void onMessage(String message);
    void onFailure(int status, String message);
}
