/*
 * Identifies who sent a chat message as a type and value pair from JSON. It is written into a
 * Parcel both on its own and nested inside ChatMetaData.
 */
package yoda.rearch.models.track

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ChatSender(@SerializedName("entity_type") val entityType: String? = null,
                      @SerializedName("entity_value") val entityValue: String? = null) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes only two strings with no marker. ChatMetaData relies on this exact layout when it
     * reads a sender in the middle of its own fields.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(entityType)
        dest.writeString(entityValue)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChatSender> = object : Parcelable.Creator<ChatSender> {
            override fun createFromParcel(source: Parcel): ChatSender {
                return ChatSender(source.readString(),
                        source.readString())
            }

            override fun newArray(size: Int): Array<ChatSender?> {
                return arrayOfNulls(size)
            }
        }
    }

}
