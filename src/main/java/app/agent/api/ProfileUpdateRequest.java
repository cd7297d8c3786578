package app.agent.api;

import android.content.Context;
import android.util.Log;

import app.expiry.AppUtils;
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

public class ProfileUpdateRequest implements LoginRequest.LoginCallback{

    private AsyncHttpClient client = new AsyncHttpClient();

    private ProfileUpdateCallback callback;

    private Context context;

    private String subscriberId;

    private String email;

    private String contactNo;

    private String landline;

    private String aadhar;

    private String firstName;

    private String lastName;
    private String middleName;




    public interface ProfileUpdateCallback {

        /**
         * Callback function to indicate that profile details of subscriber have been successfully
         * updated and received from server.
         *
         * @param responsedata  details of the subscriber based on the id requested
         *                        in {@link ProfileUpdateRequest#updateProfile()}
         */
        void onProfileUpdated(JSONObject responsedata);

        /**
         * Callback function to indicate any errors while updating profile details.
         *
         * @param errorCode    error code as sent by server, the HTTP status code,
         *                     0 on connection timeout, or -1 without internet connection
         * @param errorMessage     corresponding error message for errorCode
         */
        void onProfileError(int errorCode, String errorMessage);
    }

    /**
     * Network request to update profile details for a subscriber
     *
     * @param subscriberId  subscriber id for whom the profile details is to be updated
     * @param email    email of subscriber
     * @param contactNo  contact number of subscriber
     * @param landline   landline number of subscriber
     * @param aadhar     aadhar number of subscriber
     * @param firstName  first name of subscriber
     * @param lastName  last name of subscriber
     * @param middleName  middle name of subscriber
     */

    public ProfileUpdateRequest(Context context, ProfileUpdateCallback callback,
                                String subscriberId,
                                String email, String contactNo,String landline,
                                String aadhar,String firstName, String lastName,String middleName) {
        this.context = context;
        this.callback = callback;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.middleName = middleName;
        this.contactNo = contactNo;
        this.landline = landline;
        this.aadhar = aadhar;
        this.subscriberId = subscriberId;
    }

    @Override
    public void onLoginSuccess() {
        updateProfile();
    }

    /**
     * Cancels all network API requests in progress.
     */
    public void cancelRequest() {
        if (context != null) {
            client.cancelRequests(context, true);
        }
    }

    public void updateProfile() {

        if (!AppUtils.isNetworkAvailable(context)) {
            callback.onProfileError(-1,
                    context.getString(R.string.no_internet));
            return;
        }

        // content for network request
        JSONObject jsonObject = null;
        StringEntity stringEntity = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("email", email);
            jsonObject.put("contactno", contactNo);
            jsonObject.put("landline", landline);
            jsonObject.put("aadhar", aadhar);
            jsonObject.put("fname", firstName);
            jsonObject.put("lname", lastName);
            jsonObject.put("mname", middleName);
            stringEntity = new StringEntity(jsonObject.toString(), "UTF-8");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // formatting the request
        String baseUrl = ServerConfig.getBaseUrl(context);
        String updateProfileUrl = baseUrl +
                "/agent/v1/subscriber"
                + '/' + subscriberId;

        // prepare network request object specifying the cookie preference
        PersistentCookieStore cookieStore = new PersistentCookieStore(context);
        client.setCookieStore(cookieStore);
        int timeout = context.getResources().getInteger(R.integer.timeout);
        client.setTimeout(timeout);

        client.put(context,

                updateProfileUrl,
                stringEntity,
                "application/json;charset=UTF-8",

                new JsonHttpResponseHandler() {

                    @Override
                    public void onFailure(int errorCode,
                                          Header[] headers,
                                          String responseBody, Throwable throwable) {
                        super.onFailure(errorCode, headers,
                                responseBody, throwable);

                        if (errorCode ==  401) {
                            /*
                        Un-authorized error: log in again, then the update
                        is repeated on login success.
                         */
                            new LoginRequest(context,ProfileUpdateRequest.this).requestLogin();

                        } else {

                            String errorMsg = AppUtils.getErrorMessage(errorCode, context);
                            if(errorMsg.equals("responseBody")) {
                                errorMsg = responseBody;
                                errorCode = 0;
                            }
                            callback.onProfileError(errorCode, errorMsg);



                        }
                    }


                    @Override
                    public void onSuccess(int errorCode,
                                          Header[] headers,
                                          JSONObject responseBody) {
                        super.onSuccess(errorCode,
                                headers, responseBody);

                        Log.d("onsucess","result ="+responseBody.toString());
                        int errorCode1 = -1;
                        String errortext = null;

                        if (responseBody.has("reason")) {
                            try {
                                if (responseBody.has("error"))
                                    errorCode1 = responseBody.optInt("error", -1);
                                errortext = responseBody.getString("reason");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            callback.onProfileError(errorCode1, errortext);

                        } else if (responseBody.has("error")) {
                            try {
                                errortext = responseBody.getString("error");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            callback.onProfileError(-1, errortext);
                        } else {
                            callback.onProfileUpdated(responseBody);
                        }

                    }




                    @Override
                    public void onFailure(int errorCode,
                                          Header[] headers,
                                          Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(errorCode, headers, throwable,
                                errorResponse);

                        callback.onProfileError(0, context.getString(R.string.connection_timeout));
                    }

                });
    }

    @Override
    public void onLoginError(int errorCode, String errorMessage) {
        callback.onProfileError(errorCode, errorMessage);
    }
}
