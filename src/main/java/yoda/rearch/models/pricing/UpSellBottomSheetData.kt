/*
 * Holds the sections of an upsell bottom sheet, which Gson fills from the JSON keys named in
 * @SerializedName, and lets them be passed between Android components as a Parcelable.
 * writeToParcel and CREATOR.createFromParcel work as a pair. Each of the eight section objects is
 * preceded by an int flag: 0 means absent and 1 means present. The reader must consume the same
 * values in the same order, so any change to the field list has to be made in both methods
 * together.
 */
package yoda.rearch.models.pricing

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a response that lacks any of these keys still produces an
 * instance. The parcel code below handles each null on its own.
 */
data class UpSellBottomSheetData(
    @SerializedName("hero_section")
    val heroSectionData: HeroSectionData?,

    @SerializedName("control_section")
    val controlSectionData: ControlSectionData?,

    @SerializedName("plan_selector_section")
    val planSelectorSectionData: List<PlanSelectorSectionData>?,

    @SerializedName("plan_detail_section")
    val planDetailSectionData: PlanDetailSectionData?,

    @SerializedName("action_button_section")
    val ctaSectionData: CtaSectionData?,

    @SerializedName("price_selector")
    val priceSelectorSectionData: PriceSelectorSectionData?,

    @SerializedName("benefit_section")
    val benefitSectionData: UpsellBenefitSectionData?,

    @SerializedName("terms_and_conditions")
    val termsAndConditions: UpsellTermsAndConditionData?,

    @SerializedName("upsell_addon_type")
    val upsellAddOnType: String?,

    @SerializedName("recommended_package_id")
    val packageId: String?
) : Parcelable {

    /**
     * Returns 0, which declares no special object kinds, such as file descriptors, at this level
     * of the parcel.
     */
    override fun describeContents() = 0

    /**
     * Writes fields in constructor order. Each section object gets a presence flag, while the two
     * trailing strings are written directly because Parcel.writeString accepts null. For example,
     * an absent hero with a present control section writes 0, then 1, followed by the control
     * section's own data.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            // The flag must come before the nested data so that the reader can decide whether to
            // call the nested CREATOR at all.
            if (heroSectionData == null){
                writeInt(0)
            } else {
                writeInt(1)
                heroSectionData.writeToParcel(parcel, flags)
            }
            if (controlSectionData == null){
                writeInt(0)
            } else {
                writeInt(1)
                controlSectionData.writeToParcel(parcel, flags)
            }
            // The list takes two ints: the presence flag, then the element count. Each element's
            // data follows back to back with no separators. An empty list writes 1 and 0 and
            // nothing else, so it reads back as an empty list rather than null.
            if (planSelectorSectionData == null){
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(planSelectorSectionData.size)
                planSelectorSectionData.forEach {
                    it.writeToParcel(parcel, flags)
                }
            }
            if (planDetailSectionData == null){
                writeInt(0)
            } else {
                writeInt(1)
                planDetailSectionData.writeToParcel(parcel, flags)
            }
            if (ctaSectionData == null){
                writeInt(0)
            } else {
                writeInt(1)
                ctaSectionData.writeToParcel(parcel, flags)
            }
            if (priceSelectorSectionData == null){
                writeInt(0)
            } else {
                writeInt(1)
                priceSelectorSectionData.writeToParcel(parcel, flags)
            }
            if (benefitSectionData == null){
                writeInt(0)
            } else {
                writeInt(1)
                benefitSectionData.writeToParcel(parcel, flags)
            }
            if (termsAndConditions == null){
                writeInt(0)
            } else {
                writeInt(1)
                termsAndConditions.writeToParcel(parcel, flags)
            }
            // The strings go last, in this order, because createFromParcel reads them last.
            // Swapping these two lines would swap the addon type and the package id on the
            // receiving side.
            writeString(upsellAddOnType)
            writeString(packageId)
        }
    }

    /**
     * A companion object named CREATOR is exposed as the static CREATOR field that Android looks
     * up when it rebuilds Parcelable objects.
     */
    companion object CREATOR : Parcelable.Creator<UpSellBottomSheetData> {
        /**
         * Reads values in exactly the order writeToParcel wrote them. Any flag other than 0 counts
         * as present. If the two orders disagree, every later read lands on the wrong data.
         */
        override fun createFromParcel(parcel: Parcel) : UpSellBottomSheetData {
            with(parcel) {
                val heroSectionData = if (parcel.readInt() == 0) {
                    null
                } else {
                    HeroSectionData.CREATOR.createFromParcel(this)
                }
                val controlSectionData = if (parcel.readInt() == 0) {
                    null
                } else {
                    ControlSectionData.CREATOR.createFromParcel(this)
                }
                val planSelectorSectionData = when (parcel.readInt()) {
                    0 -> null
                    else -> {
                        // The count presizes the ArrayList. For example, a count of 3 reads three
                        // consecutive PlanSelectorSectionData records from the parcel.
                        val size = parcel.readInt()
                        val data = ArrayList<PlanSelectorSectionData>(size)
                        for (i in 0 until  size){
                            data.add(PlanSelectorSectionData.CREATOR.createFromParcel(this))
                        }
                        data
                    }
                }
                val planDetailSectionData = if (parcel.readInt() == 0) {
                    null
                } else {
                    PlanDetailSectionData.CREATOR.createFromParcel(this)
                }
                val ctaSectionData = if (parcel.readInt() == 0) {
                    null
                } else {
                    CtaSectionData.CREATOR.createFromParcel(this)
                }
                val priceSelectorSectionData = if (parcel.readInt() == 0) {
                    null
                } else {
                    PriceSelectorSectionData.CREATOR.createFromParcel(this)
                }
                // This when expression, with a 0 -> null branch, behaves the same as the if checks
                // used for the earlier sections.
                val benefitSectionData = when (parcel.readInt()) {
                    0 -> null
                    else -> {
                        UpsellBenefitSectionData.CREATOR.createFromParcel(this)
                    }
                }
                val termsAndConditions = when (parcel.readInt()) {
                    0 -> null
                    else -> {
                        UpsellTermsAndConditionData.CREATOR.createFromParcel(this)
                    }
                }
                val upsellAddOnType = readString()
                val packageId = readString()
                return UpSellBottomSheetData(
                    heroSectionData,
                    controlSectionData,
                    planSelectorSectionData,
                    planDetailSectionData,
                    ctaSectionData,
                    priceSelectorSectionData,
                    benefitSectionData,
                    termsAndConditions,
                    upsellAddOnType,
                    packageId
                )
            }
        }

        /**
         * Lets the framework allocate a typed array of nulls of the requested size when it reads
         * arrays of this type.
         */
        override fun newArray(size: Int) = arrayOfNulls<UpSellBottomSheetData>(size)
    }
}
