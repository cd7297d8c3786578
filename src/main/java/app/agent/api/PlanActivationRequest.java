/*
 * Requests plans from the server's plan activation endpoint with a GET through AsyncHttpClient. It
 * sends the stored session cookies and, when built with a key and value, one query parameter. A
 * JSON array reply goes to onPlansLoaded, while a JSON object reply and every failure go to
 * onError. When the failure status equals the session-expired resource value, the request hands
 * itself to SessionHandler as its RequestTask, so execute() and onError() are where it is run
 * again or its error is passed on.
 */
package app.agent.api;

import android.content.Context;
import android.util.Log;

import com.selbera.dpcollection.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.expiry.AppLogger;
import app.expiry.AppUtils;
import app.expiry.ServerConfig;

public class PlanActivationRequest implements SessionHandler.RequestTask {

    public Context context;
    public PlanActivationCallback callback;
    public String paramKey, paramValue;
    /**
     * True only when built by the key-and-value constructor; only then is paramKey with paramValue
     * added to the query.
     */
    public boolean hasParams = false;

    public PlanActivationRequest(Context context, PlanActivationCallback callback, String deviceId) {
        this.context = context;
        this.callback = callback;
        Log.d("insideUpdateServer", "insideUpdateServer");
        this.hasParams = false;
    }

    /**
     * Each call builds a fresh client, cookie store and parameters, so the same object can be run
     * again.
     */
    @Override
    public void execute() {
        requestPlanActivation();
    }

    public void requestPlanActivation() {
        if (context == null) {
            return;
        }

        if (!AppUtils.isNetworkAvailable(context)) {

            AppLogger.logRemoteMessage("---=====", "no internet--======");
            // No network is reported as code 0 with the no_internet text, and nothing is sent.
            callback.onError(0, this.context.getString(R.string.no_internet));
            return;
        }

        String url = ServerConfig.getBaseUrl(context) + "/agent/v1/plan/activation";
        AsyncHttpClient client = new AsyncHttpClient();

        // Loads the cookies kept by earlier requests so the server sees the existing session.
        PersistentCookieStore cookieStore = new PersistentCookieStore(context);
        client.setCookieStore(cookieStore);
        client.setTimeout(this.context.getResources().getInteger(R.integer.timeout));

        RequestParams params = new RequestParams();
        if (hasParams) {
            params.put(paramKey, paramValue);
        }

        client.get(context, url, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // A JSON object without "error" is reported as code 0 with the object as the
                // message. If "error" is not an int, both the code and the reason keep their defaults.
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
                } else {
                    callback.onError(0, response.toString());
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                callback.onPlansLoaded(response);
            }

            // A failure that arrives with a JSON array body is handled like one with a text body.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                onFailure(statusCode, headers, errorResponse.toString(), throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                // The expired-session status comes from an integer resource rather than a literal.
                // Renewal takes this request, and the callback is not called here.
                if (statusCode == context.getResources().getInteger(R.integer.session_expired)) {
                    new SessionHandler(context, PlanActivationRequest.this).renewSession();
                } else {
                    // A 200 that reaches onFailure carried a body the JSON parser did not accept;
                    // an empty one becomes No data found.
                    if (statusCode == 200 && responseString.isEmpty()) {
                        callback.onError(statusCode, "No data found");
                    } else {
                        String message = AppUtils.getErrorMessage(statusCode, context);
                        // When getErrorMessage returns the text responseBody, the server's own
                        // body is shown instead and the code is reset to 0.
                        if (message.equals("responseBody")) {
                            message = responseString;
                            statusCode = 0;
                        }
                        callback.onError(statusCode, message);
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // A JSON object body is handled like a text body; no body means no connection.
                if (errorResponse != null) {
                    onFailure(statusCode, headers, errorResponse.toString(), throwable);
                } else {
                    callback.onError(0, context.getString(R.string.connection_timeout));
                }
            }
        });
    }

    /**
     * Receives errors that SessionHandler reports for this task and forwards them unchanged.
     */
    @Override
    public void onError(int error, String message) {
        callback.onError(error, message);
    }


    /**
     * Builds a request that adds the single query parameter key=value to the GET.
     */
    public PlanActivationRequest(Context context, PlanActivationCallback callback, String key, String value) {
        this.context = context;
        this.callback = callback;
        this.paramKey = key;
        this.paramValue = value;
        this.hasParams = true;
    }

    public interface PlanActivationCallback {
        public void onPlansLoaded(JSONArray planArray);

        public void onError(int error, String message);
    }
}
