/*
 * Sits between a subscriber view and a PlanPresenter. fetchDetails and activate show a progress
 * message and pass the request on, and the PlanPresenter reports back through this object's
 * listener callbacks, which forward the outcome to the view. Requests and callbacks do nothing
 * once detachView has cleared the view.
 */
package app.presenter2;

import android.content.Context;

import app.callback.ActivationContract;
import app.callback.ResponseCallback.ResponseListener;
import app.callback.SubscriberView;
import app.presenter.PlanPresenter;

import org.json.JSONArray;

public class ActivationPresenter implements ActivationContract, ResponseListener {
    public SubscriberView view;
    public PlanPresenter activator;

    public ActivationPresenter(Context context, SubscriberView view) {
        this.view = view;
        // Passing this makes the presenter the listener that receives PlanPresenter's results.
        activator = new PlanPresenter(context, this);
    }

    public void fetchDetails(String customerId, String activationType, String planType) {
        if (view != null) {
            view.showProgress("Fetching the details..");
            activator.fetchPlans(customerId, activationType, planType);
        }
    }

    @Override
    public void onWarning(int status, String failureMessage) {
        if (view != null) {
            view.hideProgress();
            view.onFailure(status, failureMessage);
        }
    }

    public void activate(JSONArray plans, String customerId, String activationType) {
        if (view != null) {
            view.showProgress("Activating..");
            activator.loadPlans(plans, customerId, activationType);
        }
    }

    public void detachView() {
        if (view != null) {
            view = null;
        }
        // Besides clearing the view, detaching asks the activator to cancel its tasks. This runs
        // even when the view was already null.
        activator.cancelTasks();
    }

    @Override
    public void onResult(JSONArray subscribers) {
        // Every callback calls hideProgress before its own view call.
        if (view != null) {
            view.hideProgress();
            view.showPlans(subscribers);
        }
    }

    @Override
    public void onError(int status, String failureMessage) {
        if (view != null) {
            view.hideProgress();
            view.onFailure(status, failureMessage);
        }
    }

    @Override
    public void onMessage(String message) {
        if (view != null) {
            view.hideProgress();
            view.showMessage(message);
        }
    }
}
