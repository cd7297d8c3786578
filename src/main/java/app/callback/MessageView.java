package app.callback;

import android.content.Context;

public interface MessageView {

    /**
     * Progress, error and toast hooks. Progress needs a Context to show.
     */
    interface MessageListener {

        void showProgress(Context context);

        void showError(String message);

        void showToast(String message);
    }
}
