/*
 * Holds the upsell subscription prompt: a map of display texts, the CTA text and type, an image
 * URL, wait text, the add-on type and the package id. Each of the seven arguments is stored as
 * given, and each accessor returns it unchanged, the map included as the same object.
 */
package yoda.rearch.models.pricing;

import android.os.Parcelable;

import java.util.HashMap;

/**
 * The value part under AutoValue_UpSellSubscriptionData: it holds the fields that class writes to a parcel and
 * reads back, each behind the accessor it calls.
 */
abstract class $AutoValue_UpSellSubscriptionData implements Parcelable {

    private final HashMap<String, String> displayText;
    private final String ctaText;
    private final String ctaType;
    private final String imageUrl;
    private final String waitText;
    private final String upsellAddOnType;
    private final String packageId;

    /**
     * The last six parameters are all Strings, so a swapped argument compiles; keep callers in
     * field order.
     */
    $AutoValue_UpSellSubscriptionData(HashMap<String, String> displayText, String ctaText, String ctaType, String imageUrl, String waitText, String upsellAddOnType, String packageId) {
        this.displayText = displayText;
        this.ctaText = ctaText;
        this.ctaType = ctaType;
        this.imageUrl = imageUrl;
        this.waitText = waitText;
        this.upsellAddOnType = upsellAddOnType;
        this.packageId = packageId;
    }

    HashMap<String, String> displayText() {
        return displayText;
    }

    String ctaText() {
        return ctaText;
    }

    String ctaType() {
        return ctaType;
    }

    String imageUrl() {
        return imageUrl;
    }

    String waitText() {
        return waitText;
    }

    String upsellAddOnType() {
        return upsellAddOnType;
    }

    String packageId() {
        return packageId;
    }
}
