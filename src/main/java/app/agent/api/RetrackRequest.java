/*
 * Asks the server to retrack a device by POSTing its device id with the stored session cookies. A
 * JSON object with an error key goes to onError, and any other object goes to onRetrackSuccess. A
 * 401 failure hands the request to SessionHandler for renewal. The client is kept in a field so
 * cancelRequests can stop calls started with this request's context.
 */
package app.agent.api;

import android.content.Context;

import com.selbera.dpcollection.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import app.expiry.AppUtils;
import app.expiry.ServerConfig;

public class RetrackRequest implements SessionHandler.RequestTask {

    public Context context;
    public RetrackCallback callback;
    public String deviceId;
    /**
     * One client per instance, reused on each retrack() call, which resets its cookie store and
     * timeout before posting.
     */
    public AsyncHttpClient httpClient = new AsyncHttpClient();

    public RetrackRequest(Context context, RetrackCallback callback, String deviceId) {
        this.context = context;
        this.callback = callback;
        this.deviceId = deviceId;
    }

    @Override
    public void execute() {
        retrack();
    }

    /**
     * Cancels requests made by this client with this context; true lets requests already running
     * be interrupted.
     */
    public void cancelRequests() {
        httpClient.cancelRequests(context, true);
    }

    public void retrack() {
        if (!AppUtils.isNetworkAvailable(context)) {
            // No network is reported as code -1, and nothing is sent.
            callback.onError(-1, this.context.getString(R.string.no_internet));
            return;
        }

        String url = ServerConfig.getBaseUrl(context) + "/agent/v1/retrack";
        PersistentCookieStore cookieStore = new PersistentCookieStore(context);
        httpClient.setCookieStore(cookieStore);

        httpClient.setTimeout(this.context.getResources().getInteger(R.integer.timeout));

        RequestParams params = new RequestParams();
        params.put("deviceid", deviceId);

        // Passing the context ties the request to it, which is what cancelRequests matches on.
        httpClient.post(context, url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // The error key only selects the branch. The code is read from errorcode and stays
                // -1 without it, so {"error":true,"errorcode":5,"reason":"r"} gives onError(5,
                // "r").
                if (response.has("error")) {
                    int errorCode = -1;
                    String reason = null;
                    try {
                        if (response.has("errorcode")) {
                            errorCode = response.getInt("errorcode");
                        }
                        reason = response.getString("reason");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.onError(errorCode, reason);
                } else {
                    callback.onRetrackSuccess(response);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // 401 starts session renewal. Other statuses use getErrorMessage, or the raw body
                // with code 0 when it returns responseBody.
                if (statusCode == 401) {
                    new SessionHandler(context, RetrackRequest.this).renewSession();
                } else {
                    String message = AppUtils.getErrorMessage(statusCode, context);
                    if (message.equals("responseBody")) {
                        message = responseString;
                        statusCode = 0;
                    }
                    callback.onError(statusCode, message);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A JSON object failure body is always reported as a connection timeout with code
                // 0.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                callback.onError(0, context.getString(R.string.connection_timeout));
            }
        });
    }

    @Override
    public void onError(int error, String message) {
        callback.onError(error, message);
    }

    public interface RetrackCallback {
        public void onRetrackSuccess(JSONObject response);

        public void onError(int error, String message);
    }
}
