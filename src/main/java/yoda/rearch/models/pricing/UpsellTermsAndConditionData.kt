/*
 * Holds terms-and-conditions text, a terms URL and a CTA label from JSON. It implements Parcelable
 * by hand so the upsell flow can pass it between Android components. The three strings go into the
 * parcel in constructor order, and CREATOR reads them back in that same order, so the two methods
 * must change together.
 */
package yoda.rearch.models.pricing

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class UpsellTermsAndConditionData(@SerializedName("terms_text") val termsText: String?,
                                       @SerializedName("terms_url") val termsUrl: String?,
                                       @SerializedName("url_cta") val urlCta: String?) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Nulls are written as is; Parcel.readString returns them as null on the reading side.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(termsText)
            writeString(termsUrl)
            writeString(urlCta)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<yoda.rearch.models.pricing.UpsellTermsAndConditionData> =
            object : Parcelable.Creator<yoda.rearch.models.pricing.UpsellTermsAndConditionData> {
                // Reading order must mirror writeToParcel: termsText, termsUrl, then urlCta.
                override fun createFromParcel(parcel: Parcel): yoda.rearch.models.pricing.UpsellTermsAndConditionData {
                    return UpsellTermsAndConditionData(parcel.readString(),
                        parcel.readString(), parcel.readString())
                }

                // Returns a null-filled array of the requested size.
                override fun newArray(size: Int): Array<yoda.rearch.models.pricing.UpsellTermsAndConditionData?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
