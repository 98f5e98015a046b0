/*
 * Holds the content of a ride feedback inbox card, including its texts, identifiers, rating, brand
 * URLs and nested banner, vehicle, tipping and emergency objects, and is parcelable through
 * Parceler. isValid accepts the card when orderId passes ObjectsUtils.isNotEmpty, or else when
 * both campaignId and bookingId do.
 */
package yoda.rearch.models.inboxcards;

import com.lorvinor.annotations.Validatable;
import com.lorvinor.customer.model.BannerStrip;
import com.lorvinor.customer.model.DriverTipping;
import com.lorvinor.customer.model.FeedbackMetaData;

import java.util.List;

import org.parceler.Parcel;

import yoda.rearch.models.track.TrackResponseModel;
import yoda.utils.ObjectsUtils;

@Parcel
public class FeedbackInbox implements Validatable {
    public BannerStrip bannerStrip;
    public TrackResponseModel.VehicleDetails vehicleDetails;
    public FeedbackMetaData feedbackMetadata;
    public String rateRideSubHeader;
    public String orderId;
    public String campaignId;
    public String driverUrl;
    public float rating;
    public String rateSubTitle;
    public boolean fullscreenPopUp = false;
    public DriverTipping driverTipping;
    public String source;
    public String bookingId;
    public String rateTitle;
    public Integer totalBrands;
    public long rideEndtime;
    public TrackResponseModel.EmergencyInfo emergencyInfo;
    public List<String> brandUrl;
    public String countryCode;
    public String rateRideHeader;
    public String crn;
    public String categoryId;
    public String cabUrl;

    @Override
    public boolean isValid() {
        // If orderId fails the check, campaignId and bookingId must both pass; for example, with
        // only bookingId set the result is false.
        return (ObjectsUtils.isNotEmpty(campaignId) && ObjectsUtils.isNotEmpty(bookingId))
                || ObjectsUtils.isNotEmpty(orderId);
    }
}
