/*
 * Carries a chat channel id, a connection retry count and optional metadata. They are parcelled as
 * a string, an int, and then a presence flag followed by the metadata's own parcelled fields.
 */
package yoda.rearch.models.track

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ChatInfo (

    @SerializedName(value = "channel_id") val chatChannelId: String? = null,
    @SerializedName(value = "connection_retry_count") var chatConnectionRetryCount: Int,
    @SerializedName(value = "metadata") var metadata: ChatMetaData? = null

) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.run {
            writeString(chatChannelId)
            writeInt(chatConnectionRetryCount)
            // The 0/1 flag tells createFromParcel whether to hand the rest of the parcel to
            // ChatMetaData.CREATOR or to leave metadata null.
            if (metadata == null) {
            writeInt(0)
        } else {
            writeInt(1)
            metadata!!.writeToParcel(this, flags)
        }
        }
    }

    class Creator : Parcelable.Creator<ChatInfo> {
        override fun createFromParcel(parcel: Parcel): ChatInfo {
            // Reads the fields back in write order. The retry count is a non-null Int, so readInt
            // always fills it.
            return ChatInfo(
                parcel.readString(),
                parcel.readInt(),
                if (parcel.readInt() == 0) null else ChatMetaData.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<ChatInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChatInfo> = Creator()
    }
}
