/*
 * Shows or hides one shared progress dialog kept in a static field. toggleProgress flips its
 * state, closing a showing dialog or else making and showing a new one, while dismissProgress only
 * closes.
 */
package app.expiry;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Helper class to manage progress dialog visibility.
 */
public class ProgressDialogHelper {

  public static ProgressDialog progressDialog;

  public static void toggleProgress(Context context, String message) {
    if (context == null) {
      return;
    }

    // A dialog that exists but is no longer showing is replaced by a new one instead of being
    // dismissed. The message is used only when showing.
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
      progressDialog = null;
    } else {
      progressDialog = new ProgressDialog(context);
      progressDialog.setMessage(message);
      progressDialog.setCanceledOnTouchOutside(false);
      progressDialog.show();
    }
  }

  public static void dismissProgress() {
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
      progressDialog = null;
    }
    // Clears the reference even when the dialog was not showing, so the next toggle always creates
    // a new dialog.
    progressDialog = null;
  }
}
