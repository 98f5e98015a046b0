/*
 * Carries the sections of an upsell bottom sheet across an Android Parcel. writeToParcel writes
 * each nested section with writeParcelable, the plan list with writeList, then two strings. The
 * Creator reads the same slots back in the same order into the package-private constructor. Reads
 * are positional, so any added, removed or reordered field must change on both sides, or every
 * later value is decoded from the wrong bytes.
 */
package yoda.rearch.models.pricing;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

final class AutoValue_UpSellBottomSheetData extends $AutoValue_UpSellBottomSheetData {
    public static final Parcelable.Creator<AutoValue_UpSellBottomSheetData> CREATOR = new Parcelable.Creator<AutoValue_UpSellBottomSheetData>() {
        @Override
        public AutoValue_UpSellBottomSheetData createFromParcel(Parcel parcel) {
            // Each readParcelable gets the section class's loader so it can resolve the class name
            // that writeParcelable stored. A section written as null comes back as null.
            return new AutoValue_UpSellBottomSheetData(
                    (HeroSectionData) parcel.readParcelable(HeroSectionData.class.getClassLoader()),
                    (ControlSectionData) parcel.readParcelable(ControlSectionData.class.getClassLoader()),
                    parcel.readArrayList(PlanSelectorSectionData.class.getClassLoader()),
                    (PlanDetailSectionData) parcel.readParcelable(PlanDetailSectionData.class.getClassLoader()),
                    (CtaSectionData) parcel.readParcelable(CtaSectionData.class.getClassLoader()),
                    (PriceSelectorSectionData) parcel.readParcelable(PriceSelectorSectionData.class.getClassLoader()),
                    (UpsellBenefitSectionData) parcel.readParcelable(UpsellBenefitSectionData.class.getClassLoader()),
                    (UpsellTermsAndConditionData) parcel.readParcelable(UpsellTermsAndConditionData.class.getClassLoader()),
                    parcel.readInt() == 0 ? parcel.readString() : null,
                    parcel.readString());
        }

        @Override
        public AutoValue_UpSellBottomSheetData[] newArray(int size) {
            return new AutoValue_UpSellBottomSheetData[size];
        }
    };

    AutoValue_UpSellBottomSheetData(HeroSectionData heroSectionData,
                                           ControlSectionData controlSectionData,
                                           List<PlanSelectorSectionData> planSelectorSectionData,
                                           PlanDetailSectionData planDetailSectionData,
                                           CtaSectionData ctaSectionData,
                                           PriceSelectorSectionData priceSelectorSectionData,
                                           UpsellBenefitSectionData benefitSectionData,
                                           UpsellTermsAndConditionData termsAndConditions,
                                           String upsellAddOnType,
                                           String packageId) {
        super(heroSectionData, controlSectionData, planSelectorSectionData, planDetailSectionData,
                ctaSectionData, priceSelectorSectionData, benefitSectionData, termsAndConditions, upsellAddOnType, packageId);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(heroSectionData(), flags);
        dest.writeParcelable(controlSectionData(), flags);
        // writeList records each element's type, and the reader gets back an ArrayList whose
        // elements load with the PlanSelectorSectionData class loader.
        dest.writeList(planSelectorSectionData());
        dest.writeParcelable(planDetailSectionData(), flags);
        dest.writeParcelable(ctaSectionData(), flags);
        dest.writeParcelable(priceSelectorSectionData(), flags);
        dest.writeParcelable(benefitSectionData(), flags);
        dest.writeParcelable(termsAndConditions(), flags);

        if(upsellAddOnType() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(upsellAddOnType());
        }

        // No null flag is written here, because the matching read at the end of createFromParcel
        // is a bare readString.
        dest.writeString(getPackageId());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
