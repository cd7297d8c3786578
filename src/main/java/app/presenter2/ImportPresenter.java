/*
 * Links an alert view to an OtpPresenter: importData shows a loading message and asks the
 * OtpPresenter to validate the input and send an OTP. The listener callbacks hide the loading
 * message, then pass the sent confirmation, an error or a no-internet signal to the view. After
 * detachView the view is null, so all of these do nothing.
 */
package app.presenter2;

import android.content.Context;

import app.callback.AlertView;
import app.callback.DialogHandler.DialogListener;
import app.callback.ImportContract;
import app.presenter.OtpPresenter;

import com.selbera.dpcollection.R;

public class ImportPresenter implements ImportContract, DialogListener {
    public Context context;
    public AlertView view;
    public OtpPresenter importer;

    public ImportPresenter(Context context, AlertView view) {
        this.context = context;
        this.view = view;
        importer = new OtpPresenter(context, this);
    }

    public void importData(String lastMobile, String mobileNumber, String amount, String requestType, String referenceNo) {
        if (view != null) {
            // The loading text is a string resource read from the context stored at construction.
            view.showLoading(context.getString(R.string.Progress_msg));
            // The five arguments are passed through unchanged, in the same order.
            importer.validateAndSendOtp(lastMobile, mobileNumber, amount, requestType, referenceNo);
        }
    }

    @Override
    public void showRequestSent(String message) {
        if (view != null) {
            view.hideLoading();
            view.showRequestSent(message);
        }
    }

    public void detachView() {
        view = null;
    }

    @Override
    public void showError(String message) {
        if (view != null) {
            view.hideLoading();
            view.showError(message);
        }
    }

    @Override
    public void showNoInternet(Context context) {
        if (view != null) {
            view.hideLoading();
            view.showNoInternet(context);
        }
    }
}
