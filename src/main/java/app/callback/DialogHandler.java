package app.callback;

import android.content.Context;

public interface DialogHandler {
    /**
     * Dialog hooks. Dismissing takes the Context the dialog belongs to.
     */
    interface DialogListener {
        void showTitle(String title);
        void showText(String message);
        void dismissDialog(Context context);
    }
}
