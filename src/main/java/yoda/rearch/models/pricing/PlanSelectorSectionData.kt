/*
 * Carries a plan selector's title, description, struck-through and current fare strings and
 * savings text, filled by Gson from snake_case keys and passed between Android components as a
 * Parcelable. Fares stay strings, so whatever text the JSON holds is kept unchanged.
 */
package yoda.rearch.models.pricing

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PlanSelectorSectionData(
    @SerializedName("title") val title: String?,
    @SerializedName("description") val description: String?,
    @SerializedName("strike_fare_amount") val strikeFareAmount: String?,
    @SerializedName("current_fare_amount") val currentFareAmount: String?,
    @SerializedName("savings_txt") val savingsTxt: String?,
) : Parcelable {

  /**
   * Five strings are written in constructor order, and createFromParcel reads them back by
   * position, so adding or reordering a field means editing both.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(title)
    parcel.writeString(description)
    parcel.writeString(strikeFareAmount)
    parcel.writeString(currentFareAmount)
    parcel.writeString(savingsTxt)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object {
    @JvmField val CREATOR = object : Parcelable.Creator<PlanSelectorSectionData> {
      override fun createFromParcel(parcel: Parcel) = PlanSelectorSectionData(
          parcel.readString(),
          parcel.readString(),
          parcel.readString(),
          parcel.readString(),
          parcel.readString())

      override fun newArray(size: Int): Array<PlanSelectorSectionData?> = arrayOfNulls(size)
    }
  }
}
