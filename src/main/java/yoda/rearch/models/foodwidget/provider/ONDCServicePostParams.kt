/*
 * Gson model filled from the JSON keys dynamicParams and staticParams, which mapToPostParams later
 * turns into PostCallParams.
 */
package yoda.rearch.models.foodwidget.provider

import com.google.gson.annotations.SerializedName

import java.util.HashMap

data class ONDCServicePostParams(@SerializedName("dynamicParams") val ondcDynamicParams : List<String>?,
                                 @SerializedName("staticParams") val ondcStaticParams : HashMap<String,String>?)
