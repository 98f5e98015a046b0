package com.lorvinor.customer.outstation.model;

import java.util.Date;

/** The dates confirmed on the outstation calendar; a date not chosen is null. */
public class CalendarSelection {

    private final Date leaveDate;
    private final Date returnDate;

    public CalendarSelection(Date leaveDate, Date returnDate) {
        this.leaveDate = leaveDate;
        this.returnDate = returnDate;
    }

    public Date getLeaveDate() {
        return leaveDate;
    }

    public Date getReturnDate() {
        return returnDate;
    }
}
