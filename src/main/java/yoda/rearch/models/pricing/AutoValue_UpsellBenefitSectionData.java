/*
 * Writes an optional benefitsText and a benefit list to an Android Parcel, and the Creator reads
 * them back in that order.
 */
package yoda.rearch.models.pricing;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

final class AutoValue_UpsellBenefitSectionData extends $AutoValue_UpsellBenefitSectionData {
    public static final Parcelable.Creator<AutoValue_UpsellBenefitSectionData> CREATOR = new Parcelable.Creator<AutoValue_UpsellBenefitSectionData>() {
        @Override
        public AutoValue_UpsellBenefitSectionData createFromParcel(Parcel parcel) {
            return new AutoValue_UpsellBenefitSectionData(
                    parcel.readInt() == 0 ? parcel.readString() : null,
                    parcel.readArrayList(UpsellBenefitItemData.class.getClassLoader()));
        }

        @Override
        public AutoValue_UpsellBenefitSectionData[] newArray(int size) {
            return new AutoValue_UpsellBenefitSectionData[size];
        }
    };

    AutoValue_UpsellBenefitSectionData(String benefitsText,
                                       ArrayList<UpsellBenefitItemData> benefits) {
        super(benefitsText, benefits);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (benefitsText() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(benefitsText());
        }
        // writeList accepts a null list, and readArrayList returns it as null.
        dest.writeList(benefits());
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
