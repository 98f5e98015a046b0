package yoda.rearch.models;

import android.os.Parcelable;

import java.util.List;

/**
 * The value part under AutoValue_CategoryMetadata: it holds the fields that class writes to a parcel and
 * reads back, each behind the accessor it calls.
 */
abstract class $AutoValue_CategoryMetadata implements Parcelable {

    private final boolean etaEnabled;
    private final boolean pricingEnabled;
    private final boolean etaChallengeEnabled;
    private final List<String> bookAnyCategories;

    $AutoValue_CategoryMetadata(boolean etaEnabled, boolean pricingEnabled, boolean etaChallengeEnabled, List<String> bookAnyCategories) {
        this.etaEnabled = etaEnabled;
        this.pricingEnabled = pricingEnabled;
        this.etaChallengeEnabled = etaChallengeEnabled;
        this.bookAnyCategories = bookAnyCategories;
    }

    boolean etaEnabled() {
        return etaEnabled;
    }

    boolean pricingEnabled() {
        return pricingEnabled;
    }

    boolean etaChallengeEnabled() {
        return etaChallengeEnabled;
    }

    List<String> bookAnyCategories() {
        return bookAnyCategories;
    }
}
