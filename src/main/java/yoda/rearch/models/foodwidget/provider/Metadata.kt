/*
 * Gson model pairing a config key with a string-to-string map of static parameters, both nullable.
 */
package yoda.rearch.models.foodwidget.provider

import com.google.gson.annotations.SerializedName

import java.util.HashMap

data class Metadata(
    @SerializedName("config_key")
    val configKey: String?,
    @SerializedName("static_params")
    val staticParams: HashMap<String, String>?
)
