/*
 * Makes the generated RideDuration value class Parcelable by writing header and then value as two
 * strings. CREATOR reads them back in that same order into the constructor, so writeToParcel and
 * createFromParcel must stay aligned.
 */
package yoda.pedal.model;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoValue_RideDuration extends $AutoValue_RideDuration {
    public static final Parcelable.Creator<AutoValue_RideDuration> CREATOR = new Parcelable.Creator<AutoValue_RideDuration>() {
        public AutoValue_RideDuration createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the first readString becomes header and
            // the second becomes value, matching the write order.
            return new AutoValue_RideDuration(source.readString(), source.readString());
        }

        public AutoValue_RideDuration[] newArray(int size) {
            return new AutoValue_RideDuration[size];
        }
    };

    AutoValue_RideDuration(String header, String value) {
        super(header, value);
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getHeader());
        dest.writeString(getValue());
    }

    public int describeContents() {
        return 0;
    }
}
