package yoda.rearch.models.pricing;

import android.os.Parcelable;

/**
 * The value part under AutoValue_UpsellTermsAndConditionData: it holds the fields that class writes to a parcel and
 * reads back, each behind the accessor it calls.
 */
abstract class $AutoValue_UpsellTermsAndConditionData implements Parcelable {

    private final String termsText;
    private final String termsUrl;
    private final String urlCta;

    $AutoValue_UpsellTermsAndConditionData(String termsText, String termsUrl, String urlCta) {
        this.termsText = termsText;
        this.termsUrl = termsUrl;
        this.urlCta = urlCta;
    }

    String termsText() {
        return termsText;
    }

    String termsUrl() {
        return termsUrl;
    }

    String urlCta() {
        return urlCta;
    }
}
