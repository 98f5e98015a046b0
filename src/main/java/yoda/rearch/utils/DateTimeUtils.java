/*
 * Static helpers for ride timing: the minute gap between two epoch-millis values, the minimum lead
 * time for a later ride, and short day or time labels.
 */
package yoda.rearch.utils;

import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.model.RideType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Util Class for Date Time Operations
 */
public class DateTimeUtils {

  private static Calendar toCalendar(long millis){
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(millis);
    return calendar;
  }

  public static long minutesBetween(long fromDateTime, long toDateTime) {
    Calendar fromCal = toCalendar(fromDateTime);
    Calendar toCal = toCalendar(toDateTime);
    // Truncates toward zero, so 90 seconds gives 1 and -90 seconds gives -1; a negative result
    // means toDateTime is earlier.
    long diff = toCal.getTimeInMillis() - fromCal.getTimeInMillis();
    return TimeUnit.MILLISECONDS.toMinutes(diff);
  }

  public static int rideLaterMinMinutes(DataManager dm) {
    int ridelaterMinThreshold = dm.getCurrentBooking().getRideLaterMinThreshold(RideType.P2P);
    // A non-zero P2P threshold is returned unchanged as minutes; zero falls back to 60 + 15 = 75.
    return (int) (ridelaterMinThreshold != 0
        ? TimeUnit.MINUTES.toMinutes(ridelaterMinThreshold)
        : TimeUnit.HOURS.toMinutes(1) + TimeUnit.MINUTES.toMinutes(15));
  }

  public static String formatDateOrTime(String type, long startTime) {
    String intermediateFormat;
    switch (type) {
      // Any type other than "day" falls through to the time pattern, e.g. 21:05 gives "09:05 PM";
      // "day" gives e.g. "5 Mar".
      default:
      case "time":
        intermediateFormat = "hh:mm aa";
        break;
      case "day":
        intermediateFormat = "d MMM";
        break;
    }
    SimpleDateFormat outputFormat = new SimpleDateFormat(intermediateFormat);
    return outputFormat.format(new Date(startTime));
  }
}
