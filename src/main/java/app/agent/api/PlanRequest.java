/*
 * Submits a customer's plan list with an activation type as a form POST, and turns the text reply
 * into an AccountSummary through Gson for PlanCallback. TextHttpResponseHandler reads every reply
 * as text before it is parsed. A reply containing the "/r/n" separator counts as success, and a
 * reply without it is reported through onError with the summary's error code and reason. Unlike
 * the other requests here, a missing network is reported through the callback instead of a dialog.
 * execute and onError let SessionHandler drive this class as a RequestTask.
 */
package app.agent.api;

import android.content.Context;
import android.util.Log;

import app.expiry.AppLogger;
import app.expiry.AppUtils;
import app.expiry.ServerConfig;
import app.model.AccountSummary;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.selbera.dpcollection.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;

public class PlanRequest implements SessionHandler.RequestTask {

    public static final String logTag = PlanRequest.class.getSimpleName();

    public Context context;
    public AsyncHttpClient client = new AsyncHttpClient();
    public PlanCallback callback;
    public JSONArray planList;
    public String customerId;
    public String activationType;

    public PlanRequest(Context context, PlanCallback callback, JSONArray planList, String customerId, String activationType) {
        this.context = context;
        this.callback = callback;
        this.planList = planList;
        this.customerId = customerId;
        this.activationType = activationType;
    }

    public void submitPlans() {

        if (context == null)
            return;

        if (!AppUtils.isNetworkAvailable(context)) {
            callback.onError(0, context.getString(R.string.no_internet));
            return;
        }

        String requestUrl = ServerConfig.getBaseUrl(context) + "/agent/v1/plan";

        /* Start Logging */
        AppLogger.logRemote(logTag, "Request URL->" + requestUrl);
        /* Stop Logging */

        PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
        client.setCookieStore(myCookieStore);
        client.setTimeout(context.getResources().getInteger(R.integer.timeout));

        RequestParams params = new RequestParams();
        params.put("customerid", customerId);
        params.put("activationtype", activationType);
        // The plan list is sent as one form field holding its JSON text, next to the customer id
        // and the activation type.
        params.put("planlist", planList.toString());
        Log.d("params", params.toString());

        client.post(requestUrl, params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                AppLogger.logRemote(logTag, responseString);

                // Every failure status, including 401, is handled here. The body is parsed as an
                // AccountSummary, and its getErrorCode and reason are reported. A body that parses
                // to null, or cannot be parsed at all, is reported as code 0 with "try again".
                try {

                    Gson gson = new GsonBuilder().create();
                    AccountSummary result = gson.fromJson(responseString, AccountSummary.class);

                    if (result != null && callback != null) {
                        callback.onError(result.getErrorCode(), result.getReason());
                    } else if (callback != null)
                        callback.onError(0, "try again");
                } catch (IllegalStateException | JsonSyntaxException e) {
                    if (callback != null)
                        callback.onError(0, "try again");

                }
            }


            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                AppLogger.logRemote(logTag, responseString);
                Gson gson = new GsonBuilder().create();

                // The separator is the literal four-character text "/r/n", not a line break. A
                // reply with no body at all goes on as an empty one.
                if (responseString != null && responseString.contains("/r/n")) {

                    AppLogger.logRemoteMessage("addproduct", "" + responseString);
                    // The response holds several parts; only the last one is parsed.
                    List<String> response = Arrays.asList(responseString.split("/r/n"));


                    // For example, "x/r/n{...}" splits into ["x", "{...}"], and only "{...}" is
                    // parsed into the summary passed to onSuccess.
                    AccountSummary result = gson.fromJson(response.get(response.size() - 1), AccountSummary.class);
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                } else {

                    AppLogger.logRemoteMessage("addproduct", "" + responseString);
                    try {
                        // A body that fails to parse is reported as code 0 with the raw body as
                        // the message; an empty or missing one, which parses to null, with "try again".
                        AccountSummary result = gson.fromJson(responseString, AccountSummary.class);
                        if (result == null) {
                            if (callback != null)
                                callback.onError(0, "try again");
                            return;
                        }

                        AppLogger.logRemoteMessage("--===ecode", "--===" + result.getErrorCode());
                        AppLogger.logRemoteMessage("--===e", "--===" + result.getError());


                        // Without the separator, even a well-formed summary goes to onError, and
                        // getError supplies its code.
                        if (callback != null)
                            callback.onError(result.getError(), result.getReason());

                    } catch (NumberFormatException | JsonSyntaxException e) {
                        if (callback != null)
                            callback.onError(0, responseString);

                    }

                }


            }
        });
    }

    public void cancel() {
        if (context != null)
            client.cancelRequests(context, true);
    }

    public interface PlanCallback {
        void onSuccess(AccountSummary result);

        void onError(int errorCode, String errorMessage);
    }

    @Override
    public void execute() {
        // Re-running submits again with the same fields, so the same customer, activation type and
        // plan list are sent.
        submitPlans();
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        // Relays a code and message from the caller, such as SessionHandler, to the plan callback
        // unchanged, and does nothing if no callback was given.
        if (callback != null) {
            callback.onError(errorCode, errorMessage);
        }
    }
}
