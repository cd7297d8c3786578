/*
 * Ends the agent's server session with a GET to the logout endpoint, sending the stored session
 * cookies, and reports the result through LogoutCallback. A 401 counts as success because the
 * session is already gone. Other failures and server error replies become onLogoutError. A null
 * context or no network ends the call with no callback.
 */
package app.agent.api;

import android.content.Context;

import app.expiry.AlertHelper;
import app.expiry.AppUtils;
import app.expiry.ServerConfig;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LogoutRequest {

    private LogoutCallback callback;

    private Context context;

    private  AsyncHttpClient client = new AsyncHttpClient();




    public interface LogoutCallback {

        void onLogoutSuccess();

        void onLogoutError(int errorCode, String errorMessage);
    }

    /**
     * Network request for agent logout
     */
    public LogoutRequest(Context context,
                         LogoutCallback callback) {
        this.context = context;

        this.callback = callback;
    }

    public void requestLogout() {
        if (context == null) {
            // Cannot perform any network operations when context is invalid
            return;
        }

        if (!AppUtils.isNetworkAvailable(context)) {
            AlertHelper.showErrorDialog(context);
            return;
        }

        String baseUrl = ServerConfig.getBaseUrl(context);
        String logoutUrl = baseUrl + "/agent/v1/logout";

        PersistentCookieStore cookieStore = new PersistentCookieStore(context);
        // Unlike login, the store is not cleared, so the cookie saved at login goes out with this
        // request. No timeout is set on this client, so the library default applies.
        client.setCookieStore(cookieStore);

        client.get(context, logoutUrl, new JsonHttpResponseHandler() {


            @Override
            public void onFailure(int statusCode,
                                  Header[] headers,
                                  String responseBody, Throwable throwable) {
                super.onFailure(statusCode, headers, responseBody,
                        throwable);

                // Because the JSON failure handler forwards here, a 401 with or without a body is
                // also reported as success.
                if (statusCode == 401) {
                    // Un-authorized error is treated as already logged out.
                    callback.onLogoutSuccess();
                } else {
                    // Other failures use code 0 with the raw body, which is null when the JSON
                    // handler had no body to forward.
                    callback.onLogoutError(0, responseBody);
                }
            }

            @Override
            public void onSuccess(int statusCode,
                                  Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                // Only the error code is read and the message is always empty. The code stays -1
                // if error is not an int.
                if (response.has("error")) {
                    int errorCode = -1;
                    try {
                        errorCode = response.getInt("error");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.onLogoutError(errorCode, "");
                } else {
                    callback.onLogoutSuccess();
                }
            }

            @Override
            public void onFailure(int statusCode,
                                  Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                // A JSON object body is handled like a text body; no body means no connection.
                onFailure(statusCode, headers,
                        errorResponse == null ? null : errorResponse.toString(), throwable);
            }

        });
    }

    /**
     * Cancels all network API requests in progress.
     */
    public void cancelRequest() {
        if (context != null) {
            // True lets requests already in progress be interrupted.
            client.cancelRequests(context, true);
        }
    }
}
