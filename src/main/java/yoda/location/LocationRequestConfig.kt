/*
 * Holds location request thresholds read by Gson: a count defaulting to 3 and a time of 10*60*1000
 * = 600000 ms.
 */
package yoda.location

import com.google.gson.annotations.SerializedName

data class LocationRequestConfig(
        @SerializedName("request_count_threshold") val requestCount:Int = 3,
        @SerializedName("request_time_threshold") val timeThreshold:Long = 10*60*1000  //in milli second
)
