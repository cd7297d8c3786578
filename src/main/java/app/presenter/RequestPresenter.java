/*
 * Starts plan activation requests and relays their results to an ApiListener unchanged. Each
 * sendRequest call builds a new PlanActivationRequest with this presenter as the callback. The
 * loaded JSON array, or the error code and message, pass straight through to the listener.
 */
package app.presenter;

import android.content.Context;

import app.agent.api.PlanActivationRequest;
import app.callback.ApiCallback;

import org.json.JSONArray;

public class RequestPresenter implements ApiCallback, PlanActivationRequest.PlanActivationCallback {
    public ApiCallback.ApiListener listener;
    public Context context;

    public RequestPresenter(Context context, ApiCallback.ApiListener listener) {
        this.context= context;
        this.listener=listener;
    }

    public void sendRequest() {
        // Sends an empty key; the overload below sends the caller's key and value.
        new PlanActivationRequest(context, this, "").requestPlanActivation();
    }

    public void sendRequest(String key, String value) {
        // Each call starts a separate request, and earlier requests keep running.
        new PlanActivationRequest(context, this, key, value).requestPlanActivation();
    }

    @Override
    public void onPlansLoaded(JSONArray jsonArray) {
        listener.onResult(jsonArray);
    }

    @Override
    public void onError(int errorcode, String errormessage) {
        listener.onError(errorcode, errormessage);
    }

}
