/*
 * Gson-mapped ride merchandising: category merchandising data plus an image base URL.
 */
package com.lorvinor.customer.model.billing

import com.google.gson.annotations.SerializedName
import yoda.rearch.models.MerchandisingData

data class RidesMerchandisingData (@SerializedName("category_merchandising")
                                   var categoryMerchandisingData : MerchandisingData?,
                                   @SerializedName("image_base_url")
                                   var imageBaseUrl : String?

) {

    /**
     * Only the category data decides validity, so a null image base URL still passes.
     */
    fun isValid() = (categoryMerchandisingData != null)
}
