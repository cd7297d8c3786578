package app.expiry;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * Helper class to manage progress dialog visibility.
 */
public class ProgressHelper {

  /**
   * One shared dialog: made on the first show, reused while the reference exists and its screen is
   * not destroyed, and cleared only by hideProgress.
   */
  public static ProgressDialog progressDialog;

  /** True when no dialog is kept, or the screen it was made for has been destroyed. */
  private static boolean needsNewDialog() {
    return progressDialog == null || (progressDialog.getOwnerActivity() != null
        && progressDialog.getOwnerActivity().isDestroyed());
  }

  public static void showProgress(Context context, String message) {

    try {

      // The context matters only when the dialog is created; later calls just change the message
      // on the existing one.
      if (needsNewDialog()) {
        progressDialog = new ProgressDialog(context);
        if (context instanceof Activity) {
          progressDialog.setOwnerActivity((Activity) context);
        }
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      }

      if (progressDialog != null) {
        progressDialog.setMessage(message);
        if (!progressDialog.isShowing()) {
          progressDialog.show();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void showProgress(Context context, String message, boolean isCancelable) {

    try {

      if (needsNewDialog()) {
        progressDialog = new ProgressDialog(context);
        if (context instanceof Activity) {
          progressDialog.setOwnerActivity((Activity) context);
        }
        progressDialog.setCancelable(false);
        // isCancelable affects only touches outside, and only when this call creates the dialog.
        // Back-button cancel stays off.
        progressDialog.setCanceledOnTouchOutside(isCancelable);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      }

      if (progressDialog != null) {
        progressDialog.setMessage(message);
        if (!progressDialog.isShowing()) {
          progressDialog.show();
        }
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void hideProgress() {

    try {
      // The reference is cleared only if the dialog was showing.
      if (progressDialog != null && progressDialog.isShowing()) {
        progressDialog.dismiss();
        progressDialog = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
