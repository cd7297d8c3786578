/*
 * Sends a batch of collection entries to the server, or asks for the status of such a batch, and
 * reports the outcome through CollectionCallback. Both calls are driven by the same JSONArray.
 * submitCollection POSTs the list as a form field, while fetchCollectionStatus GETs it URL-encoded
 * in the query string. Each sets mode first, so execute can replay the last chosen call and
 * onError can route a failure to the matching callbacks. Replies with status 401, and submit
 * replies carrying error code 400006, hand this object to SessionHandler for renewal. A successful
 * submit also stores any new collection limit and total amount in AgentPrefs.
 */
package app.agent.api;

import android.content.Context;
import android.util.Log;

import app.expiry.AlertHelper;
import app.expiry.AppLogger;
import app.expiry.AppUtils;
import app.expiry.ServerConfig;
import app.model.AgentPrefs;

import com.selbera.dpcollection.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionRequest implements SessionHandler.RequestTask {

    // 0 = submit collection, 1 = fetch collection status
    public int mode = 0;
    public String logTag = "CollectionApi";
    public Context context;
    public CollectionCallback callback;
    public JSONArray collectionList;
    /**
     * Null until a request method runs, then replaced with a fresh client on every call. cancel
     * therefore checks for null and reaches only requests started by the latest client.
     */
    public AsyncHttpClient client;

    public CollectionRequest(Context context, CollectionCallback callback, JSONArray collectionList) {
        this.context = context;
        this.callback = callback;
        this.collectionList = collectionList;
    }

    @Override
    public void execute() {
        // A mode other than 0 or 1 sends nothing.
        if (mode == 0)
            submitCollection();
        else if (mode == 1)
            fetchCollectionStatus();
    }

    public void cancel() {
        if (context != null && client != null)
            client.cancelRequests(context, true);
    }

    public void fetchCollectionStatus() {

        // Set before the early returns, so even a call that stops here leaves onError routing to
        // onFetchError.
        mode = 1;

        if (context == null)
            return;

        if (!AppUtils.isNetworkAvailable(context)) {
            AlertHelper.showErrorDialog(context);
            return;
        }

        // The whole list is serialized with toString and then URL-encoded, so a list like [1,2] is
        // sent as %5B1%2C2%5D in the collectionlist parameter.
        String requestUrl = ServerConfig.getBaseUrl(context) + "/agent/v1/agent/collectionstatus?collectionlist=" + URLEncoder.encode(collectionList.toString());

        client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
        client.setCookieStore(myCookieStore);
        client.setTimeout(context.getResources().getInteger(R.integer.timeout));

        client.get(context, requestUrl, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                // Unauthorized: hand this request over to the session handler
                if (statusCode == 401) {
                    SessionHandler handler = new SessionHandler(context, CollectionRequest.this);
                    handler.renewSession();
                } else
                    callback.onFetchError(0, responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                // The code stays -1 if "error" cannot be read as an int, and the message stays
                // null if the reason key is absent. An object without "error" produces no
                // callback; only a JSON array reaches onStatusList.
                if (response.has("error")) {
                    int errorCode = -1;
                    String errorMessage = null;
                    try {
                        errorCode = response.getInt("error");
                        errorMessage = response.getString(context.getString(R.string.reason));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.onFetchError(errorCode, errorMessage);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Reached when the failure carried a JSON body. The status is not passed on, and
                // the caller always sees code 0 with the connection-timeout text.
                callback.onFetchError(0, context.getString(R.string.connection_timeout));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);

                callback.onStatusList(response);
            }
        });
    }

    public void submitCollection() {

        mode = 0;

        if (context == null)
            return;

        // An IllegalStateException from the network check ends the call silently, with neither a
        // dialog nor a callback.
        try {
            if (!AppUtils.isNetworkAvailable(context)) {
                AlertHelper.showErrorDialog(context);
                return;
            }
        } catch (IllegalStateException ie) {
            return;
        }

        String requestUrl = ServerConfig.getBaseUrl(context) + "/agent/v1/agent/collection";

        client = new AsyncHttpClient();

        RequestParams params = new RequestParams();
        // Sent as a single form field that holds the JSON text of the whole list.
        params.put("collectionlist", collectionList.toString());
        AppLogger.logRemoteMessage("--==", "params--=--===" + params);

        PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
        client.setCookieStore(myCookieStore);
        client.setTimeout(context.getResources().getInteger(R.integer.timeout));

        client.post(context, requestUrl, params, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                // With JsonHttpResponseHandler, a 200 reaching this string variant means the
                // server answered but its body did not parse as a JSON object or array. The submit
                // therefore counts as done, and onSubmitted gets null.
                if (statusCode == 200)
                    callback.onSubmitted(null);
                else if (statusCode == 401) {
                    SessionHandler handler = new SessionHandler(context, CollectionRequest.this);
                    handler.renewSession();
                } else {

                    callback.onSubmitError(0, responseString);
                }
            }


            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                AppLogger.logRemoteMessage("kkkk--==", "lll--===" + response);
                if (response.has("error")) {
                    int errorCode = -1;
                    String errorMessage = null;
                    try {
                        errorCode = response.getInt("error");
                        errorMessage = response.getString(context.getString(R.string.reason));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Error code 400006 is handled like a 401: the session is renewed instead of
                    // the error being reported.
                    if (errorCode == 400006) {
                        SessionHandler handler = new SessionHandler(context, CollectionRequest.this);
                        handler.renewSession();
                    } else
                        callback.onSubmitError(errorCode, errorMessage);
                } else {

                    // The callback fires before the limit and amount below are stored, so code in
                    // onSubmitted still reads the previous values from AgentPrefs. A missing
                    // "collectionlist" is reported as a failed collection, but the limit and
                    // amount are still stored.
                    if (response.has("collectionlist")) {
                        AppLogger.logRemoteMessage("plzzzz--==", "come come--===" + response);
                        callback.onSubmitted(response);
                    } else {
                        callback.onSubmitError(0, context.getString(R.string.collection_failed));
                    }

                    // Store the updated collection limit
                    try {
                        if (response.has("collectionlimit")) {
                            // Empty, "null" and "__NULL__" values are skipped, and "1500.5" is
                            // stored as 1500.5f. A non-numeric value throws NumberFormatException,
                            // which is caught so that the amount step below still runs.
                            if (hasMeaningfulText(response.getString("collectionlimit"))) {
                                float collectionLimit = Float.valueOf(response.getString("collectionlimit"));
                                AgentPrefs.setCollectionLimit(collectionLimit);
                            }
                        }
                    } catch (NumberFormatException e1) {
                        e1.printStackTrace();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    // Store the updated total amount
                    try {
                        if (response.has("amount")) {
                            if (hasMeaningfulText(response.getString("amount"))) {

                                float amount = Float.valueOf(response.getString("amount"));
                                AgentPrefs.setTotalAmount(amount);
                            }
                        }
                    } catch (NumberFormatException e1) {
                        e1.printStackTrace();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }


                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.d(logTag, "errorCode=" + statusCode + "\nJSONObject responseBody=" + errorResponse);
                callback.onSubmitError(0, context.getString(R.string.connection_timeout));
            }
        });
    }

    /**
     * Returns false for null, an empty string, and the exact texts "null" and "__NULL__". Anything
     * else returns true, including whitespace such as " ".
     */
    public static boolean hasMeaningfulText(String string) {
        if (string == null)
            return false;
        if (string.length() == 0)
            return false;
        if (string.contentEquals("null"))
            return false;
        if (string.contentEquals("__NULL__"))
            return false;

        return true;
    }

    @Override
    public void onError(int errorCode, String errorMessage) {

        // The server code is dropped and 0 is passed instead. mode picks which callback receives
        // the message, and a mode other than 0 or 1 reports nothing.
        if (mode == 0)
            callback.onSubmitError(0, errorMessage);
        else if (mode == 1)
            callback.onFetchError(0, errorMessage);

    }

    public interface CollectionCallback {
        void onStatusList(JSONArray statusList);

        void onFetchError(int errorCode, String errorMessage);

        void onSubmitted(JSONObject jsonResponse);

        void onSubmitError(int errorCode, String errorMessage);
    }
}
