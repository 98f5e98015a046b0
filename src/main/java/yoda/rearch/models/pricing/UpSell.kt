/*
 * Gson model that names an upsell by its type, id and add-on type, each read from an
 * "upsell_"-prefixed key.
 */
package yoda.rearch.models.pricing

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * All three fields are nullable, so callers must handle any of them being absent.
 */
@Keep
data class UpSell(
        @SerializedName("upsell_type")
        val upSellType: String?,
        @SerializedName("upsell_id")
        val upSellId: String?,
        @SerializedName("upsell_addon_type")
        val upSellAddonType: String?
)
