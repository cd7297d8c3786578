/*
 * Downloads a small JSON config and reports through VersionCallback the app version code it names
 * and whether updating is mandatory. checkVersion is the only entry point. It uses a fresh client
 * on each call, with no cookie store and no session handling, and the version.url system property
 * can replace the address.
 */
package app.agent.api;

import android.content.Context;
import android.util.Log;

import app.expiry.AlertHelper;
import app.expiry.AppUtils;

import com.selbera.dpcollection.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionCheck {

    public Context context;
    public VersionCallback callback;
    public String tag = VersionCheck.class.getSimpleName();


    public VersionCheck(Context context, VersionCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void checkVersion() {

        if (context == null)
            return;

        if (!AppUtils.isNetworkAvailable(context)) {
            AlertHelper.showErrorDialog(context);
            return;
        }

        // The system property is used when it is set; otherwise the built-in default address
        // applies.
        String s3Url = System.getProperty("version.url", "https://s3-ap-southeast-1.amazonaws.com/bucket.example/config/androidappcfg.json");

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(context.getResources().getInteger(R.integer.timeout));
        client.get(s3Url, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                callback.onError(0, responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                // Missing keys leave these defaults, so a reply like {} reports version 0 and not
                // mandatory. A JSONException raised after the version is parsed keeps the version
                // already read.
                int versionCode = 0;
                boolean mandatory = false;

                try {
                    if (response.has(context.getString(R.string.version))) {
                        versionCode = Integer.valueOf(response.getString(context.getString(R.string.version)));
                    }
                    if (response.has(context.getString(R.string.mandatory))) {
                        // mandatory is true only when the value exactly matches the yes string
                        // resource, compared case-sensitively.
                        mandatory = response.getString(context.getString(R.string.mandatory)).contentEquals(context.getString(R.string.yes));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                callback.onVersion(versionCode, mandatory);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.d(tag, "errorCode=" + statusCode + "\nJSONObject responseBody=" + errorResponse);
                // Failures with a JSON body lose their status and report code 0 with the
                // connection-timeout text, whereas failures with a text body pass that body on.
                callback.onError(0, context.getString(R.string.connection_timeout));
            }
        });
    }

    public interface VersionCallback {
        void onVersion(int versionCode, boolean mandatory);

        void onError(int errorCode, String errorMessage);
    }
}
