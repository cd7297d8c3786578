package app.callback;

import android.content.Context;

/**
 * Loading, hint, success and warning hooks. showLoading takes a Context.
 */
public interface AlertView {

    void showLoading(Context alertListener);

    void setHint(String hint);

    void showSuccess(String message);

    void showWarning(String message);

    void hideLoading();
}
