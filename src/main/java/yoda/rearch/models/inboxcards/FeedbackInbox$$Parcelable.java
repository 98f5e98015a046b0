/*
 * Moves a FeedbackInbox through an Android Parcel: an identity token comes first, then every field
 * in a fixed order that read consumes in exactly the same order. Nested model objects go through
 * Parcel.writeParcelable and come back with this class's class loader, while strings, the float
 * rating and the long end time are written directly. A null totalBrands or brandUrl is marked by
 * an int prefix of -1; otherwise the prefix is 1 before the Integer or the list size before its
 * strings. The identity map lets a FeedbackInbox already written in the same pass appear again as
 * just its token.
 */
package yoda.rearch.models.inboxcards;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class FeedbackInbox$$Parcelable implements Parcelable, ParcelWrapper<FeedbackInbox> {

    private FeedbackInbox feedbackInbox;

    public FeedbackInbox$$Parcelable(FeedbackInbox feedbackInbox) {
        this.feedbackInbox = feedbackInbox;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(feedbackInbox, parcel, flags, new IdentityCollection());
    }

    public static void write(FeedbackInbox inbox, Parcel parcel, int flags, IdentityCollection identityMap) {
        int mapToken = identityMap.getKey(inbox);
        if (mapToken != -1) {
            // Already written: only the reference token goes into the parcel
            parcel.writeInt(mapToken);
        } else {
            parcel.writeInt(identityMap.put(inbox));
            // Each nested object is written with the same flags, and read restores it at the same
            // position in the sequence.
            parcel.writeParcelable(inbox.bannerStrip, flags);
            parcel.writeParcelable(inbox.vehicleDetails, flags);
            parcel.writeParcelable(inbox.feedbackMetadata, flags);
            parcel.writeString(inbox.rateRideSubHeader);
            parcel.writeString(inbox.orderId);
            parcel.writeString(inbox.campaignId);
            parcel.writeString(inbox.driverUrl);
            parcel.writeFloat(inbox.rating);
            parcel.writeString(inbox.rateSubTitle);
            // The boolean travels as 1 or 0.
            parcel.writeInt(inbox.fullscreenPopUp ? 1 : 0);
            parcel.writeParcelable(inbox.driverTipping, flags);
            parcel.writeString(inbox.source);
            parcel.writeString(inbox.bookingId);
            parcel.writeString(inbox.rateTitle);
            // The boxed Integer needs a presence flag: -1 means null, 1 means an int follows; for
            // example, totalBrands of 3 writes 1 and then 3.
            if (inbox.totalBrands == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeInt(inbox.totalBrands);
            }
            parcel.writeLong(inbox.rideEndtime);
            parcel.writeParcelable(inbox.emergencyInfo, flags);
            // For the list, the flag doubles as the count: null writes -1, an empty list writes 0
            // and reads back empty, and two URLs write 2 followed by both strings.
            if (inbox.brandUrl == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(inbox.brandUrl.size());
                for (String url : inbox.brandUrl) {
                    parcel.writeString(url);
                }
            }
            parcel.writeString(inbox.countryCode);
            parcel.writeString(inbox.rateRideHeader);
            parcel.writeString(inbox.crn);
            parcel.writeString(inbox.categoryId);
            parcel.writeString(inbox.cabUrl);
        }
    }

    public static final Creator<FeedbackInbox$$Parcelable> CREATOR = new Creator<FeedbackInbox$$Parcelable>() {

        @Override
        public FeedbackInbox$$Parcelable createFromParcel(Parcel parcel) {
            return new FeedbackInbox$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public FeedbackInbox$$Parcelable[] newArray(int size) {
            return new FeedbackInbox$$Parcelable[size];
        }
    };

    public static FeedbackInbox read(Parcel parcel, IdentityCollection identityMap) {
        int mapToken = parcel.readInt();
        if (identityMap.containsKey(mapToken)) {
            // A token that is only reserved means the instance is still being built
            if (identityMap.isReserved(mapToken))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            return (FeedbackInbox) identityMap.get(mapToken);
        }
        int reservedKey = identityMap.reserve();
        FeedbackInbox inbox = new FeedbackInbox();
        identityMap.put(reservedKey, inbox);
        // Each nested object is read with this class's class loader, matching the writeParcelable
        // call at the same position in write.
        inbox.bannerStrip = parcel.readParcelable(FeedbackInbox$$Parcelable.class.getClassLoader());
        inbox.vehicleDetails = parcel.readParcelable(FeedbackInbox$$Parcelable.class.getClassLoader());
        inbox.feedbackMetadata = parcel.readParcelable(FeedbackInbox$$Parcelable.class.getClassLoader());
        inbox.rateRideSubHeader = parcel.readString();
        inbox.orderId = parcel.readString();
        inbox.campaignId = parcel.readString();
        inbox.driverUrl = parcel.readString();
        inbox.rating = parcel.readFloat();
        inbox.rateSubTitle = parcel.readString();
        // Any value other than 1 reads back as false.
        inbox.fullscreenPopUp = parcel.readInt() == 1;
        inbox.driverTipping = parcel.readParcelable(FeedbackInbox$$Parcelable.class.getClassLoader());
        inbox.source = parcel.readString();
        inbox.bookingId = parcel.readString();
        inbox.rateTitle = parcel.readString();
        // Only a negative flag yields null; any other flag means the next int is the value, so the
        // flag must be read before the value.
        int totalBrandsFlag = parcel.readInt();
        inbox.totalBrands = totalBrandsFlag < 0 ? null : parcel.readInt();
        inbox.rideEndtime = parcel.readLong();
        inbox.emergencyInfo = parcel.readParcelable(FeedbackInbox$$Parcelable.class.getClassLoader());
        // A negative count restores a null list, and zero gives an empty one.
        int brandUrlCount = parcel.readInt();
        List<String> list;
        if (brandUrlCount < 0) {
            list = null;
        } else {
            list = new ArrayList<String>(brandUrlCount);
            for (int i = 0; i < brandUrlCount; i++) {
                String url;
                url = parcel.readString();
                list.add(url);
            }
        }
        inbox.brandUrl = list;
        inbox.countryCode = parcel.readString();
        inbox.rateRideHeader = parcel.readString();
        inbox.crn = parcel.readString();
        inbox.categoryId = parcel.readString();
        inbox.cabUrl = parcel.readString();
        // Registering under the parcel's token lets later back-references in the same parcel
        // return this object.
        identityMap.put(mapToken, inbox);
        return inbox;
    }

    @Override
    public FeedbackInbox getParcel() {
        return feedbackInbox;
    }

}
