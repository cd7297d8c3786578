package app.callback;

import org.json.JSONArray;

/**
 * Renew screen hooks: the plans found, progress with its message and its hiding, a result message
 * and failures.
 */
public interface SubscriberView {
    void showPlans(JSONArray plans);
    void hideProgress();
    void showProgress(String message);
    void showMessage(String message);
    void onFailure(int status,String message);
}
