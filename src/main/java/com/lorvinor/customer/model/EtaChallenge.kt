/*
 * Models an ETA challenge read from JSON through Gson's SerializedName keys, with an optional
 * nested EtaCard. Both classes implement Parcelable by hand. Each writeToParcel writes the fields
 * in a fixed order, and the matching CREATOR must read them back in exactly that order. The card
 * is written inline into the same parcel, after an int flag that records whether it is present.
 */
package com.lorvinor.customer.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class EtaChallenge(
        @SerializedName("end_time")
        val endTime: Long,
        val status: String,
        @SerializedName("default_text")
        val defaultText: String,
        @SerializedName("timer_text")
        val timerText: String,
        @SerializedName("timer_img")
        val iconUrl: String?,
        @SerializedName("eta_card")
        val etaCard: EtaCard?) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * Write order: endTime, status, defaultText, timerText, iconUrl, the card flag, then the
     * card's fields. Any new field must be added at the same position here and in
     * createFromParcel.
     */
    override fun writeToParcel(out: Parcel, i: Int) {
        with(out) {
            with(this@EtaChallenge) {
                writeLong(endTime)
                writeString(status)
                writeString(defaultText)
                writeString(timerText)
                writeString(iconUrl)
                // With a null card, the parcel holds a long, four strings and the int 0, and
                // nothing more.
                if (etaCard == null) {
                    out.writeInt(0)
                } else {
                    out.writeInt(1)
                    // The card is written directly, with no class name, so the reader calls
                    // EtaCard.CREATOR itself instead of using readParcelable.
                    etaCard.writeToParcel(out, i)
                }
            }
        }
    }

    data class EtaCard(val text: String,
                       @SerializedName("sub_text")
                       val subText: String,
                       @SerializedName("cta_text")
                       val ctaText: String,
                       @SerializedName("icon_url")
                       val iconUrl: String,
                       @SerializedName("link_text")
                       val moreInfoText: String,
                       @SerializedName("link_url")
                       val moreInfoLink: String): Parcelable {

        override fun describeContents(): Int = 0

        /**
         * The six strings are written in constructor order, which is the same order
         * createFromParcel passes them back.
         */
        override fun writeToParcel(out: Parcel, i: Int) {
            with(out) {
                with(this@EtaCard) {
                    writeString(text)
                    writeString(subText)
                    writeString(ctaText)
                    writeString(iconUrl)
                    writeString(moreInfoText)
                    writeString(moreInfoLink)
                }
            }
        }

        companion object {
            /**
             * JvmField exposes CREATOR as a static field, which is where Android's Parcelable
             * mechanism looks for it.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<EtaCard> = object : Parcelable.Creator<EtaCard> {
                override fun createFromParcel(parcel: Parcel): EtaCard {
                    with(parcel) {
                        // Each read is asserted non-null to match the non-null properties. A null
                        // string in any of these slots throws NullPointerException.
                        return EtaCard(
                                readString()!!,
                                readString()!!,
                                readString()!!,
                                readString()!!,
                                readString()!!,
                                readString()!!
                        )
                    }
                }

                override fun newArray(i: Int): Array<EtaCard?> {
                    return arrayOfNulls(i)
                }
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EtaChallenge> = object : Parcelable.Creator<EtaChallenge> {
            override fun createFromParcel(parcel: Parcel): EtaChallenge {
                with(parcel) {
                    return EtaChallenge(
                            readLong(),
                            readString()!!,
                            readString()!!,
                            readString()!!,
                            readString(),
                            if(readInt() == 0) null else EtaCard.CREATOR.createFromParcel(parcel))
                }
            }

            override fun newArray(i: Int): Array<EtaChallenge?> = arrayOfNulls(i)

        }
    }
}
