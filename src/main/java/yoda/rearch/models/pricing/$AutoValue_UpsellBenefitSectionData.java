package yoda.rearch.models.pricing;

import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The value part under AutoValue_UpsellBenefitSectionData: it holds the fields that class writes to a parcel and
 * reads back, each behind the accessor it calls.
 */
abstract class $AutoValue_UpsellBenefitSectionData implements Parcelable {

    private final String benefitsText;
    private final ArrayList<UpsellBenefitItemData> benefits;

    $AutoValue_UpsellBenefitSectionData(String benefitsText, ArrayList<UpsellBenefitItemData> benefits) {
        this.benefitsText = benefitsText;
        this.benefits = benefits;
    }

    String benefitsText() {
        return benefitsText;
    }

    ArrayList<UpsellBenefitItemData> benefits() {
        return benefits;
    }
}
