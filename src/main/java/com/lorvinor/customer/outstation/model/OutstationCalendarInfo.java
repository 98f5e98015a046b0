/*
 * Mutable holder with public fields and no methods for calendar state: long dates, which calendar
 * is shown, ride choices, two picker infos, a minimum trip time and pickup slots.
 */
package com.lorvinor.customer.outstation.model;

import java.util.Map;

import yoda.model.datetime.DateTimePickerInfo;

public class OutstationCalendarInfo {

    public long mDefaultReturnDate;
    public long mDefaultPickupDate;
    public long mReturnDate;
    public long mLeaveDate;
    public long mCalenderStartDate;
    public CalendarType mCalendarType;
    public String mCabCategory;
    public String mRideMode;
    public String mSelectedRideType;
    public DateTimePickerInfo pickupDateTimePickerInfo;
    public DateTimePickerInfo returnDateTimePickerInfo;
    public int minTripTime;
    public Map<String, DropSlotsModel.SlotsModel> pickupSlots;
}
