/*
 * Builds the per-day timing map behind the date picker, with one entry per day from a given
 * timestamp. Each key is a weekday, day and month label in GMT+5:30, and the entries keep day
 * order. A day's window runs from midnight to the last interval slot before midnight, and the
 * first day's start is raised to the given time rounded up to the interval. buildTimingMap lists
 * the days, startOfDay and endOfDay fill each window, and clampBoundaries adjusts the ends.
 */
package yoda.ui.datetime;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.TimeZone;

import yoda.rearch.models.calendar.TimingModel;

/**
 * Contains utility methods to build {@link LinkedHashMap<String, TimingModel>}
 */

public class Utils {
    /**
     * Sets the time to 23:(60 - interval), the last slot of the day: 15 gives 23:45, 5 gives 23:55
     * and 60 gives 23:00.
     */
    private static Date endOfDay(Date date, int interval) {
        // Day boundaries use the same time zone as the labels, GMT+5:30.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+5:30"));
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, invertMinutes(interval));
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    private static Date startOfDay(Date date) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+5:30"));
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * tillDays must be at least 1, since clampBoundaries reads the first label.
     */
    public static LinkedHashMap<String, TimingModel> buildTimingMap(long currentTimeInMillis, int tillDays, int interval) {
        Date startDate = new Date(currentTimeInMillis);
        Calendar endCal = Calendar.getInstance();
        endCal.setTime(startDate);
        endCal.add(Calendar.DATE, tillDays);
        Date endDate = endCal.getTime();

        ArrayList<Date> dates = new ArrayList<>();
        //find all dates from the selected date
        Calendar currentDateCal = Calendar.getInstance();
        currentDateCal.setTime(startDate);
        Calendar tillDateCal = Calendar.getInstance();
        tillDateCal.setTime(endDate);
        // The end instant is excluded, so tillDays 3 collects the start instant and the same time
        // one and two days later.
        while (currentDateCal.before(tillDateCal)) {
            dates.add(currentDateCal.getTime());
            currentDateCal.add(Calendar.DATE, 1);
        }

        LinkedHashMap<String, TimingModel> timingMap = new LinkedHashMap<>();
        ArrayList<String> displayValues = new ArrayList<>();
        for (Date date : dates) {
            String displayVal = formatDay(date);
            displayValues.add(formatDay(date));
            TimingModel model = new TimingModel();
            // startOfDay and endOfDay read each stepped instant in GMT+5:30, so every window
            // covers that zone's calendar day.
            model.returnTime = endOfDay(date, interval).getTime();
            model.startTime = startOfDay(date).getTime();
            timingMap.put(displayVal, model);
        }
        LinkedHashMap<String, TimingModel> modifiedTimingMap = clampBoundaries(currentTimeInMillis, timingMap, displayValues, interval);
        return modifiedTimingMap;
    }

    /**
     * A new formatter is made on each call, so no instance is shared between callers.
     */
    private static DateFormat createFormat(String pattern) {
        DateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("GMT+5:30"));
        return format;
    }

    private static int invertMinutes(int minute) {
        return 60 - minute;
    }

    private static String formatDay(Date date) {
        DateFormat df = createFormat("EEE d MMM");
        return df.format(date);
    }

    /**
     * Rounds to the nearest multiple of the interval since the epoch, and moves one interval
     * forward if that result is below the input, which gives a ceiling. At interval 15 with a
     * multiple M: M plus 7 minutes rounds to M, which is below, so it becomes M plus 15 minutes; M
     * plus 8 minutes rounds straight to M plus 15 minutes; M stays M.
     */
    private static Date roundToInterval(long currentTimeMillis, int roundingTo) {
        // At most 60 * 60 * 1000 = 3,600,000, well within int range before it widens to long.
        long intervalInMillis = roundingTo * 60 * 1000;
        long roundedTimeInMillis =
                intervalInMillis * Math.round(currentTimeMillis / (double) intervalInMillis);
        Calendar cal = Calendar.getInstance();
        if (roundedTimeInMillis < currentTimeMillis) {
            cal.setTime(new Date(roundedTimeInMillis + intervalInMillis));
        } else {
            cal.setTime(new Date(roundedTimeInMillis));
        }
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    public static boolean isValidInterval(int interval) {
        // Each accepted value divides 60 exactly, so the minute wheel gets a whole number of
        // slots.
        if (interval == 5 || interval == 10 || interval == 15 || interval == 20 || interval == 30 || interval == 60) {
            return true;
        }
        return false;
    }

    /**
     * displayValues must not be empty. The first entry's start becomes the rounded current time,
     * and the last entry's end is set again by endOfDay on its own day. With a single day, both
     * changes fall on the same model.
     */
    private static LinkedHashMap<String, TimingModel> clampBoundaries(long currentTimeInMillis, LinkedHashMap<String, TimingModel> modifiedTimingMap, ArrayList<String> displayValues, int roundingTo) {
        String firstDate = displayValues.get(0);
        TimingModel firstSlotModel = modifiedTimingMap.get(firstDate);
        if (firstSlotModel != null) {
            // Example at interval 15 with a current time of 10:07: the first day opens at 10:15
            // instead of at midnight.
            firstSlotModel.startTime = roundToInterval(currentTimeInMillis, roundingTo).getTime();
        }
        String redemptionDate = displayValues.get(displayValues.size() - 1);
        TimingModel redemptionModel = modifiedTimingMap.get(redemptionDate);
        if (redemptionModel != null) {
            redemptionModel.returnTime = endOfDay(new Date(redemptionModel.returnTime), roundingTo).getTime();
        }
        return modifiedTimingMap;
    }
}
