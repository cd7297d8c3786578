/*
 * Asks the server to resend an SMS for a customer by POSTing customerno and agentid, using the
 * stored session cookies. A JSON object reply containing reason is treated as an error, and any
 * other object goes to onSmsResent. A 401 failure hands the request to SessionHandler for renewal,
 * and other failures go to onError.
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

public class ResendSmsRequest implements SessionHandler.RequestTask {

    public Context context;
    public ResendSmsCallback callback;
    public String customerNo, agentId;

    public ResendSmsRequest(Context context, ResendSmsCallback callback, String customerNo, String agentId) {
        this.context = context;
        this.callback = callback;
        this.customerNo = customerNo;
        this.agentId = agentId;
    }

    @Override
    public void execute() {
        resendSms();
    }

    public void resendSms() {
        // No network is reported as code -1, and nothing is sent.
        if (!AppUtils.isNetworkAvailable(context)) {
            callback.onError(-1, this.context.getString(R.string.no_internet));
            return;
        }

        String url = ServerConfig.getBaseUrl(context) + "/agent/v1/subscriber/resendsms";
        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore cookieStore = new PersistentCookieStore(context);
        client.setCookieStore(cookieStore);
        client.setTimeout(this.context.getResources().getInteger(R.integer.timeout));

        // Both values are sent as form fields in the POST body.
        RequestParams params = new RequestParams();
        params.put("customerno", customerNo);
        params.put("agentid",agentId);

        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // The reason key, not the error key, decides the branch: {"reason":"x"} gives
                // onError(-1, "x"), and {"error":3,"reason":"x"} gives onError(3, "x").
                if (response.has("reason")) {
                    int errorCode = -1;
                    String reason = null;
                    try {
                        if (response.has("error")) {
                            errorCode = response.getInt("error");
                        }
                        reason = response.getString("reason");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.onError(errorCode, reason);
                } else {
                    callback.onSmsResent(response);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // 401 starts session renewal with this request as the task; no callback is made
                // here.
                if (statusCode == 401) {
                    new SessionHandler(context, ResendSmsRequest.this).renewSession();
                } else {
                    // Other statuses get a message from getErrorMessage, or the raw body with code
                    // 0 when it returns responseBody.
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
                super.onFailure(statusCode, headers, throwable, errorResponse);
                callback.onError(0, context.getString(R.string.connection_timeout));
            }
        });
    }

    /**
     * Forwards errors reported by SessionHandler for this task.
     */
    @Override
    public void onError(int error, String message) {
        callback.onError(error, message);
    }

    public interface ResendSmsCallback {
        public void onError(int error, String message);

        public void onSmsResent(JSONObject response);
    }
}
