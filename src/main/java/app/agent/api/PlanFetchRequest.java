/*
 * Fetches the plans for one customer, activation type and plan type with a GET to the configured
 * base URL plus /agent/v1/plan, and hands a JSON array reply to the PlanCallback. Replies that
 * arrive as a JSON array failure, a JSON object failure or a text failure all end in the text
 * onFailure, so status handling sits in one place. A 401 starts a login whose result comes back
 * through this object's LoginCallback methods: success repeats requestPlan, failure becomes a plan
 * error. Each requestPlan builds a new client and keeps it, so cancelRequest acts on the latest
 * one.
 */
package app.agent.api;

import android.content.Context;
import android.util.Log;

import app.expiry.AlertHelper;
import app.expiry.AppLogger;
import app.expiry.AppUtils;
import app.expiry.ServerConfig;

import com.selbera.dpcollection.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanFetchRequest implements LoginRequest.LoginCallback {

    private static final String LOG_TAG = PlanFetchRequest.class.getSimpleName();

    /**
     * Used for the network check, base URL, cookie store and resources; when it is null,
     * requestPlan returns without calling back.
     */
    Context context;

    /**
     * Null until the first requestPlan, then replaced by every call.
     */
    private AsyncHttpClient httpClient;

    /**
     * Receives every outcome except a plain-text success body, which is only logged.
     */
    PlanCallback callback;

    /**
     * Sent unchanged as the query parameters customerid, activationtype and plantype.
     */
    private String customerId,activationType,planType;

    public interface PlanCallback {

        /**
         * Callback function to indicate that plans have been successfully
         * received from server.
         *
         * @param plansArray list of plans as received from server
         */
        void onPlanReceived(JSONArray plansArray);

        /**
         * Callback function to indicate any errors while fetching list of
         * plans ({@link PlanFetchRequest#requestPlan()}).
         *
         * @param errorCode    error code as sent by server, the HTTP status code,
         *                     or 0 on connection timeout
         * @param errorMessage corresponding error message for errorCode
         */
        void onPlanError(int errorCode, String errorMessage);

    }

    /**
     * Only stores its arguments; nothing is sent until requestPlan or onLoginSuccess runs.
     */
    public PlanFetchRequest(Context context,  String customerId,String activationType,  String planType,PlanCallback callback) {
        this.context = context;

        this.customerId = customerId;
        this.activationType = activationType;
        this.planType = planType;

        this.callback = callback;

    }

    /**
     * Reached after the re-login started by a 401, so the same plan request is sent again with the
     * same parameters.
     */
    @Override
    public void onLoginSuccess() {
        requestPlan();
    }


    /**
     * Network request to get the list of plans associated with the agent.
     */
    public void
    requestPlan() {

        if(this.context == null) {
            return;
        }

        // With no network, the user sees a dialog and the callback is not called.
        if (!AppUtils.isNetworkAvailable(context)) {
            AlertHelper.showErrorDialog(context);
            return;
        }

        String baseUrl = ServerConfig.getBaseUrl(context);
        String requestUrl = baseUrl + "/agent/v1/plan";

        AppLogger.logRemote(LOG_TAG, "Request URL->" + requestUrl);

        httpClient = new AsyncHttpClient();

        // Cookies are kept in the app's persistent store, so session cookies set by earlier
        // requests go out with this one.
        PersistentCookieStore cookieStore = new PersistentCookieStore(this.context);
        httpClient.setCookieStore(cookieStore);
        int timeout = context.getResources().getInteger(R.integer.timeout);
        // AsyncHttpClient takes this value in milliseconds.
        httpClient.setTimeout(timeout);

// specify request parameters
        RequestParams requestParams = new RequestParams();
        requestParams.put("customerid", customerId);
        requestParams.put("activationtype", activationType);
        requestParams.put("plantype", planType);


        Log.d(PlanFetchRequest.class.getSimpleName(), "requestParams"+requestParams.toString());

        // The handler calls the overload that matches how the body parses: a JSON array, a JSON
        // object or plain text.
        httpClient.get(context, requestUrl, requestParams, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode,
                                  Header[] headers, Throwable throwable,
                                  JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                AppLogger.logJson(LOG_TAG, errorResponse);
                // The array is turned into text so that 401 handling and error messages come from
                // the text onFailure.
                onFailure(statusCode, headers, errorResponse.toString(), throwable);
            }

            @Override
            public void onSuccess(int statusCode,
                                  Header[] headers, JSONArray
                                          responseBody) {
                super.onSuccess(statusCode, headers, responseBody);

                AppLogger.logJson(LOG_TAG, responseBody);
                AppLogger.logRemoteMessage(LOG_TAG, "JORDAN---byee=====" + responseBody);

                callback.onPlanReceived(responseBody);
            }

            @Override
            public void onFailure(int statusCode,
                                  Header[] headers,
                                  String responseBody, Throwable throwable) {
                super.onFailure(statusCode, headers, responseBody,
                        throwable);
                AppLogger.logRemote(LOG_TAG, responseBody);
                // Status 401 starts a login with this object as its callback, so onLoginSuccess or
                // onLoginError finishes the request.
                if (statusCode == 401) {
                    /*
                     * Un-authorized error: log in again, then the plan
                     * request is repeated on login success.
                     */
                    new LoginRequest(context, PlanFetchRequest.this).requestLogin();


                } else {
                    String errorMsg = AppUtils.getErrorMessage(statusCode, context);
                    // The helper returns the marker "responseBody" when the server's own text
                    // should be shown; for example, on a 500 with that marker the user sees the
                    // body text.
                    if(errorMsg.equals("responseBody")) {
                        errorMsg = responseBody;
                    }
                    callback.onPlanError(statusCode, errorMsg);
                }
            }

            // A JSON object reply counts as an error even with a success status:
            // {"error":5,"reason":"No plans"} gives (5, "No plans"), and
            // {"errorcode":7,"error":"Bad type"} gives (7, "Bad type").
            @Override
            public void onSuccess(int statusCode,
                                  Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);


                AppLogger.logJson(LOG_TAG, response);
                AppLogger.logRemoteMessage(LOG_TAG, "JORDAN=11==" + response);

                int errorCode;
                String errorMsg;
                try {
                    if (response.has("reason")) {
                        errorCode = response.getInt("error");
                        errorMsg = response.getString("reason");
                        callback.onPlanError(errorCode, errorMsg);
                    } else {
                        errorCode = response.getInt("errorcode");
                        errorMsg = response.getString("error");
                        callback.onPlanError(errorCode, errorMsg);
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                    // A missing key or wrong type reports code 0 with the raw JSON text.
                    callback.onPlanError(0, response.toString());
                }

            }

            @Override
            public void onFailure(int statusCode,
                                  Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                AppLogger.logJson(LOG_TAG, errorResponse);
                // A JSON object body is handled like a text body; no body means no connection.
                if (errorResponse != null) {
                    onFailure(statusCode, headers, errorResponse.toString(), throwable);
                } else {
                    callback.onPlanError(0,
                            context.getString(R.string.connection_timeout));
                }
            }

            // The callback is not called here, so the caller hears of neither plans nor an error.
            @Override
            public void onSuccess(int statusCode,
                                  Header[] headers,
                                  String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                AppLogger.logRemote(LOG_TAG, responseString);
                AppLogger.logRemoteMessage(LOG_TAG, "JORDAN===");
            }

        });
    }

    /**
     * Cancels all network API requests in progress.
     */
    public void cancelRequest() {
        // Before the first requestPlan there is no client to cancel; true also interrupts requests
        // that are already running.
        if (context != null && httpClient != null) {
            httpClient.cancelRequests(context, true);
        }
    }

    /**
     * A failed re-login after a 401 reaches the caller as a plan error, with the login's code and
     * message.
     */
    @Override
    public void onLoginError(int errorCode, String errorMessage) {
        callback.onPlanError(errorCode, errorMessage);
    }

}
