/*
 * Carries a hero block's title, image URL, description and link text, filled by Gson from
 * snake_case JSON keys, and passes it between Android components as a Parcelable whose writes and
 * reads share one field order.
 */
package yoda.rearch.models.pricing

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class HeroSectionData(
    @SerializedName("title") val title: String?,
    @SerializedName("image_url") val imageUrl: String?,
    @SerializedName("description") val description: String?,
    @SerializedName("link_text") val linkText: String?,
) : Parcelable {

  /**
   * Parcel data is positional, so this order must match the reads in createFromParcel; null
   * strings come back as null.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(title)
    parcel.writeString(imageUrl)
    parcel.writeString(description)
    parcel.writeString(linkText)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object {
    @JvmField val CREATOR = object : Parcelable.Creator<HeroSectionData> {
      override fun createFromParcel(parcel: Parcel) = HeroSectionData(
          parcel.readString(),
          parcel.readString(),
          parcel.readString(),
          parcel.readString())

      override fun newArray(size: Int): Array<HeroSectionData?> = arrayOfNulls(size)
    }
  }
}
