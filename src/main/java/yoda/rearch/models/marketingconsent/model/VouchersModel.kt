/*
 * Gson-mapped voucher payload: a header, a button label read from "button_text", and the vouchers
 * list.
 */
package yoda.rearch.models.marketingconsent.model

import com.google.gson.annotations.SerializedName
import com.lorvinor.customer.model.Voucher

data class VouchersModel(
    @SerializedName("header")
    var header: String,
    @SerializedName("button_text")
    var btnText: String,
    @SerializedName("voucher_info")
    var vouchers: List<Voucher>
)
