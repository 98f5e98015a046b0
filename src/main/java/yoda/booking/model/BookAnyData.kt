package yoda.booking.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The retry screen's offer to book any of several categories at once: their ids, a title, the
 * line naming them and a secondary line (a coupon, for instance).
 */
class BookAnyData(
    @JvmField @SerializedName("category_list") var mCategoryList: ArrayList<String>?,
    @JvmField @SerializedName("title") var title: String?,
    @JvmField @SerializedName("category_text") var mCategoryText: String?,
    @JvmField @SerializedName("secondary_text") var mSecondaryText: String?
) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeStringList(mCategoryList)
        out.writeString(title)
        out.writeString(mCategoryText)
        out.writeString(mSecondaryText)
    }

    override fun describeContents() = 0

    class Creator : Parcelable.Creator<BookAnyData> {
        override fun createFromParcel(parcel: Parcel) = BookAnyData(
            parcel.createStringArrayList(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
        )

        override fun newArray(size: Int): Array<BookAnyData?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BookAnyData> = Creator()
    }
}
