/*
 * Sends a subscriber eKYC payload to one server path, either as a POST of form parameters or as a
 * PUT of a JSON body, and reports the result through EkycCallback. The mode given to the
 * constructor decides both which request execute sends and which callbacks onError uses. A mode of
 * 103 means POST with the onPost callbacks, and any other value means PUT with the onPut
 * callbacks. Both handlers treat an object reply with an "error" key as a failure and hand a
 * session-expired status to SessionHandler for renewal; any other reply is passed on. One
 * AsyncHttpClient is reused by both requests and by cancel.
 */
package app.agent.api;

import android.content.Context;

import app.expiry.AlertHelper;
import app.expiry.AppUtils;
import app.expiry.ServerConfig;

import com.selbera.dpcollection.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class EkycRequest implements SessionHandler.RequestTask {

    // 103 selects the POST request, anything else the PUT request
    public int mode = 101;
    public Context context;
    public AsyncHttpClient client = new AsyncHttpClient();
    public JSONObject payload;
    public EkycCallback callback;

    public EkycRequest(Context context, EkycCallback callback, JSONObject payload, int mode) {
        this.context = context;
        this.callback = callback;
        this.payload = payload;
        this.mode = mode;
    }

    @Override
    public void execute() {
        if (mode == 103)
            postEkyc();
        else
            putEkyc();
    }

    public void cancel() {
        if (context != null)
            client.cancelRequests(context, true);
    }

    /**
     * Returns without a callback if context is null. With no network, it only shows AlertHelper's
     * error dialog.
     */
    public void putEkyc() {

        if (context == null)
            return;

        if (!AppUtils.isNetworkAvailable(context)) {
            AlertHelper.showErrorDialog(context);
            return;
        }

        String requestUrl = ServerConfig.getBaseUrl(context) + "/agent/v1/subscriber/ekyc";

        client.setTimeout(context.getResources().getInteger(R.integer.timeout));
        PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
        client.setCookieStore(myCookieStore);

        StringEntity entity = null;

        try {
            // The payload goes out as its JSON text, encoded as UTF-8, with the content type read
            // from the content_type string resource.
            entity = new StringEntity(payload.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String contentType = context.getString(R.string.content_type);

        client.put(context, requestUrl, entity, contentType, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                // The expiry status is read from the session_expired integer resource, so changing
                // that resource changes which status triggers renewal.
                if (statusCode == context.getResources().getInteger(R.integer.session_expired)) {
                    SessionHandler handler = new SessionHandler(context, EkycRequest.this);
                    handler.renewSession();
                } else {
                    // getErrorMessage maps the status to a message. When it returns the text
                    // "responseBody", the server's raw body is passed on instead and the code is
                    // reset to 0.
                    String errorMessage = AppUtils.getErrorMessage(statusCode, context);
                    if (errorMessage.equals("responseBody")) {
                        statusCode = 0;
                        errorMessage = responseString;
                    }
                    callback.onPutError(statusCode, errorMessage);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                if (response.has("error")) {
                    int errorCode = 0;
                    String errorMessage = null;
                    try {
                        // reason is read before error, so a reply like {"error":5} with no reason
                        // throws at getString, which leaves code 0 and message null. With both
                        // keys present, both values are passed on.
                        errorMessage = response.getString("reason");
                        if (response.has("error")) {
                            errorCode = response.getInt("error");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.onPutError(errorCode, errorMessage);
                } else
                    callback.onPutResult(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Reached when the failure came with a JSON body. The status is dropped, and the
                // caller gets code 0 with the connection-timeout text.
                callback.onPutError(0, context.getString(R.string.connection_timeout));
            }
        });
    }

    public void postEkyc() {
        if (context == null)
            return;

        if (!AppUtils.isNetworkAvailable(context)) {
            AlertHelper.showErrorDialog(context);
            return;
        }

        String requestUrl = ServerConfig.getBaseUrl(context) + "/agent/v1/subscriber/ekyc";
        client.setTimeout(context.getResources().getInteger(R.integer.timeout));

        PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        // Unlike the PUT, this request turns the payload into form parameters through
        // AppUtils.addJsonParams instead of sending it as a JSON body.
        AppUtils.addJsonParams(params, payload);

        client.post(context, requestUrl, params, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                if (statusCode == context.getResources().getInteger(R.integer.session_expired)) {
                    SessionHandler handler = new SessionHandler(context, EkycRequest.this);
                    handler.renewSession();
                } else {
                    String errorMessage = AppUtils.getErrorMessage(statusCode, context);
                    if (errorMessage.equals("responseBody")) {
                        statusCode = 0;
                        errorMessage = responseString;
                    }
                    callback.onPostError(statusCode, errorMessage);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                // Same rule as the PUT reply: reason is read first, so a missing reason leaves
                // code 0 and message null.
                if (response.has("error")) {
                    int errorCode = 0;
                    String errorMessage = null;
                    try {
                        errorMessage = response.getString("reason");
                        if (response.has("error")) {
                            errorCode = response.getInt("error");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.onPostError(errorCode, errorMessage);
                } else
                    callback.onPostResult(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                callback.onPostError(0, context.getString(R.string.connection_timeout));
            }
        });
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        // Routes the failure to the callback that matches the mode the request was built with,
        // passing the code and message unchanged.
        if (mode == 103)
            callback.onPostError(errorCode, errorMessage);
        else
            callback.onPutError(errorCode, errorMessage);
    }


    public interface EkycCallback {
        void onPostResult(JSONObject response);

        void onPutResult(JSONObject response);

        void onPostError(int errorCode, String errorMessage);

        void onPutError(int errorCode, String errorMessage);
    }
}
