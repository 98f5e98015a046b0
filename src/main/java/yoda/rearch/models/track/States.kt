/*
 * Gson fills two nullable maps, each from string keys to string lists, using JSON keys "onTheWay"
 * and "clientLocated".
 */
package yoda.rearch.models.track

import com.google.gson.annotations.SerializedName

data class States(

        @SerializedName("onTheWay")
        val onTheWay: HashMap<String,ArrayList<String>>?,
        @SerializedName("clientLocated")
        val clientLocated: HashMap<String,ArrayList<String>>?
)
