package app.callback;

import android.content.Context;

/**
 * Loading, request-sent, error and no-internet hooks. showNoInternet takes a Context.
 */
public interface AlertView {

    void showNoInternet(Context context);

    void showRequestSent(String message);

    void showError(String message);

    void showLoading(String message);

    void hideLoading();
}
