/*
 * Carries a value object with four fields across an Android Parcel. writeToParcel writes the
 * fields in a fixed order, and the Creator rebuilds the object by reading them back in that same
 * order. Each nullable value is preceded by an int flag, where 0 means a payload follows and 1
 * means null.
 */
package yoda.rearch.models.pricing;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoValue_CtaSectionData extends $AutoValue_CtaSectionData {
    public static final Parcelable.Creator<AutoValue_CtaSectionData> CREATOR = new Parcelable.Creator<AutoValue_CtaSectionData>() {
        @Override
        public AutoValue_CtaSectionData createFromParcel(Parcel parcel) {
            // The Boolean takes up to two ints. True is written as 0,1 and read back as true,
            // while null is a lone 1 that yields null without reading further.
            return new AutoValue_CtaSectionData(
                    parcel.readInt() == 0 ? parcel.readString() : null,
                    parcel.readInt() == 0 ? parcel.readString() : null,
                    parcel.readInt() == 1,
                    parcel.readInt() == 0 ? parcel.readInt() == 1 ? true : false : null);
        }

        @Override
        public AutoValue_CtaSectionData[] newArray(int size) {
            return new AutoValue_CtaSectionData[size];
        }
    };

    AutoValue_CtaSectionData(
            String positiveButton, String negativeButton,
            boolean vertical, Boolean disableUpdateConsent) {
        super(positiveButton, negativeButton, vertical, disableUpdateConsent);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (getPositiveButton() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(getPositiveButton());
        }
        if (getNegativeButton() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(getNegativeButton());
        }
        // The primitive boolean cannot be null, so it takes a single int and no flag.
        dest.writeInt(isVertical() ? 1 : 0);
        if (disableUpdateConsent() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeInt(disableUpdateConsent() ? 1 : 0);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
