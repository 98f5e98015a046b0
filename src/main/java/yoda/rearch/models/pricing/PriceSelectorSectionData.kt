/*
 * Holds a price selector's title and the "price_list" strings, stored in amount, and passes them
 * between Android components as a Parcelable.
 */
package yoda.rearch.models.pricing

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PriceSelectorSectionData(
    @SerializedName("title") val title: String?,
    @SerializedName("price_list") val amount: List<String>?,
) : Parcelable {

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(title)
    // A null list is written as a -1 length, which createStringArrayList reads back as null;
    // otherwise it returns an ArrayList.
    parcel.writeStringList(amount)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object {
    @JvmField val CREATOR = object : Parcelable.Creator<PriceSelectorSectionData> {
      override fun createFromParcel(parcel: Parcel) = PriceSelectorSectionData(
          parcel.readString(),
          parcel.createStringArrayList())

      override fun newArray(size: Int): Array<PriceSelectorSectionData?> = arrayOfNulls(size)
    }
  }
}
