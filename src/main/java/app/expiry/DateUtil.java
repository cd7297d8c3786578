package app.expiry;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats picked dates the way the collection forms parse them back.
 */
public class DateUtil {

  public static String formatDate(Date date) {
    return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
  }
}
