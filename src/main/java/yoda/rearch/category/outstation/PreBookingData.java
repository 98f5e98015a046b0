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

/**
 * Mutable holder of outstation pre-booking state with no validation. Every reference field is null
 * until assigned, and the booleans start false.
 */
public class PreBookingData {
    public String source;
    public String returnDate;
    public CalendarTimingModel leaveCalendar;
    public CalendarTimingModel returnCalendar;
    /**
     * Millisecond times that stay 0 until set, so 0 cannot be told apart from an unset time.
     */
    public long leaveTimeMillis;
    public long returnTimeMillis;
    public String leaveDate;
    public String fareId;
    public String packageId;
    public boolean isRoundTrip;

    public LocationData pickupLocation;
    public LocationData dropLocation;
    public String rideType;
    public String categoryName;
    /**
     * Defaults to 0, the same value as a real first selection.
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
    public HashMap<String, CategoryMetadata> categoryMetadataMap;
    public CalendarTimingModel dropCalendar;
}
