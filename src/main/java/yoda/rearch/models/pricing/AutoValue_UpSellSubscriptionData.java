/*
 * Moves upsell subscription data through an Android Parcel: first a string map, then six optional
 * strings. Each string sits behind an int flag, where 0 means a string follows and 1 means null.
 * The Creator reads the map and the six flag-and-string pairs in the order writeToParcel writes
 * them, so the two sequences must change together.
 */
package yoda.rearch.models.pricing;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

final class AutoValue_UpSellSubscriptionData extends $AutoValue_UpSellSubscriptionData {
    public static final Parcelable.Creator<AutoValue_UpSellSubscriptionData> CREATOR = new Parcelable.Creator<AutoValue_UpSellSubscriptionData>() {
        @Override
        public AutoValue_UpSellSubscriptionData createFromParcel(Parcel parcel) {
            return new AutoValue_UpSellSubscriptionData(
                    parcel.readHashMap(String.class.getClassLoader()),
                    parcel.readInt() == 0 ? parcel.readString() : null,
                    parcel.readInt() == 0 ? parcel.readString() : null,
                    parcel.readInt() == 0 ? parcel.readString() : null,
                    parcel.readInt() == 0 ? parcel.readString() : null,
                    parcel.readInt() == 0 ? parcel.readString() : null,
                    parcel.readInt() == 0 ? parcel.readString() : null
            );
        }

        @Override
        public AutoValue_UpSellSubscriptionData[] newArray(int size) {
            return new AutoValue_UpSellSubscriptionData[size];
        }
    };

    AutoValue_UpSellSubscriptionData(HashMap<String, String> displayText,
                                     String ctaText,
                                     String ctaType,
                                     String imageUrl,
                                     String waitText,
                                     String upsellAddOnType,
                                     String packageId) {
        super(displayText, ctaText, ctaType, imageUrl, waitText, upsellAddOnType, packageId);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(displayText());
        // A null ctaText writes only 1, and on seeing 1 the reader substitutes null without
        // reading a string. Writing 0 with no string after it would shift every later field.
        if(ctaText() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(ctaText());
        }

        if(ctaType() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(ctaType());
        }

        if(imageUrl() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(imageUrl());
        }

        if(waitText() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(waitText());
        }

        if(upsellAddOnType() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(upsellAddOnType());
        }

        // packageId is flagged like the other strings and is the last value the reader consumes.
        if(packageId() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(packageId());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
