/*
 * Shows single-button alert dialogs and keeps the most recent one in a shared static field so it
 * can be closed later from anywhere. showErrorDialog shows a fixed no-internet error, but not
 * while the stored dialog is still on screen. showMessageDialog always builds a new dialog, and
 * dismissDialog closes whichever dialog the field holds. A null context makes both show methods
 * return without doing anything.
 */
package app.expiry;

import android.content.Context;
import android.content.DialogInterface;

import com.selbera.dpcollection.R;

/**
 * Helper class to manage alert message display.
 */
public class AlertHelper {

  /**
   * Shared by all three methods: each show method replaces it with the dialog it builds, and
   * dismissDialog reads it. It stays null until the first dialog is shown.
   */
  public static androidx.appcompat.app.AlertDialog alertDialog;

  public static void showErrorDialog(Context context) {

    if (context == null) {
      return;
    }

    // Any dialog held in the field counts, so a message dialog still on screen also blocks the
    // error dialog, and repeated calls show only one error dialog at a time.
    if (alertDialog != null && alertDialog.isShowing()) {
      return;
    }

    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
    builder.setTitle(R.string.error);
    builder.setMessage(R.string.no_internet);
    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        // Cancelling only closes the dialog and the field keeps its reference. isShowing then
        // returns false, so a later showErrorDialog builds a new dialog.
        dialog.cancel();
      }
    });
    alertDialog = builder.create();
    alertDialog.show();
  }

  public static void showMessageDialog(Context context, String title, String message) {

    if (context == null) {
      return;
    }

    // A null title falls back to the generic error string; the message is used as given.
    String dialogTitle = title == null ? context.getResources().getString(R.string.error) : title;

    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
    builder.setTitle(dialogTitle);
    builder.setMessage(message);
    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
      }
    });
    // The showing check is not repeated here, so the field is overwritten and dismissDialog then
    // reaches only this newest dialog.
    alertDialog = builder.create();
    alertDialog.show();
  }

  public static void dismissDialog() {
    if (alertDialog != null && alertDialog.isShowing()) {
      alertDialog.dismiss();
    }
  }
}
