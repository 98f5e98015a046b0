/*
 * Models a titled list of benefit cards mapped from JSON keys through Gson. Only each card can be
 * written to and rebuilt from a Parcel, as five nullable strings in one fixed order.
 */
package yoda.rearch.models.track

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class BenefitCardsData(

    @SerializedName(value = "title") val title: String?,
    @SerializedName(value = "cards") val benefitCardsInfo: ArrayList<BenefitCardInfo>?

) {
    data class BenefitCardInfo(

        @SerializedName(value = "type") val type: String?,
        @SerializedName(value = "package_id") val packageId: String?,
        @SerializedName(value = "display_text") val displayText: String?,
        @SerializedName(value = "icon_img_url") val imageUrl: String?,
        @SerializedName(value = "cta_url") val ctaUrl: String?

    ):Parcelable{
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Writes the five fields in declaration order. createFromParcel reads them back by
         * position, so reordering either side would swap values between fields.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.run{
                writeString(type)
                writeString(packageId)
                writeString(displayText)
                writeString(imageUrl)
                writeString(ctaUrl)
            }
        }


        class Creator : Parcelable.Creator<BenefitCardInfo> {
            override fun createFromParcel(parcel: Parcel): BenefitCardInfo {
                // Passes the strings to the constructor in the same order they were written.
                return BenefitCardInfo(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<BenefitCardInfo?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BenefitCardInfo> = Creator()
        }
    }

}
