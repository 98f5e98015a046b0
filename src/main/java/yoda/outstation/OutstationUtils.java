/*
 * Builds and reads the data behind a date-time picker, using a fixed +05:30 offset for calendars
 * and labels. buildPickerInfo merges morning, evening and night slot lists, given in seconds, into
 * one start and return time per index, keyed by a day label in insertion order;
 * findFirstValidStartTime and getPickupTime then step through the first day's window to choose a
 * pickup time far enough from now.
 */
package yoda.outstation;

import android.annotation.SuppressLint;

import com.lorvinor.customer.outstation.model.DropSlotsModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import yoda.model.datetime.DateTimePickerInfo;
import yoda.rearch.models.calendar.TimingModel;
import yoda.rearch.utils.DateTimeUtils;
import yoda.utils.ObjectsUtils;

/**
 * Class to hold all the utility methods for outstation.
 *
 */
 public class OutstationUtils {

    /**
     * The fixed GMT+5:30 zone has no daylight-saving rules, so the offset never changes.
     */
    public static Calendar getIstCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+5:30"));
        return calendar;
    }

    public static DateFormat getIstDateFormat(String dateFormat) {
        // A new format is built per call, so no SimpleDateFormat instance, which is not
        // thread-safe, is shared; day and month names follow the default locale.
        DateFormat format = new SimpleDateFormat(dateFormat);
        format.setTimeZone(TimeZone.getTimeZone("GMT+5:30"));
        return format;
    }

    private static long addMinutes(long millis, int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.add(Calendar.MINUTE, minutes);
        return calendar.getTimeInMillis();
    }

    public static long findFirstValidStartTime(DateTimePickerInfo timeInfo) {
        // Now is returned whenever the info, its map, its dates or the first day's timing is
        // missing, or no step in the window qualifies.
        long dateTimeMillis = System.currentTimeMillis();
        if (timeInfo == null) {
            return dateTimeMillis;
        }
        LinkedHashMap<String, TimingModel> timeInfoMap = timeInfo.timeInfoMap;
        ArrayList<String> dates = timeInfo.dateDisplayValues;
        if(timeInfoMap == null || dates == null || dates.size() <= 0) {
            return dateTimeMillis;
        }
        // Only the first day is searched; dates keeps the order buildPickerInfo added them in.
        TimingModel model = timeInfoMap.get(dates.get(0));
        if(model == null) {
            return dateTimeMillis;
        }
        long startTime = model.startTime;
        long endTime = model.returnTime;
        // Candidates step by timeInterval minutes while before returnTime; for example start 9:00,
        // return 12:00 and interval 30 try 9:00, 9:30 and so on up to 11:30, and the first whose
        // DateTimeUtils.minutesBetween distance from now exceeds 30 is returned.
        while(startTime < endTime) {
            long diffMinutes = DateTimeUtils.minutesBetween(dateTimeMillis, startTime);
            if(diffMinutes > timeInfo.timeInterval) {
                return startTime;
            }
            startTime = addMinutes(startTime, timeInfo.timeInterval);
        }
        return dateTimeMillis;

    }

    private static String formatDayLabel(long timeMillis) {
        Date date = new Date(timeMillis);
        DateFormat format = getIstDateFormat("EEE d MMM");
        return format.format(date);
    }

    public static String formatDateTime(long timeMillis) {
        Date date = new Date(timeMillis);
        DateFormat format = getIstDateFormat("d MMM hh:mm aa");
        return format.format(date);
    }

    /**
     * timeInterval comes from the first of morning, evening and night that is present, and only
     * that period's timings count is taken, so the loop runs once per entry of that period.
     */
    @SuppressLint({"NullAway", "ERADICATE_NULL_FIELD_ACCESS"})
    public static DateTimePickerInfo buildPickerInfo(Map<String, DropSlotsModel.SlotsModel> slotsModels) {

        // get pickup (morning) times
        DropSlotsModel.SlotsModel morning =  slotsModels.get("morning");
        // get drop (evening) time for pickup
        DropSlotsModel.SlotsModel afternoon =  slotsModels.get("evening");
        // get drop (night) time for pickup
        DropSlotsModel.SlotsModel night =  slotsModels.get("night");

        int morningSize = 0;
        int afternoonSize = 0;
        int nightSize = 0;

        DateTimePickerInfo pickerInfo = new DateTimePickerInfo();
        if(ObjectsUtils.isNonNull(morning)) {
            pickerInfo.timeInterval = morning.nextSlotDiff;
            morningSize = ObjectsUtils.isNotEmptyList(morning.timings) ? morning.timings.size(): 0;
        } else if (ObjectsUtils.isNonNull(afternoon)) {
            pickerInfo.timeInterval = afternoon.nextSlotDiff;
            afternoonSize = ObjectsUtils.isNotEmptyList(afternoon.timings) ? afternoon.timings.size(): 0;
        } else if (ObjectsUtils.isNonNull(night)) {
            pickerInfo.timeInterval = night.nextSlotDiff;
            nightSize = ObjectsUtils.isNotEmptyList(night.timings) ? night.timings.size(): 0;
        }
        pickerInfo.timeInfoMap = new LinkedHashMap<>();
        pickerInfo.dateDisplayValues = new ArrayList<>();

        int hourSize = morningSize > afternoonSize ? morningSize : afternoonSize;
        hourSize = nightSize > hourSize ? nightSize : hourSize;
        for (int indexSize = 0; indexSize < hourSize; indexSize++) {
            TimingModel timingModel = new TimingModel();
            long startMilliSeconds = 0;
            long returnMilliSeconds = 0;
            // At each index the start comes from the earliest period with a timing there and the
            // return from the latest, so an index with morning and night slots spans morning start
            // to night end.
            if(hasTimingAt(morning, indexSize)) {
                startMilliSeconds= morning.timings.get(indexSize).startTime;
                if(hasTimingAt(afternoon, indexSize)) {
                    if(hasTimingAt(night, indexSize)) {
                        returnMilliSeconds = night.timings.get(indexSize).endTime;
                    } else {
                        returnMilliSeconds = afternoon.timings.get(indexSize).endTime;
                    }
                } else if(hasTimingAt(night, indexSize)) {
                    returnMilliSeconds = night.timings.get(indexSize).endTime;
                } else {
                    returnMilliSeconds= morning.timings.get(indexSize).endTime;
                }
            } else if(hasTimingAt(afternoon, indexSize)) {
                startMilliSeconds= afternoon.timings.get(indexSize).startTime;
                if(hasTimingAt(night, indexSize)) {
                    returnMilliSeconds = night.timings.get(indexSize).endTime;
                } else {
                    returnMilliSeconds= afternoon.timings.get(indexSize).endTime;
                }
            } else if(hasTimingAt(night, indexSize)) {
                startMilliSeconds= night.timings.get(indexSize).startTime;
                returnMilliSeconds= night.timings.get(indexSize).endTime;
            }
            // Date.equals compares exact milliseconds, so this holds whenever start and return
            // differ; the return then moves back one interval, for example 1800 seconds for 30
            // minutes, leaving a full interval before the slot ends.
            if(!new Date(toMillis(startMilliSeconds)).equals(new Date(toMillis(returnMilliSeconds)))) {
                returnMilliSeconds = returnMilliSeconds - minutesToSeconds(pickerInfo.timeInterval);
            }
            timingModel.startTime = toMillis(startMilliSeconds);
            timingModel.returnTime = toMillis(returnMilliSeconds);
            // An index where no period had a timing leaves both values zero and is skipped; the
            // day label keys the map and is appended to the list in the same order.
            if (startMilliSeconds != 0 && returnMilliSeconds != 0) {
                String date = formatDayLabel(timingModel.startTime);
                pickerInfo.timeInfoMap.put(date, timingModel);
                pickerInfo.dateDisplayValues.add(date);
            }
        }
        return pickerInfo;
    }

    /**
     * The check covers a null model, an empty list, an indexSize past the end of timings and a
     * null element.
     */
    private static boolean hasTimingAt(DropSlotsModel.SlotsModel model, int indexSize) {
        return ObjectsUtils.isNonNull(model)
                && ObjectsUtils.isNotEmptyList(model.timings)
                && indexSize < model.timings.size()
                && ObjectsUtils.isNonNull(model.timings.get(indexSize));
    }

    // slot times are given in seconds, so we are converting sec to millis
    public static long toMillis(long seconds) {
        return seconds * 1000;
    }

    //converting minutes to seconds
    private static int minutesToSeconds(int minutes) {
        return minutes * 60;
    }

    /**
     * The first pickup time the picker allows; the same as {@link #findFirstValidStartTime}.
     */
    public static long getPickupTime(DateTimePickerInfo timeInfo) {
        return findFirstValidStartTime(timeInfo);
    }
}
