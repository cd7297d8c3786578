/*
 * Fetches the current agent's details from the server with a GET that carries the stored agent id,
 * and reports the outcome through AgentDetailsCallback. fetchDetails builds and sends the request,
 * and its response handler sorts the replies: a JSON array goes to onDetailsList and failures go
 * to onDetailsError. A 401 reply hands this object, as a SessionHandler.RequestTask, to
 * SessionHandler for session renewal. execute and onError are the entry points that handler can
 * reach. One AsyncHttpClient is shared by every call and by cancel.
 */
package app.agent.api;

import android.content.Context;
import android.util.Log;

import app.expiry.AlertHelper;
import app.expiry.AppUtils;
import app.expiry.ServerConfig;
import app.model.AgentPrefs;

import com.selbera.dpcollection.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgentDetailsRequest implements SessionHandler.RequestTask {

    public String logTag = "GetAgentDetailsListApi";
    public Context context;
    /**
     * Created once and reused by every fetchDetails call, so cancel stops whichever requests this
     * object has started with the given context.
     */
    public AsyncHttpClient client = new AsyncHttpClient();
    public AgentDetailsCallback callback;

    public AgentDetailsRequest(Context context, AgentDetailsCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void execute() {
        fetchDetails();
    }

    public void cancel() {
        if (context != null)
            client.cancelRequests(context, true);
    }

    /**
     * Returns with no callback when context is null or the network is down. In the second case the
     * user sees AlertHelper's error dialog instead.
     */
    public void fetchDetails() {

        if (context == null)
            return;

        if (!AppUtils.isNetworkAvailable(context)) {
            AlertHelper.showErrorDialog(context);
            return;
        }

        String requestUrl = ServerConfig.getBaseUrl(context) + "/agent/v1/agent/details";

        // The cookie store is backed by the context's storage, so session cookies saved by earlier
        // requests are sent with this one.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
        client.setCookieStore(myCookieStore);
        client.setTimeout(context.getResources().getInteger(R.integer.timeout));

        RequestParams params = new RequestParams();

        // Prefs must be loaded before getAgentId is read, so the id reflects what is stored for
        // this context.
        AgentPrefs.loadAgentPrefs(context);
        String agentId = AgentPrefs.getAgentId();
        params.put("agentid", agentId);

        client.get(context, requestUrl, params, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                // Unauthorized: hand this request over to the session handler
                if (statusCode == 401) {
                    SessionHandler handler = new SessionHandler(context, AgentDetailsRequest.this);
                    handler.renewSession();
                } else
                    callback.onDetailsError(0, responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                // Only a reply holding the error key is reported here, and an object without it
                // triggers no callback, so only a JSON array reaches onDetailsList. If "error"
                // cannot be read as an int, the code stays -1 and the message stays null. If only
                // "reason" is missing, the code is kept and the message is null.
                if (response.has(context.getString(R.string.error))) {
                    int errorCode = -1;
                    String errorMessage = null;
                    try {
                        errorCode = response.getInt("error");
                        errorMessage = response.getString("reason");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.onDetailsError(errorCode, errorMessage);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // This variant runs when the failure came with a JSON body. Whatever the status,
                // the caller gets code 0 and the connection-timeout text.
                Log.d(logTag, "errorCode=" + statusCode + "\nJSONObject responseBody=" + errorResponse);
                callback.onDetailsError(0, context.getString(R.string.connection_timeout));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);

                callback.onDetailsList(response);
            }
        });
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        // Called through RequestTask and passes the code and message unchanged to onDetailsError.
        callback.onDetailsError(errorCode, errorMessage);
    }

    public interface AgentDetailsCallback {
        void onDetailsList(JSONArray detailsList);

        void onDetailsError(int errorCode, String errorMessage);
    }
}
