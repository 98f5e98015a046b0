/*
 * Makes CategoryMetadata parcelable: writeToParcel emits three flags as ints followed by the
 * category list, and the CREATOR reads them back in the same order to build a new instance. The
 * layout is positional, so changing the order on one side alone shifts every later value.
 */
package yoda.rearch.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

final class AutoValue_CategoryMetadata extends $AutoValue_CategoryMetadata {

    public static final Parcelable.Creator<AutoValue_CategoryMetadata> CREATOR = new Parcelable.Creator<AutoValue_CategoryMetadata>() {
        @Override
        public AutoValue_CategoryMetadata createFromParcel(Parcel in) {
            // Only an int equal to 1 reads as true; a flag written as false comes back as 0, so
            // etaEnabled true with pricingEnabled false travel as 1 then 0.
            return new AutoValue_CategoryMetadata(
                    in.readInt() == 1,
                    in.readInt() == 1,
                    in.readInt() == 1,
                    in.readArrayList(String.class.getClassLoader()));
        }

        @Override
        public AutoValue_CategoryMetadata[] newArray(int size) {
            return new AutoValue_CategoryMetadata[size];
        }
    };

    AutoValue_CategoryMetadata(final boolean etaEnabled, final boolean pricingEnabled, final boolean etaChallengeEnabled, final List<String> bookAnyCategories) {
        super(etaEnabled, pricingEnabled, etaChallengeEnabled, bookAnyCategories);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans go out as ints, 1 for true and 0 for false, in the same order the constructor
        // takes them.
        dest.writeInt(etaEnabled() ? 1 : 0);
        dest.writeInt(pricingEnabled() ? 1 : 0);
        dest.writeInt(etaChallengeEnabled() ? 1 : 0);
        dest.writeList(bookAnyCategories());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
