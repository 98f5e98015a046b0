/*
 * Parceler-annotated state for an outstation trip selection: ride type and mode, pickup and drop
 * locations, leave and return dates as longs, calendar headers and timing models, and the allowed
 * trip types. OutstationInfo$$Parcelable copies each of these fields in a fixed order, so a field
 * added here does not survive a Parcel unless it is also written and read there.
 */
package yoda.rearch.models.outstation;

import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.outstation.model.CalendarType;

import java.util.List;

import org.parceler.Parcel;

import yoda.model.datetime.DateTimePickerInfo;
import yoda.rearch.models.calendar.CalendarTimingModel;
import yoda.rearch.models.outstation.category.TripTypes;

@Parcel
public class OutstationInfo{

    public String selectedRideType;
    public String assuredDisclaimerImageUrl;
    public String assuredDisclaimerText;
    public CalendarType calendarType;
    public CalendarTimingModel assuredPickupTimings;
    public String calendarSubHeader;
    public boolean isToDisableReset;
    public CalendarTimingModel pickupTimings;
    public int minTripTime;
    public long returnDate;
    public LocationData pickLoc;
    public LocationData dropLoc;
    public long leaveDate;
    public List<TripTypes> tripTypes;
    public CalendarTimingModel dropTimings;
    public DateTimePickerInfo pickupInfo;
    public DateTimePickerInfo dropInfo;
    public String calendarHeader;
    public String category;
    public String rideMode;
}
