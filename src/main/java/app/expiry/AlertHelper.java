package app.expiry;

import android.content.Context;
import android.content.DialogInterface;

import com.selbera.dpcollection.R;

/**
 * Helper class to manage alert message display.
 */
public class AlertHelper {

  /**
   * Holds the last dialog built by either method; dismissDialog only reaches this one.
   */
  public static a.b.k.c_2 alertDialog;

  public static void showErrorDialog(Context context) {

    if (context == null) {
      return;
    }

    // Only this method skips when a dialog is already showing, so repeated error calls don't
    // stack. showMessageDialog replaces the reference even while an earlier dialog is visible.
    if (alertDialog != null && alertDialog.isShowing()) {
      return;
    }

    a.b.k.c_2.a_2 builder = new a.b.k.c_2.a_2(context);
    builder.b(R.string.error);
    builder.a(R.string.no_internet);
    builder.a(R.string.ok, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
      }
    });
    alertDialog = builder.a();
    alertDialog.show();
  }

  public static void showMessageDialog(Context activity, String title, String message) {

    if (activity == null) {
      return;
    }

    // A null title falls back to the error string.
    String title1 = title == null ? activity.getResources().getString(R.string.error) : title;

    a.b.k.c_2.a_2 builder = new a.b.k.c_2.a_2(activity);
    builder.b(title1);
    builder.a(message);
    builder.a(R.string.ok, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
      }
    });
    alertDialog = builder.a();
    alertDialog.show();
  }

  public static void dismissDialog() {
    if (alertDialog != null && alertDialog.isShowing()) {
      alertDialog.dismiss();
    }
  }
}
