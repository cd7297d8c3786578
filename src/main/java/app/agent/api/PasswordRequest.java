/*
 * Sends the agent's change-password and reset-password requests as JSON PUTs and reports results
 * through PasswordCallback. The four-argument constructor supplies the old and new password for
 * changePassword. The two-argument one serves resetPassword, which takes the contact number from
 * the device. On a 401 during a change, this object starts an implicit LoginRequest with itself as
 * LoginCallback. A successful login then runs changePassword again, and a failed login is reported
 * as a change error. Replies carrying an error key count as failures even on a successful HTTP
 * status.
 */
package app.agent.api;

import android.content.Context;
import android.util.Log;

import app.expiry.AlertHelper;
import app.expiry.AppUtils;
import app.expiry.DeviceUtil;
import app.expiry.ServerConfig;

import com.selbera.dpcollection.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LoginCallback only to continue after a re-login. Only changePassword starts a login,
 * so both login results map to the change-password callbacks.
 */
public class PasswordRequest implements LoginRequest.LoginCallback {

    private AsyncHttpClient client = new AsyncHttpClient();

    private PasswordCallback callback;

    private Context context;

    /**
     * Null when built with the reset constructor; only changePassword reads them.
     */
    private String oldPassword;
    private String newPassword;

    /**
     * Set the same in both constructors and used as the tag for debug logging.
     */
    private String LOG_TAG;

    public interface PasswordCallback {

        /**
         * Callback to indicate successful reset password
         */
        void onPasswordReset();

        /**
         * Callback to indicate error condition during
         * {@link PasswordRequest#resetPassword()}.
         *
         * @param errorCode error code as sent by server, or 0 on request failure
         */
        void onResetError(int errorCode, String errorMessage);

        /**
         * Callback to indicate successful change password
         */
        void onPasswordChanged();

        /**
         * Callback to indicate change password operation failed.
         *
         * @param errorCode error code as sent by server, or 0 on request failure
         */
        void onPasswordChangeError(int errorCode, String errorMessage);

    }

    /**
     * Network requests for changing password.
     */
    public PasswordRequest(Context context,
                           PasswordCallback callback,
                           String oldPassword,
                           String newPassword) {

        LOG_TAG = "PasswordApi";

        this.context = context;
        this.callback = callback;
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    /**
     * Network request for resetting user password.
     */
    public PasswordRequest(Context context,
                           PasswordCallback callback) {
        LOG_TAG = "PasswordApi";
        this.context = context;
        this.callback = callback;
    }

    /**
     * Network request for changing the password
     */
    public void changePassword() {
        // A null context returns with no callback.
        if (context == null) {
            return;
        }

        // No network shows an error dialog and ends without a callback.
        if (!AppUtils.isNetworkAvailable(context)) {
            AlertHelper.showErrorDialog(context);
            return;
        }


        String baseUrl = ServerConfig.getBaseUrl(context);
        String changePwdUrl = baseUrl + "/agent/v1/agent";

        // formatting the content for network request data
        JSONObject jsonObject = null;
        StringEntity stringEntity = null;
        // If building the body fails, the exception is only printed and stringEntity stays null;
        // the request below is still sent.
        try {
            jsonObject = new JSONObject();
            jsonObject.put("oldpassword", oldPassword);
            jsonObject.put("newpassword", newPassword);
            stringEntity = new StringEntity(jsonObject.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // prepare network request object specifying the cookie preference
        PersistentCookieStore cookieStore = new PersistentCookieStore(context);
        // Attaching the persistent store sends the session cookie saved by the last login. If the
        // server answers 401, the handler below logs in again.
        client.setCookieStore(cookieStore);

        int timeout = context.getResources().getInteger(R.integer.timeout);
        client.setTimeout(timeout);

        //request for change password API
        client.put(
                context,
                changePwdUrl,
                stringEntity,
                "application/json;charset=UTF-8",
                new JsonHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode,
                                          Header[] headers,
                                          String errorMsg, Throwable throwable) {
                        super.onFailure(statusCode, headers, errorMsg,
                                throwable);

                        // No callback is made at this point. The result arrives later through
                        // onLoginSuccess, which reruns the change, or onLoginError, which becomes
                        // onPasswordChangeError.
                        if (statusCode == 401) {
                            /*
                             * Un-authorized: log in again, then the password
                             * change is repeated on login success.
                             */
                            new LoginRequest(context,PasswordRequest.this).requestLogin();

                        } else {
                            // Other statuses report code 0 with the raw body as the message.
                            callback.onPasswordChangeError(0, errorMsg);
                        }
                    }



                    @Override
                    public void onSuccess(int statusCode,
                                          Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers,
                                response);

                        // As with login, a reply carrying error is a failure. The code stays -1 if
                        // error is not an int, and the message null if reason is missing.
                        if (response.has("error")) {
                            int errorCode = -1;
                            String errorMsg = null;
                            try {
                                errorCode = response.getInt("error");
                                errorMsg = response.getString("reason");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            callback.onPasswordChangeError(errorCode, errorMsg);


                        } else {
                            callback.onPasswordChanged();

                        }
                    }



                    @Override
                    public void onFailure(int statusCode,
                                          Header[] headers, Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);

                        Log.d(LOG_TAG, "errorCode=" + statusCode + "\nJSONObject responseBody=" + errorResponse);

                        // A JSON object body is handled like a text body; no body means no connection.
                        if (errorResponse != null) {
                            // The JSON body goes through the text handler, so a 401 with a JSON
                            // body also triggers the re-login.
                            onFailure(statusCode, headers, errorResponse.toString(), throwable);
                        } else {
                            // A failure with no body is reported as a connection timeout with code
                            // 0.
                            callback.onPasswordChangeError(0, context.getString(R.string.connection_timeout));
                        }

                    }



                });
    }

