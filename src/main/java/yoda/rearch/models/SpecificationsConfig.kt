/*
 * Gson-mapped list of bullet-point strings, which may be null.
 */
package yoda.rearch.models

import com.google.gson.annotations.SerializedName

data class SpecificationsConfig(@SerializedName("bullet_points") val benefitPoints: List<String>?)
