/*
 * Follows the same fetch-and-submit flow as the plan presenter but reports to a SearchListener.
 * addProducts starts a PlanFetchRequest and submitProducts starts a PlanRequest. Neither request
 * is stored, so nothing here can cancel them once started. Plan lists go to onSearchResult, fetch
 * failures to onRequestError, an AccountSummary to onStatus, and other errors to onSearchWarning.
 */
package app.presenter;

import android.content.Context;
import android.util.Log;

import app.agent.api.PlanRequest;
import app.agent.api.PlanFetchRequest;
import app.agent.api.StubRequest;
import app.callback.SearchCallback;
import app.expiry.AppUtils;
import app.model.AccountSummary;

import com.selbera.dpcollection.R;

import org.json.JSONArray;

public class ProductPresenter implements SearchCallback, StubRequest.Listener, PlanFetchRequest.PlanCallback, PlanRequest.PlanCallback {

    public Context context;
    public SearchListener listener;

    public ProductPresenter(Context context, SearchListener listener) {
        this.context = context;
        this.listener = listener;

    }

    /**
     * A blank customerId is reported with code 0 and the hint text. The log line runs only after the
     * request has started.
     */
    public void addProducts(String customerId, String activationType, String planType) {
        if (!AppUtils.isValidString(customerId)) {
            listener.onRequestError(0, context.getString(R.string.can_hint));
        } else {
            new PlanFetchRequest(context, customerId, activationType, planType, this).requestPlan();
            Log.e(ProductPresenter.class.getSimpleName(),customerId+"\t"+planType+"\t"+activationType);
        }

    }

    @Override
    public void onPlanError(int code, String message) {
        listener.onRequestError(code, message);
    }

    public void submitProducts(JSONArray array, String can, String activationType) {
        // array and can pass unchanged to PlanRequest, and its outcome arrives through the
        // callbacks below.
        new PlanRequest(context, this, array, can, activationType).submitPlans();
    }

    @Override
    public void onPlanReceived(JSONArray array) {
        Log.e(ProductPresenter.class.getSimpleName(),array.toString());
        listener.onSearchResult(array);
    }

    @Override
    public void onSuccess(AccountSummary accountSummary) {
        // Uses the same format as the plan presenter, e.g. "Total\t5\nActivated\t4\nFailed\t1".
        listener.onStatus("Total\t" + accountSummary.getTotal() + "\nActivated\t" + accountSummary.getActive() + "\nFailed\t" + accountSummary.getFailed());
    }

    @Override
    public void onError(int code, String message) {
        // The listener is notified first, and the code and message are logged afterwards.
        listener.onSearchWarning(code,message);
        Log.e(ProductPresenter.class.getSimpleName(),"OnFetchAddProductFailure"+code+"\t"+message);
    }
}
