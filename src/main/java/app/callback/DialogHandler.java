package app.callback;

import android.content.Context;

public interface DialogHandler {
    /**
     * Dialog hooks. The no-internet dialog takes the Context it belongs to.
     */
    interface DialogListener {
        void showRequestSent(String message);
        void showError(String message);
        void showNoInternet(Context context);
    }
}
