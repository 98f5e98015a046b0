/*
 * Interface through which a chosen calendar timing, its date and its model are passed on.
 */
package yoda.rearch.category.outstation.ui;

import yoda.rearch.models.calendar.CalendarTimingModel;

public interface CalendarTimingCallback {
    void onCalendarTimingSelected(long timingMilliSecs, long date, CalendarTimingModel model);
}
