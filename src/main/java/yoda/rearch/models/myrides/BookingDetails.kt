/*
 * Gson-mapped booking record with every field nullable. Id and type have no @SerializedName, so
 * Gson reads them under the keys "id" and "type". Equality, hashing and text form are written out
 * by hand but cover all six fields, so behaviour matches a generated data class.
 */
package yoda.rearch.models.myrides

import com.google.gson.annotations.SerializedName

data class BookingDetails(
        @SerializedName("cancellation_fee_text")
        val cancellationFeeText: String?,
        @SerializedName("created_at")
        val createdAt: Long?,
        val id: String?,
        val type: String?,
        @SerializedName("reference_number")
        val referenceNumber: String?,
        @SerializedName("max_cancellation_time")
        val maxCancellationTime: Long?) {

    /**
     * Compares all six fields in declaration order; nulls equal only nulls.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BookingDetails) return false
        if (cancellationFeeText != other.cancellationFeeText) return false
        if (createdAt != other.createdAt) return false
        if (id != other.id) return false
        if (type != other.type) return false
        if (referenceNumber != other.referenceNumber) return false
        if (maxCancellationTime != other.maxCancellationTime) return false
        return true
    }

    override fun hashCode(): Int {
        // Each null field contributes 0 before the running total is multiplied by 31. With all
        // fields null the result is 0. With only id set to hash h, the steps give h, then 31h,
        // 961h and 29791h.
        var result = cancellationFeeText?.hashCode() ?: 0
        result = 31 * result + (createdAt?.hashCode() ?: 0)
        result = 31 * result + (id?.hashCode() ?: 0)
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (referenceNumber?.hashCode() ?: 0)
        result = 31 * result + (maxCancellationTime?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "BookingDetails(cancellationFeeText=$cancellationFeeText, createdAt=$createdAt, id=$id, type=$type, referenceNumber=$referenceNumber, maxCancellationTime=$maxCancellationTime)"
    }
}
