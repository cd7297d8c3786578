package app.callback;

import org.json.JSONArray;

/**
 * Subscriber display hooks, with separate calls for empty results and for empty results with a
 * message.
 */
public interface SubscriberView {
    void showSubscribers(JSONArray records);
    void showEmpty();
    void showEmptyMessage(String message);
    void showMessage(String message);
    void onFailure(int status,String message);
}
