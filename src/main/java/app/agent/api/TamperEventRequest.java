/*
 * Reports a named tamper event for the current agent with a GET that carries the event and the
 * agent id in the query, using the stored session cookies. The class is not a
 * SessionHandler.RequestTask, so a 401 gets no session renewal and is passed to onError like any
 * other failure.
 */
package app.agent.api;

import android.content.Context;
import android.widget.Toast;

import com.selbera.dpcollection.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import app.expiry.AppUtils;
import app.expiry.ServerConfig;
import app.model.AgentPrefs;

public class TamperEventRequest {

    public Context context;
    public TamperCallback callback;
    public String eventName;

    public TamperEventRequest(Context context, TamperCallback callback, String eventName) {
        this.context = context;
        this.callback = callback;
        this.eventName = eventName;
    }

    public void sendTamperEvent() {
        if (context == null) {
            return;
        }
        if (!AppUtils.isNetworkAvailable(context)) {
            // Offline, only a toast is shown; the callback is not called.
            Toast.makeText(this.context, "No Internet connection", Toast.LENGTH_LONG).show();
            return;
        }

        // Agent preferences are loaded before the id is read; with no agent id, nothing is sent
        // and no callback runs.
        AgentPrefs.loadAgentPrefs(context);
        if (AgentPrefs.getAgentId() == null) {
            return;
        }

        // For event open and agent A1, this appends ?event=open&agentid=A1 to the tamper path.
        String url = ServerConfig.getBaseUrl(context) + "/agent/v1/agent/tamper" + "?event=" + eventName + "&agentid=" + AgentPrefs.getAgentId();
        AsyncHttpClient httpClient = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
        httpClient.setCookieStore(myCookieStore);

        httpClient.setTimeout(this.context.getResources().getInteger(R.integer.timeout));

        httpClient.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                // An error key gives onError with a null message, and with code -1 if error is not
                // an int.
                if (response.has("error")) {
                    int errorCode = -1;
                    try {
                        errorCode = response.getInt("error");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.onError(errorCode, null);
                } else {
                    callback.onTamperReported(eventName);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Every text-body failure, whatever its status, reaches onError with code 0 and
                // the raw body.
                callback.onError(0, responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // A JSON object failure body is reported as a connection timeout with code 0.
                callback.onError(0, context.getString(R.string.connection_timeout));
            }
        });
    }

    public interface TamperCallback {
        public void onTamperReported(String event);

        public void onError(int error, String message);
    }
}
