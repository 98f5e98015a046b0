/*
 * Holds four optional in-trip identifiers and flattens them into a Parcel as four strings, with
 * equality and hashing over all four. It writes no header of its own. PaymentSdkDetail writes a
 * presence flag and then calls writeToParcel and createFromParcel directly, so the reads must
 * consume exactly the four strings written, in the same order.
 */
package com.lorvinor.customer.payments.ui.cards

import android.os.Parcel
import android.os.Parcelable

class PaymentSdkIntripDetail(
    val bookingId: String?,
    val categoryId: String?,
    val authToken: String?,
    val userId: String?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(bookingId)
        parcel.writeString(categoryId)
        parcel.writeString(authToken)
        parcel.writeString(userId)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PaymentSdkIntripDetail) return false

        if (bookingId != other.bookingId) return false
        if (categoryId != other.categoryId) return false
        if (authToken != other.authToken) return false
        if (userId != other.userId) return false

        return true
    }

    override fun hashCode(): Int {
        // A null field contributes 0, so an instance whose fields are all null hashes to 0.
        var result = bookingId?.hashCode() ?: 0
        result = 31 * result + (categoryId?.hashCode() ?: 0)
        result = 31 * result + (authToken?.hashCode() ?: 0)
        result = 31 * result + (userId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PaymentSdkIntripDetail(bookingId=$bookingId, categoryId=$categoryId, authToken=$authToken, userId=$userId)"
    }

    companion object CREATOR : Parcelable.Creator<PaymentSdkIntripDetail> {
        /**
         * readString returns null where null was written, so each nullable field round-trips
         * unchanged.
         */
        override fun createFromParcel(parcel: Parcel): PaymentSdkIntripDetail {
            return PaymentSdkIntripDetail(
                bookingId = parcel.readString(),
                categoryId = parcel.readString(),
                authToken = parcel.readString(),
                userId = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<PaymentSdkIntripDetail?> {
            return arrayOfNulls(size)
        }
    }
}
