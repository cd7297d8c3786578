/*
 * Drives a report screen through a RequestPresenter. fetchReport asks for the report filtered by
 * one key and value, and fetchAll asks without a filter. The results or the failure come back
 * through onResult and onError, which forward them to the view.
 */
package app.presenter2;

import android.content.Context;

import app.callback.ApiCallback.ApiListener;
import app.callback.FetchCallback;
import app.callback.ReportContract;
import app.presenter.RequestPresenter;

import org.json.JSONArray;

public class ReportPresenter implements ReportContract, ApiListener {
    public FetchCallback view;
    public RequestPresenter presenter;

    public ReportPresenter(Context context, FetchCallback view) {
        this.view = view;
        presenter = new RequestPresenter(context, this);
    }

    public void fetchReport(String key, String value) {
        if (view != null) {
            view.onShowProgress("Fetching Report");
            // Both fetch methods use the same progress text and differ only in which sendRequest
            // overload runs.
            presenter.sendRequest(key, value);
        }
    }

    public void fetchAll() {
        if (view != null) {
            view.onShowProgress("Fetching Report");
            presenter.sendRequest();
        }
    }

    @Override
    public void onResult(JSONArray subscribers) {
        // The view always gets onDismissProgress before the activations or the failure.
        if (view != null) {
            view.onDismissProgress();
            view.onActivations(subscribers);
        }
    }

    @Override
    public void onError(int status, String failureMessage) {
        if (view != null) {
            view.onDismissProgress();
            view.onFailure(status, failureMessage);
        }
    }
}
