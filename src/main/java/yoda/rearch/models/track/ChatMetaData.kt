/*
 * Carries chat connection details that Gson fills from JSON keys and that can be passed in a
 * Parcel. writeToParcel and CREATOR must handle the seven fields in the same order, because a
 * Parcel stores values by position, not by name.
 */
package yoda.rearch.models.track

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ChatMetaData(@SerializedName("uid") val chatUid: String? = null,
                        @SerializedName("pub_topic") val chatPubTopic: String? = null,
                        @SerializedName("code") val chatCode: String? = null,
                        @SerializedName("sender") val chatSender: ChatSender? = null,
                        @SerializedName("host") val chatHost: String,
                        @SerializedName("sub_topic") val chatSubTopic: String? = null,
                        @SerializedName("client_id") val chatClientId: String? = null) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(chatUid)
        dest.writeString(chatPubTopic)
        dest.writeString(chatCode)
        // A 0 or 1 marker is written before the optional sender so the reader knows whether sender
        // fields follow. Writing nothing for null would shift every later field.
        if (chatSender == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            chatSender.writeToParcel(dest, flags)
        }
        dest.writeString(chatHost)
        dest.writeString(chatSubTopic)
        dest.writeString(chatClientId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChatMetaData> = object : Parcelable.Creator<ChatMetaData> {
            override fun createFromParcel(source: Parcel): ChatMetaData {
                // Reads values back in the exact order writeToParcel used. The int read between
                // code and host gives a null sender for 0, or a nested ChatSender for any other
                // value.
                return ChatMetaData(source.readString(),
                        source.readString(),
                        source.readString(),
                        if (source.readInt() == 0) null else ChatSender.CREATOR.createFromParcel(source),
                        source.readString()!!,
                        source.readString(),
                        source.readString())
            }

            override fun newArray(size: Int): Array<ChatMetaData?> {
                return arrayOfNulls(size)
            }
        }
    }

}
