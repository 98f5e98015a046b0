/*
 * Gson fills color and model by their property names and licenseNumber from license_number.
 */
package yoda.rearch.models.myrides

import com.google.gson.annotations.SerializedName

data class Vehicle(val color: String?, val model: String?, @SerializedName("license_number") val licenseNumber: String?)
