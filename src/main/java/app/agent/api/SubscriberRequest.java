package app.agent.api;

import android.content.Context;

import app.expiry.AlertHelper;
import app.expiry.AppLogger;
import app.expiry.AppUtils;
import app.expiry.ServerConfig;

import com.selbera.dpcollection.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriberRequest implements LoginRequest.LoginCallback {

    private final AsyncHttpClient client = new AsyncHttpClient();

    private SubscriberCallback callback;
    private Context context;
    private String subscriberId;

    public interface SubscriberCallback {

        /**
         * Callback function to indicate that details of subscriber have been successfully
         * received from server.
         *
         * @param subscriberJson  response received for the request made
         *                        in {@link SubscriberRequest#fetchSubscriber()}
         */
        void onSubscriberReceived(JSONObject subscriberJson);

        /**
         * Callback function to indicate any errors while fetching subscriber from server
         *
         * @param reasonCode    error code as sent by server, the HTTP status code,
         *                      or 0 on connection timeout
         * @param reasonMsg     corresponding error message for errorCode
         */
        void onSubscriberError(int reasonCode, String reasonMsg);
    }

    /**
     * Constructor to fetch the subscriber or list of subscribers associated with
     * agent
     *
     * @param callback callback implementation for handling response from server. In order to
     *                 handle success or error for this request,
     *                 caller should implement {@link SubscriberCallback}
     * @param subscriberId  subscriber id for the requested subscriber; if null, no id is
     *                      appended to the request url
     */
    public SubscriberRequest(Context context,
                      SubscriberCallback callback,
                      String subscriberId) {
        this.context = context;
        this.callback = callback;
        this.subscriberId = subscriberId;
    }

    /**
     * Network request to fetch the details of subscriber or list of subscribers associated with
     * agent.
     */
    public void fetchSubscriber() {
        if (context == null) {
            return;
        }

        if (!AppUtils.isNetworkAvailable(context)) {
            AlertHelper.showErrorDialog(context);
            return;
        }

        // formatting the request
        String baseUrl = ServerConfig.getBaseUrl(context);
        String requestUrl = baseUrl + "/agent/v1/subscriber";

        if (subscriberId != null) {
            requestUrl += "/" + subscriberId;
        }

        // prepare network request object specifying the cookie preference
        PersistentCookieStore cookieStore = new PersistentCookieStore(context);
        client.setCookieStore(cookieStore);
        int timeout = context.getResources().getInteger(R.integer.timeout);
        client.setTimeout(timeout);

        // network request
        AppLogger.logRemoteMessage("ContentValues",
                "fetchSubscriberDetails: url = " + requestUrl);

        client.get(context, requestUrl, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode,
                                  Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                if (statusCode == 401) {
                    /*
                     * Un-authorized error: log in again, then the request
                     * is repeated on login success.
                     */
                    new LoginRequest(context,
                            SubscriberRequest.this).requestLogin();

                } else {
                    String errorMsg = AppUtils
                            .getErrorMessage(statusCode, context);
                    if(errorMsg.equals("responseBody")) {
                        errorMsg = responseString;
                        statusCode = 0;
                    }

                    callback.onSubscriberError(statusCode, errorMsg);

                }
            }


            @Override
            public void onSuccess(int statusCode,
                                  Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                if (response.has("error")) {
                    int errorCode = -1;
                    String errorMsg = null;
                    try {
                        errorCode = response.getInt("error");
                        errorMsg = response.getString("reason");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    callback.onSubscriberError(errorCode, errorMsg);
                } else {
                    callback.onSubscriberReceived(response);
                }
            }


            @Override
            public void onFailure(int statusCode,
                                  Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable,
                        errorResponse);

                callback.
                        onSubscriberError(0, context.getString(R.string.connection_timeout));
            }
        });
    }

    @Override
    public void onLoginSuccess() {
        fetchSubscriber();
    }

    @Override
    public void onLoginError(int error, String errorMsg) {
        callback.onSubscriberError(error, errorMsg);
    }


    /**
     * Cancels all network API requests in progress.
     */
    public void cancelRequest() {
        if (context != null) {
            client.cancelRequests(context, true);
        }
    }


}
