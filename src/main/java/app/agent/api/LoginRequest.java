/*
 * Logs an agent in against the server's login endpoint. On success it stores the returned agent
 * data and the password in AgentPrefs, then notifies a LoginCallback. Credentials come either from
 * the caller or, in the two-argument constructor, from the device phone number and saved
 * preferences. requestLogin clears the persistent cookies first, then sends contact number,
 * password and device id as GET parameters. Each server reply ends in one callback call. Several
 * request classes here pass themselves as the callback to log in again after a 401, then repeat
 * their own call.
 */
package app.agent.api;

import android.content.Context;

import app.model.AgentPrefs;
import app.expiry.AlertHelper;
import app.expiry.AppLogger;
import app.expiry.AppUtils;
import app.expiry.DeviceUtil;
import app.expiry.ServerConfig;

import com.selbera.dpcollection.MyApplication;
import com.selbera.dpcollection.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest {

    public static int LOGIN_ERROR_CODE = 400010;
    public static int LOGIN_RETRY_CODE = 400011;

    /**
     * Owned by this instance: requestLogin sets its cookie store and timeout on each call, and
     * cancelRequest cancels through it.
     */
    private AsyncHttpClient client = new AsyncHttpClient();;

    private LoginCallback callback;

    private Context context;

    /**
     * Set by either constructor and read by requestLogin for the request parameters; contactNo
     * also decides whether the local database is deleted.
     */
    private String contactNo;
    private String password;


    private String logTag = "LoginApi";


    public interface LoginCallback {

        /**
         * A callback function to notify successful login
         */
        void onLoginSuccess();

        /**
         * A callback function to notify login error
         */
        void onLoginError(int errorCode, String errorMessage);
    }

    public LoginRequest(Context context,
                        LoginCallback callback,
                        String contactNo,
                        String password) {

        this.context = context;

        this.callback = callback;

        this.contactNo = contactNo;

        this.password = password;
    }

    public void requestLogin() {

        // A null context returns without calling the callback, so a caller waiting on a result
        // gets none.
        if (context == null) {
            // Cannot perform any network operations when context is invalid
            return;
        }

        // Without network the user sees an error dialog, and again no callback is made.
        if (!AppUtils.isNetworkAvailable(context)) {
            AlertHelper.showErrorDialog(context);
            return;
        }

        // formatting the request
        String baseUrl = ServerConfig.getBaseUrl(context);
        String loginUrl = baseUrl + "/agent/v1/login";

        // prepare network request object specifying the cookie preference
        PersistentCookieStore cookieStore = new PersistentCookieStore(context);
        // Clearing before attaching the store means the login sends no earlier session cookie. The
        // other request classes build a PersistentCookieStore on the same context to send the new
        // session.
        cookieStore.clear();
        client.setCookieStore(cookieStore);
        // The timeout comes from an integer resource and is applied to this client before sending.
        int timeout = context.getResources().getInteger(R.integer.timeout);
        client.setTimeout(timeout);

        RequestParams params = new RequestParams();
        params.add("contactno", contactNo);
        params.put("password", password);
        params.put("deviceid", DeviceUtil.getDeviceId(context));

        // network request; the params hold the password and are not logged
        AppLogger.logRemoteMessage(logTag, "initiateLogin:  url =" + loginUrl);
        client.get(loginUrl, params, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode,
                                  Header[] headers,
                                  String responseBody, Throwable throwable) {
                super.onFailure(statusCode, headers, responseBody, throwable);

                // Code 0 marks a transport or HTTP failure, with the raw body passed through as
                // the message.
                callback.onLoginError(0, responseBody);

            }

            @Override
            public void onSuccess(int statusCode,
                                  Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                // A successful HTTP reply can still carry a server error; the presence of the
                // error key alone selects this branch.
                if (response.has("error")) {
                    // These defaults survive a parse failure. If error is not an int, the code
                    // stays -1 and the message null. If only reason is missing, the parsed code is
                    // kept with a null message.
                    int errorCode = -1;
                    String errorMsg = null;
                    try {
                        errorCode = response.getInt("error");
                        errorMsg = response.getString("reason");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    AppLogger.logRemoteMessage(logTag,
                            "onFail: errorCode="+ errorCode + "errorMsg="+errorMsg + "result" + response);
                    callback.onLoginError(errorCode, errorMsg);

                } else {
                    // This check runs before updateFromJson and saveAgentPrefs, so it compares
                    // against the previously stored number. For example, stored 111 and a login
                    // with 222 deletes the database. A null stored number or a blank login number
                    // keeps it.
                    if (isNonBlank(contactNo)) {
                        // delete local database if login contact number is different from the previous one
                        if (AgentPrefs.getContactNo() != null && !contactNo.contentEquals(AgentPrefs.getContactNo())) {
                            context.deleteDatabase("imcl.dpcms.db");
                        }
                    }



                    AgentPrefs.updateFromJson(response);
                    AgentPrefs.setPassword(password);
                    // Prefs are updated and saved before onLoginSuccess, so callers that repeat
                    // their own request from that callback run after the new credentials are
                    // stored.
                    AgentPrefs.saveAgentPrefs(context);
                    AppLogger.logRemoteMessage(logTag,
                            "onSuccess:   \n=" + response);
                    MyApplication.mode=1;
                    callback.onLoginSuccess();
                }
            }


            @Override
            public void onFailure(int statusCode,
                                  Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable,
                        errorResponse);

                // A JSON object body is handled like a text body; no body means no connection.
                if (errorResponse != null) {
                    // Reuses the text-body handler, so a JSON error body ends in onLoginError with
                    // code 0 and the JSON text as the message.
                    onFailure(statusCode, headers, errorResponse.toString(), throwable);
                } else {
                    // A failure with no body is reported as a connection timeout with code 0.
                    callback.onLoginError(0, context.getString(R.string.connection_timeout));
                }
            }



        });
    }

    /**
     * Cancels all network API requests in progress.
     */
    public void cancelRequest() {
        if (context != null) {
            // The true argument lets requests already running be interrupted.
            client.cancelRequests(context, true);
        }
    }

    /**
     * Constructor to be used for implicit login
     */
    public LoginRequest(Context context, LoginCallback callback) {

        this.context = context;

        this.callback = callback;

        // contact number from the device serial number, else from AgentPrefs; password from AgentPrefs
        AgentPrefs.loadAgentPrefs(context);
        // Prefs are loaded first so the fallback number and the saved password are available. A
        // blank number from DeviceUtil falls back to the stored contact number.
        contactNo = DeviceUtil.getPhoneNumber(context);
        if(!isNonBlank(contactNo)) {
            contactNo = AgentPrefs.getContactNo();
        }

        password = AgentPrefs.getPassword();

        AppLogger.logRemoteMessage(LoginRequest.class.getSimpleName(),"\t class ="+callback.getClass().getSimpleName());

    }

    private boolean isNonBlank(String inputStr) {
        // Null, empty and whitespace-only strings count as blank; for example "  " yields false.
        return (inputStr != null && !inputStr.trim().isEmpty());
    }

}
