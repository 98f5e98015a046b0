package com.lorvinor.customer.outstation.model;

/** Told the leave and return dates confirmed on the outstation calendar opened for the type. */
public interface CalendarListener {
    void onDateConfirmed(CalendarSelection calendarSelection, CalendarType calendarType);
}
