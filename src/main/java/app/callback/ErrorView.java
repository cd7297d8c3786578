package app.callback;

import android.content.Context;

/**
 * View hooks for input text, a title and a message, and for hiding progress with a context.
 */
public interface ErrorView {
    void clearInput();
    void setInput(String text);
    void showTitle(String title);
    void showMessage(String message);
    void showProgress(Context context);
}
