/*
 * Parcels three optional strings, termsText, termsUrl and urlCta. Each is written as an int flag
 * of 0 followed by the string, or as a lone 1 when it is null.
 */
package yoda.rearch.models.pricing;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoValue_UpsellTermsAndConditionData extends $AutoValue_UpsellTermsAndConditionData {
    public static final Parcelable.Creator<AutoValue_UpsellTermsAndConditionData> CREATOR = new Parcelable.Creator<AutoValue_UpsellTermsAndConditionData>() {
        @Override
        public AutoValue_UpsellTermsAndConditionData createFromParcel(Parcel parcel) {
            // Reads the three flag-and-string pairs in write order. A flag of 1 gives null and
            // skips the string read, so a maintainer must keep this order aligned with
            // writeToParcel.
            return new AutoValue_UpsellTermsAndConditionData(
                    parcel.readInt() == 0 ? parcel.readString() : null,
                    parcel.readInt() == 0 ? parcel.readString() : null,
                    parcel.readInt() == 0 ? parcel.readString() : null
            );
        }

        @Override
        public AutoValue_UpsellTermsAndConditionData[] newArray(int i) {
            return new AutoValue_UpsellTermsAndConditionData[i];
        }
    };

    AutoValue_UpsellTermsAndConditionData(String termsText,
                                          String termsUrl,
                                          String urlCta) {
        super(termsText, termsUrl, urlCta);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This write order fixes the positional layout the Creator depends on, so fields must be
        // reordered on both sides together.
        if(termsText() == null) {
            parcel.writeInt(1);
        } else {
            parcel.writeInt(0);
            parcel.writeString(termsText());
        }

        if(termsUrl() == null) {
            parcel.writeInt(1);
        } else {
            parcel.writeInt(0);
            parcel.writeString(termsUrl());
        }

        if(urlCta() == null) {
            parcel.writeInt(1);
        } else {
            parcel.writeInt(0);
            parcel.writeString(urlCta());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
