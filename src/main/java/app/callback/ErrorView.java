package app.callback;

import android.content.Context;

/**
 * View hooks for progress, the payment's reference number, errors and the no-internet dialog.
 */
public interface ErrorView {
    void hideProgress();
    void showProgress(String message);
    void onReferenceNumber(String referenceNumber);
    void showMessage(String message);
    void showNoInternet(Context context);
}
