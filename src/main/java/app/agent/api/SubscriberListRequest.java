/*
 * Fetches subscriber records for a list string with a GET, passing the list URL-encoded in the
 * subscriberlist query parameter along with the stored session cookies. A JSON array reply goes to
 * onSubscribersLoaded, and a JSON object with an error key goes to onError. A 401 failure hands
 * the request to SessionHandler for renewal. The client is kept in a field so cancelRequests can
 * stop requests tied to the context.
 */
package app.agent.api;

import android.content.Context;

import com.selbera.dpcollection.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.expiry.AlertHelper;
import app.expiry.AppLogger;
import app.expiry.AppUtils;
import app.expiry.ServerConfig;

public class SubscriberListRequest implements SessionHandler.RequestTask {

    public Context context;
    public SubscriberListCallback callback;
    /**
     * logTag labels the remote log lines written by the response handler.
     */
    public String subscriberList, logTag = "SubscriberApi";
    public AsyncHttpClient httpClient = new AsyncHttpClient();

    public SubscriberListRequest(Context context, SubscriberListCallback callback, String subscriberList) {
        this.context = context;
        this.callback = callback;
        this.subscriberList = subscriberList;
    }

    /**
     * Guarded because cancelRequests matches requests by context.
     */
    public void cancelRequests() {
        if (context != null) {
            httpClient.cancelRequests(context, true);
        }
    }

    @Override
    public void execute() {
        fetchSubscribers();
    }

    public void fetchSubscribers() {
        if (context == null) {
            return;
        }
        if (!AppUtils.isNetworkAvailable(context)) {
            // Offline, an error dialog is shown and the callback is not called.
            AlertHelper.showErrorDialog(context);
            return;
        }

        String url = null;
        try {
            // URLEncoder encodes for HTML forms, so a list such as a b,c becomes a+b%2Cc. UTF-8 is
            // a charset every Java platform must support, so the catch is not reached.
            url = ServerConfig.getBaseUrl(context) + "/agent/v1/subscriber" + "?subscriberlist=" + URLEncoder.encode(subscriberList, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
        httpClient.setCookieStore(myCookieStore);
        httpClient.setTimeout(this.context.getResources().getInteger(R.integer.timeout));

        httpClient.get(context, url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                callback.onSubscribersLoaded(response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                AppLogger.logRemoteMessage(logTag, "onSuccess JSONObject =" + response.toString());
                // An object without an error key reaches no callback.
                if (response.has("error")) {
                    int errorCode = -1;
                    String reason = null;
                    try {
                        errorCode = response.getInt("error");
                        reason = response.getString("reason");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.onError(errorCode, reason);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                AppLogger.logRemoteMessage(logTag, "onFailure responseBody =" + responseString + "\tstatusCode=" + statusCode);
                // A 200 here means the body was not parsed as JSON; the caller gets
                // onSubscribersLoaded(null) and must handle a null list.
                if (statusCode == 200) {
                    callback.onSubscribersLoaded(null);
                } else if (statusCode == 401) {
                    new SessionHandler(context, SubscriberListRequest.this).renewSession();
                } else {
                    // Other statuses pass the raw body with code 0, without the getErrorMessage
                    // mapping the other requests use.
                    callback.onError(0, responseString);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Any JSON object failure body is reported as a connection timeout with code 0.
                callback.onError(0, context.getString(R.string.connection_timeout));
            }
        });
    }

    @Override
    public void onError(int error, String message) {
        callback.onError(error, message);
    }

    public interface SubscriberListCallback {
        public void onSubscribersLoaded(JSONArray subscribers);

        public void onError(int error, String message);
    }
}