    /**
     * Network request for resetting agent password.
     */
    public void resetPassword() {

        if (context == null) {
            return;
        }

        if (!AppUtils.isNetworkAvailable(context)) {
            AlertHelper.showErrorDialog(context);
            return;
        }

        String baseUrl = ServerConfig.getBaseUrl(context);
        String resetPwdUrl = baseUrl + "/agent/v1/resetpassword";

        // formatting the content for network request data
        JSONObject jsonObject = null;
        StringEntity stringEntity = null;
        try {
            jsonObject = new JSONObject();
            // There is no fallback to the stored contact number here, unlike the implicit login
            // constructor.
            jsonObject.put("contactno",
                    DeviceUtil.getPhoneNumber(context));
            stringEntity = new StringEntity(jsonObject.toString());
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // No cookie store is attached for reset, and the handlers below have no 401 case, so a
        // reset never starts a login.
        int timeout = context.getResources().getInteger(R.integer.timeout);
        client.setTimeout(timeout);

        client.put(context,


                resetPwdUrl,


                stringEntity,

                "application/json;charset=UTF-8",

                new JsonHttpResponseHandler() {


                    @Override
                    public void onFailure(int statusCode,
                                          Header[] headers,
                                          String errorString, Throwable throwable) {
                        super.onFailure(statusCode, headers, errorString,
                                throwable);

                        // Every text-body failure, including 401, reports code 0 with the raw
                        // body.
                        callback.onResetError(0, errorString);
                    }

                    @Override
                    public void onSuccess(int statusCode,
                                          Header[] headers,
                                          JSONObject responseBody) {
                        super.onSuccess(statusCode, headers, responseBody);

                        // An error key makes this a failure; errortext stays null if reason is
                        // missing, and the code stays -1 if error is not an int.
                        if (responseBody.has("error")) {
                            int errorCode = -1;
                            String errortext = null;

                            try {
                                errorCode = responseBody.getInt("error");
                                errortext = responseBody.getString("reason");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            callback.onResetError(errorCode, errortext);

                        } else {
                            callback.onPasswordReset();
                        }
                    }


                    @Override
                    public void onFailure(int statusCode,
                                          Header[] headers,
                                          Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);

                        Log.d(LOG_TAG, "errorCode=" + statusCode + "\nJSONObject responseBody=" + errorResponse);
                        // A JSON object body is handled like a text body; no body means no connection.
                        if (errorResponse != null) {
                            // The JSON text is forwarded, so the caller gets onResetError with
                            // code 0 and that text.
                            onFailure(statusCode, headers, errorResponse.toString(), throwable);
                        } else {
                            // A failure with no body is reported as a connection timeout with code
                            // 0.
                            callback.onResetError(0, context.getString(R.string.connection_timeout));
                        }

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

    @Override
    public void onLoginSuccess() {
        // Repeats the change after the login started by a 401, reusing the stored old and new
        // passwords.
        changePassword();
    }

    @Override
    public void onLoginError(int errorCode, String errorMessage) {
        // A failed re-login surfaces as a change-password error carrying the login's code and
        // message.
        callback.onPasswordChangeError(errorCode, errorMessage);
    }
}
