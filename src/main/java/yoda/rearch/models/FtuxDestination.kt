package yoda.rearch.models

import com.google.gson.annotations.SerializedName

/** One FTUX line of the configuration: its text and an optional image. */
data class FtuxDestination(
    @SerializedName("text") val text: String? = null,
    @SerializedName("img_url") val imgUrl: String? = null
)

/** FTUX texts of the configuration, by screen key ("destination", "your_route", "daily"...). */
data class FtuxMetadata(
    @SerializedName("search_ftux_data") val searchFtuxData: Map<String, ArrayList<FtuxDestination>>? = null,
    @SerializedName("destination_ftux_data") val destinationFtuxData: Map<String, ArrayList<FtuxDestination>>? = null
)
