/*
 * Carries three category feature flags and an optional list of strings, read from JSON by Gson and
 * passed between Android components through a hand-written Parcelable. writeToParcel and
 * Creator.createFromParcel must keep the same field order: three ints, then the string list.
 */
package yoda.rearch.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CategoryMetadata(
    @SerializedName("eta_enabled")
    val etaEnabled: Boolean = false,
    @SerializedName("price_enabled")
    val pricingEnabled: Boolean = false,
    @SerializedName("eta_challenge")
    val etaChallengeEnabled: Boolean = false,
    @SerializedName("book_any_categories")
    val bookAnyCategories: MutableList<String>?
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CategoryMetadata> = Creator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (etaEnabled) 1 else 0)
        parcel.writeInt(if (pricingEnabled) 1 else 0)
        parcel.writeInt(if (etaChallengeEnabled) 1 else 0)
        // A null list is written as a null marker, so createStringArrayList gives null back.
        parcel.writeStringList(bookAnyCategories)
    }

    class Creator : Parcelable.Creator<CategoryMetadata> {
        override fun createFromParcel(parcel: Parcel): CategoryMetadata {
            return CategoryMetadata(parcel.readInt() != 0, parcel.readInt() != 0, parcel.readInt() != 0, parcel.createStringArrayList())
        }

        override fun newArray(size: Int): Array<CategoryMetadata?> {
            return arrayOfNulls(size)
        }
    }
}
