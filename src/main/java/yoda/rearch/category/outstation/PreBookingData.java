/*
 * Carries the state of an outstation booking, from selection through the review screen to the
 * pre-booking request, as one mutable object of public fields. It has no constructor or methods,
 * so every field starts as null, 0 or false until a caller sets it, and readers must handle those
 * defaults. Several fields hold overlapping data under different names, and nothing here keeps
 * them in step.
 */
package yoda.rearch.category.outstation;

import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.payments.models.CorpReasons;

import daltetia.model.CategoryInfo;

import java.util.HashMap;
import java.util.List;

import yoda.rearch.models.CategoryMetadata;
import yoda.rearch.models.MerchandisingData;
import yoda.rearch.models.calendar.CalendarTimingModel;
import yoda.rearch.models.outstation.category.TripTypes;
import yoda.rearch.models.pricing.Pricing;

public class PreBookingData {
    public String source;
    public String returnDate;
    public CalendarTimingModel leaveCalendar;
    public CalendarTimingModel returnCalendar;
    public long leaveTimeMillis;
    public long returnTimeMillis;
    public String leaveDate;
    public String fareId;
    public String packageId;
    /**
     * This flag is separate from selectedRideType below: a "two_way" selection there doesn't set
     * it, and setting it doesn't change the selection.
     */
    public boolean isRoundTrip;

    public LocationData pickupLocation;
    public LocationData dropLocation;
    public String rideType;
    public String categoryName;
    /**
     * Defaults to 0, which reads the same as a real first position, so an unset selection can't be
     * told apart from one at index 0.
     */
    public int selectedIndex;
    public List<String> blockedCategories;
    public List<String> corpCategories;
    public String bookingType;
    public String token;
    public String promoCode;
    public String couponCode;
    public MerchandisingData merchandising;
    public Pricing pricing;
    public CategoryInfo categoryInfo;
    public String sourceScreen;
    public String dropTime;
    public String serviceId;
    public boolean isCorporate;
    public CorpReasons corpReasons;
    public String bookingId;
    public List<TripTypes> tripTypes;
    /**
     * This map is distinct from categoryMetadata further down, as dropCalendar is from
     * dropTimings. A caller that fills one map or calendar leaves the other null.
     */
    public HashMap<String, CategoryMetadata> categoryMetadataMap;
    public CalendarTimingModel dropCalendar;

    // The fields below are the outstation review screen's: what it shows, what it sends with the
    // pre-booking request and what it reports.
    public String categoryId;
    // A category to select first when the outstation categories load, ahead of the live selection.
    public String preferredCategoryId;
    public String carModel;
    public String carModels;
    public String categorySubText;
    public String categoryImageUrl;
    public String cabImageUrl;
    public String headerImageUrl;
    public String imageBaseUrl;
    public HashMap<String, CategoryMetadata> categoryMetadata;
    /**
     * There are three merchandising fields, this pair and merchandising above, and each must be
     * set and read by its own name.
     */
    public MerchandisingData merchandisingData;
    public MerchandisingData merchandisingItem;
    public String title;
    public String timeHeader;
    public String tripType;
    public String profile;
    public boolean isRideNow;
    public boolean loading;
    public boolean refreshOnPaymentChange;
    public boolean pricingOnPaymentChange;
    public String pickupCity;
    public String dropCity;
    public String duration;
    public String rideEstimateTimeHrs;
    public CalendarTimingModel calendarTiming;
    public CalendarTimingModel pickupTimings;
    public CalendarTimingModel assuredPickupTimings;
    public CalendarTimingModel dropTimings;
    public String fareValue;
    public String eta;
    public String shownEta;
    public String estimateText;
    public String outstationEstimateId;
    public List<String> preferenceTags;
    public List<String> tags;
    public List<String> applicableCategories;
    public List<String> couponCategories;
    public List<String> couponApplicableCategories;
    public String asapOutstationZone;
    public String insufficientOmBalanceTemplate;
    // The trip type chosen on the outstation sheet ("one_way"/"two_way"), the shortest trip in
    // minutes, whether the ride is for now, and the return trip's duration (two_way only).
    public String selectedRideType;
    public int minTripTime;
    /**
     * isNow and isRideNow are separate flags, so setting one leaves the other false.
     */
    public boolean isNow;
    public String returnDuration;
}
