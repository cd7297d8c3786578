package app.callback;

import android.content.Context;

public interface MessageView {

    /**
     * No-internet, error and reference-number hooks. The no-internet dialog needs a Context to show.
     */
    interface MessageListener {

        void showNoInternet(Context context);

        void showError(String message);

        void onReferenceNumber(String referenceNumber);
    }
}
