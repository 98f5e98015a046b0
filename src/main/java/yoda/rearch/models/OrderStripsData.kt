/*
 * Models a JSON list of order strips that Gson maps into nested data classes. Each strip carries
 * display data (title, description with placeholder, images) and a call-to-action whose metadata
 * holds a config key and static string parameters. All fields are nullable.
 */
package yoda.rearch.models

import com.google.gson.annotations.SerializedName
import java.util.HashMap

data class OrderStripsData(@SerializedName("strip_list") val strips: List<OrderStrips>?) {

    /**
     * One strip entry, with booking id, tenant and state kept beside its display data and CTA.
     */
    data class OrderStrips(@SerializedName("strip_data")val stripData: StripData?,
                         @SerializedName("order_strip_cta") val cta : Cta?,
                         @SerializedName("booking_id") val bookingId : String?,
                           @SerializedName("tenant") val tenant : String?,
                           @SerializedName("state") val state : String?
                        )

    data class StripData(@SerializedName("title") val title : String?,
                       @SerializedName("desc") val desc : Description?,
                       @SerializedName("img_url") val imgUrl: String?,
                       @SerializedName("overlapping_img_url") val overlappingImgUrl: String?)

    /**
     * Description text paired with one placeholder whose name, value and style stay raw strings.
     */
    data class Description(@SerializedName("text") val text : String?,
                         @SerializedName("place_holder") val placeholder : Placeholder?)

    data class Placeholder(@SerializedName("name") val name : String?,
                         @SerializedName("value") val value: String?,
                         @SerializedName("style") val style : String?)

    /**
     * Call-to-action with target url, a type string and optional metadata.
     */
    data class Cta(@SerializedName("url") val url :String?,
                 @SerializedName("type") val type: String?,
                 @SerializedName("metadata") val metaData : MetaData?)

    /**
     * staticParams maps string keys to string values.
     */
    data class MetaData(@SerializedName("order_strip_config_key") val orderStripConfigKey : String?,
                      @SerializedName("static_params") val staticParams  : HashMap<String,String>?)
}
