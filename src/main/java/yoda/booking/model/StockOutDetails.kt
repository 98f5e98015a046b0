/*
 * Holds the stock-out retry screen data that Gson maps from JSON keys, and carries it between
 * Android components as a Parcelable. writeToParcel and the nested Creator work as a pair: the
 * reader must consume values in exactly the order and shape the writer produced, including the int
 * presence markers placed before the nullable button list and PipDetails. equals and hashCode
 * compare all seven constructor fields, private ones included, so two instances parsed from the
 * same JSON compare equal.
 */
package yoda.booking.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.lorvinor.customer.model.RetryButton

class StockOutDetails(
    @SerializedName("retry_button_text") private val retryButtonText: String?,
    @SerializedName("retry_button_type") private val retryButtonType: Int,
    @SerializedName("retry_closure_text") val retryClosureText: String?,
    @SerializedName("retry_closure_sub_text") val retryClosureSubText: String?,
    @SerializedName("retry_buttons") val retryButtons: ArrayList<RetryButton>?,
    @SerializedName("image_url") private val imageUrl: String?,
    @SerializedName("pip_details") val pipDetails: PipDetails?
) : Parcelable {
    /**
     * Returns no special-content flags, so the parcel is treated as holding plain values only.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StockOutDetails) return false

        // Compares every field, so distinct objects holding the same values are equal; the button
        // lists are compared element by element.
        if (retryButtonText != other.retryButtonText) return false
        if (retryButtonType != other.retryButtonType) return false
        if (retryClosureText != other.retryClosureText) return false
        if (retryClosureSubText != other.retryClosureSubText) return false
        if (retryButtons != other.retryButtons) return false
        if (imageUrl != other.imageUrl) return false
        if (pipDetails != other.pipDetails) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds each field in with a multiplier of 31, using 0 for a null field; e.g. with every
        // nullable field null and retryButtonType 2, the result is 2 * 31^5 = 57258302.
        var result = retryButtonText?.hashCode() ?: 0
        result = 31 * result + retryButtonType.hashCode()
        result = 31 * result + (retryClosureText?.hashCode() ?: 0)
        result = 31 * result + (retryClosureSubText?.hashCode() ?: 0)
        result = 31 * result + (retryButtons?.hashCode() ?: 0)
        result = 31 * result + (imageUrl?.hashCode() ?: 0)
        result = 31 * result + (pipDetails?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "StockOutDetails(retryButtonText=$retryButtonText, retryButtonType=$retryButtonType, retryClosureText=$retryClosureText, retryClosureSubText=$retryClosureSubText, mRetryButtonsList=$retryButtons, imageUrl=$imageUrl, pipDetails=$pipDetails)"
    }


    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(retryButtonText)
        out.writeInt(retryButtonType)
        out.writeString(retryClosureText)
        out.writeString(retryClosureSubText)
        // Writes 0 for a null list, otherwise 1, then the size, then each button, so an empty list
        // is written as 1 followed by 0 and reads back as an empty list rather than null.
        if (null == retryButtons) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(retryButtons.size)
            for (button in retryButtons) {
                button.writeToParcel(out, flags)
            }
        }
        out.writeString(imageUrl)

        // Uses the same 0/1 marker scheme; PipDetails writes its own fields only after a marker of
        // 1.
        if (null == pipDetails) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            pipDetails.writeToParcel(out, flags)
        }
    }

    class Creator : Parcelable.Creator<StockOutDetails> {
        override fun createFromParcel(parcel: Parcel): StockOutDetails {
            val retryButtonText: String? = parcel.readString()
            // Every read from here on must mirror the order in writeToParcel, because a parcel
            // carries no field names.
            val retryButtonType: Int = parcel.readInt();
            val retryClosureText: String? = parcel.readString()
            val retryClosureSubText: String? = parcel.readString()
            val retryButtons: ArrayList<RetryButton>?
            if (0 == parcel.readInt()) {
                retryButtons = null
            } else {
                // n is tested and then decremented, so a size of 3 reads exactly three buttons;
                // each read must consume exactly what RetryButton wrote, or every later field is
                // read from the wrong position.
                var n: Int = parcel.readInt()
                retryButtons = ArrayList<RetryButton>(n)
                while (n-- > 0) {
                    retryButtons.add(kotlinx.parcelize.parcelableCreator<RetryButton>().createFromParcel(parcel))
                }
            }
            val imageUrl: String? = parcel.readString()
            // A nonzero marker means PipDetails data follows; 0 means nothing was written for it.
            val pipDetails: PipDetails? = if (0 != parcel.readInt()) {
                PipDetails.CREATOR.createFromParcel(parcel)
            } else {
                null
            }
            return StockOutDetails(retryButtonText, retryButtonType, retryClosureText, retryClosureSubText, retryButtons, imageUrl, pipDetails)
        }

        override fun newArray(size: Int): Array<StockOutDetails?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StockOutDetails> = Creator()
    }
}
