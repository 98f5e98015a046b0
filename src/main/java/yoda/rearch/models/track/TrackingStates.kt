package yoda.rearch.models.track

import com.google.gson.annotations.SerializedName

/**
 * The chat reply mapping per booking state: for a received message id, the ids of the messages
 * offered as replies.
 */
class TrackingStates {
    @SerializedName("onTheWay")
    var onTheWay: HashMap<String, ArrayList<String>>? = null

    @SerializedName("clientLocated")
    var clientLocated: HashMap<String, ArrayList<String>>? = null
}
