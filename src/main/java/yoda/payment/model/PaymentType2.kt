package yoda.payment.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A payment type of the payments response (type and type_detail), as PaymentResponse keeps it;
 * Serializable because the response parcels this list by Java serialization. Either field may be
 * null.
 */
data class PaymentType2(
    @SerializedName("type") val type: String?,
    @SerializedName("type_detail") val typeDetails: List<TypeDetails>?
) : Serializable
