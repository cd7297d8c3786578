/*
 * Connects a payment screen to a PaymentPresenter: collect shows progress and starts the payment.
 * The PaymentPresenter reports back through the listener methods here, which pass the reference
 * number, an error message or a no-internet signal on to the view. Once detachView clears the
 * view, both collect and the callbacks do nothing.
 */
package app.presenter2;

import android.content.Context;

import app.callback.CollectionContract;
import app.callback.ErrorView;
import app.callback.MessageView.MessageListener;
import app.presenter.PaymentPresenter;

import com.selbera.dpcollection.R;

public class CollectionPresenter implements CollectionContract, MessageListener {
    public Context context;
    public ErrorView view;
    public PaymentPresenter collector;

    public CollectionPresenter(Context context, ErrorView view) {
        this.context = context;
        this.view = view;
        // The PaymentPresenter gets this presenter as its listener, so its results come back
        // through the methods below.
        collector = new PaymentPresenter(this.context, this);
    }

    public void collect(String invoiceNumber, String type, float amount) {
        if (view != null) {
            // The processing text set here is cleared by hideProgress at the start of each callback.
            view.showProgress(context.getString(R.string.processing));
            collector.startPayment(invoiceNumber, type, amount);
        }
    }

    @Override
    public void showError(String message) {
        if (view != null) {
            view.hideProgress();
            view.showMessage(message);
        }
    }

    @Override
    public void onReferenceNumber(String referenceNumber) {
        if (view != null) {
            view.hideProgress();
            view.onReferenceNumber(referenceNumber);
        }
    }

    public void detachView() {
        // Only the view is cleared. A payment already started is not stopped here, and its results
        // are then ignored.
        view = null;
    }

    @Override
    public void showNoInternet(Context context) {
        if (view != null) {
            view.hideProgress();
            // Forwards the context passed in by the caller, not the one stored at construction.
            view.showNoInternet(context);
        }
    }
}
