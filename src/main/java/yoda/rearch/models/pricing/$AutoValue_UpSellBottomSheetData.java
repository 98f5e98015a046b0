/*
 * Holds the ten parts of the upsell bottom sheet: the hero, control, plan selector, plan detail,
 * CTA, price selector, benefit and terms sections, plus the add-on type and package id of the
 * upsell. The constructor stores each argument as given, with no null check or copy, and each
 * package-private accessor returns the stored value unchanged. Nothing here implements
 * Parcelable's methods, so a concrete subclass must.
 */
package yoda.rearch.models.pricing;

import android.os.Parcelable;

import java.util.List;

/**
 * The value part under AutoValue_UpSellBottomSheetData: it holds the fields that class writes to a parcel and
 * reads back, each behind the accessor it calls.
 */
abstract class $AutoValue_UpSellBottomSheetData implements Parcelable {

    private final HeroSectionData heroSectionData;
    private final ControlSectionData controlSectionData;
    /**
     * Kept as the caller's own list object, so later changes to that list show through
     * planSelectorSectionData().
     */
    private final List<PlanSelectorSectionData> planSelectorSectionData;
    private final PlanDetailSectionData planDetailSectionData;
    private final CtaSectionData ctaSectionData;
    private final PriceSelectorSectionData priceSelectorSectionData;
    private final UpsellBenefitSectionData benefitSectionData;
    private final UpsellTermsAndConditionData termsAndConditions;
    private final String upsellAddOnType;
    private final String packageId;

    /**
     * upsellAddOnType and packageId are both Strings and sit last, so swapping them still
     * compiles; pass the arguments in field order.
     */
    $AutoValue_UpSellBottomSheetData(HeroSectionData heroSectionData, ControlSectionData controlSectionData, List<PlanSelectorSectionData> planSelectorSectionData, PlanDetailSectionData planDetailSectionData, CtaSectionData ctaSectionData, PriceSelectorSectionData priceSelectorSectionData, UpsellBenefitSectionData benefitSectionData, UpsellTermsAndConditionData termsAndConditions, String upsellAddOnType, String packageId) {
        this.heroSectionData = heroSectionData;
        this.controlSectionData = controlSectionData;
        this.planSelectorSectionData = planSelectorSectionData;
        this.planDetailSectionData = planDetailSectionData;
        this.ctaSectionData = ctaSectionData;
        this.priceSelectorSectionData = priceSelectorSectionData;
        this.benefitSectionData = benefitSectionData;
        this.termsAndConditions = termsAndConditions;
        this.upsellAddOnType = upsellAddOnType;
        this.packageId = packageId;
    }

    HeroSectionData heroSectionData() {
        return heroSectionData;
    }

    ControlSectionData controlSectionData() {
        return controlSectionData;
    }

    /**
     * Returns the same list reference it was given, not a copy; a null argument comes back as
     * null.
     */
    List<PlanSelectorSectionData> planSelectorSectionData() {
        return planSelectorSectionData;
    }

    PlanDetailSectionData planDetailSectionData() {
        return planDetailSectionData;
    }

    CtaSectionData ctaSectionData() {
        return ctaSectionData;
    }

    PriceSelectorSectionData priceSelectorSectionData() {
        return priceSelectorSectionData;
    }

    UpsellBenefitSectionData benefitSectionData() {
        return benefitSectionData;
    }

    UpsellTermsAndConditionData termsAndConditions() {
        return termsAndConditions;
    }

    String upsellAddOnType() {
        return upsellAddOnType;
    }

    String getPackageId() {
        return packageId;
    }
}
