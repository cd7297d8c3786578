/*
 * Runs plan lookup and plan submission for one customer and forwards every outcome to a
 * ResponseListener. fetchPlans starts a PlanFetchRequest and loadPlans starts a PlanRequest. Both
 * task objects are kept in fields so that cancelTasks can stop whatever is still running. Plan
 * lists, warnings, errors and an account summary arrive through the callbacks this class
 * implements.
 */
package app.presenter;

import android.content.Context;
import android.util.Log;

import app.agent.api.PlanRequest;
import app.agent.api.PlanFetchRequest;
import app.agent.api.StubRequest;
import app.callback.ResponseCallback;
import app.expiry.AppUtils;
import app.model.AccountSummary;

import com.selbera.dpcollection.R;

import org.json.JSONArray;

public class PlanPresenter implements ResponseCallback, StubRequest.Listener, PlanFetchRequest.PlanCallback, PlanRequest.PlanCallback {

    public Context context;
    public ResponseListener listener;
    public PlanRequest planListTask;
    public StubRequest productTask;
    public PlanFetchRequest planFetchTask;

    public PlanPresenter(Context context, ResponseListener listener) {
        this.context = context;
        this.listener = listener;
    }



    /**
     * A blank customerId warns with code 0 instead of starting a request.
     */
    public void fetchPlans(String customerId, String activationType, String planType) {
        if (!AppUtils.isValidString(customerId)) {
            listener.onWarning(0, context.getString(R.string.can_hint));
        } else {

            // Kept in a field so cancelTasks can reach it. A second call replaces the reference,
            // leaving only the newest fetch cancellable.
            planFetchTask = new PlanFetchRequest(context, customerId, activationType, planType, this);

            planFetchTask.requestPlan();
        }

    }

    @Override
    public void onPlanError(int code, String message) {
        listener.onWarning(code, message);

    }

    public void loadPlans(JSONArray array, String can, String activationType) {
        // array and can pass unchanged to PlanRequest; its outcome comes back through this
        // presenter's callbacks.
        planListTask = new PlanRequest(context, this, array, can, activationType);
        planListTask.submitPlans();
    }

    @Override
    public void onPlanReceived(JSONArray array) {
        // The whole list is logged at error level before it is handed on.
        Log.e("plans", array.toString());
        listener.onResult(array);
    }

    public void cancelTasks() {
        // Each field is checked for null because it is set only once its request method has run.
        if (planListTask != null) {
            planListTask.cancel();

        }
        if (productTask != null) {
            productTask.notImplemented();
        }
        if (planFetchTask != null) {
            planFetchTask.cancelRequest();
        }
    }

    @Override
    public void onSuccess(AccountSummary accountSummary) {
        // Builds tab-separated lines: totals of 5, 4 and 1 give
        // "Total\t5\nActivated\t4\nFailed\t1".
        listener.onMessage("Total\t" + accountSummary.getTotal() + "\nActivated\t" + accountSummary.getActive() + "\nFailed\t" + accountSummary.getFailed());
    }

    @Override
    public void onError(int code, String message) {
        // General errors reach onError, while plan-fetch failures in onPlanError reach onWarning
        // instead.
        listener.onError(code,message);
    }



}
