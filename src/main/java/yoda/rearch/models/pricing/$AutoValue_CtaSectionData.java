package yoda.rearch.models.pricing;

import android.os.Parcelable;

/**
 * The value part under AutoValue_CtaSectionData: it holds the fields that class writes to a parcel and
 * reads back, each behind the accessor it calls.
 */
abstract class $AutoValue_CtaSectionData implements Parcelable {

    private final String positiveButton;
    private final String negativeButton;
    private final boolean vertical;
    private final Boolean disableUpdateConsent;

    $AutoValue_CtaSectionData(String positiveButton, String negativeButton, boolean vertical, Boolean disableUpdateConsent) {
        this.positiveButton = positiveButton;
        this.negativeButton = negativeButton;
        this.vertical = vertical;
        this.disableUpdateConsent = disableUpdateConsent;
    }

    String getPositiveButton() {
        return positiveButton;
    }

    String getNegativeButton() {
        return negativeButton;
    }

    boolean isVertical() {
        return vertical;
    }

    Boolean disableUpdateConsent() {
        return disableUpdateConsent;
    }
}
