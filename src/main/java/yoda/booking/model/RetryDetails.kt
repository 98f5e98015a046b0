/*
 * Models the retry data of a booking wait. The constructor takes durations, picture-in-picture
 * details, wait messages, timers, a tipping flag and an override message, while the button list,
 * book-any offer, titles and id are mutable fields that Gson fills directly. writeToParcel writes
 * the constructor values first, putting a 0 or 1 presence flag before each nullable object or
 * list, then calls writeRetryScreenFields for the rest. Creator.createFromParcel reads the same
 * sequence, builds the object, then calls readRetryScreenFields on it so the mutable fields are
 * read last, where they were written.
 */
package yoda.booking.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.lorvinor.customer.model.RetryButton

data class RetryDetails(
    @field:SerializedName("demand_duration")
    val demandDuration: Int,
    @field:SerializedName("pip_details")
    private val pipDetails: PipDetails?,
    @field:SerializedName("time_left")
    val timeLeft: Int,
    @field:SerializedName("dq_messages")
    val dqMessages: List<WaitScreenMessages>?,
    @field:SerializedName("dq_timer")
    val dqTimer: List<DemandTimer>?,
    @field:SerializedName("show_tipping_data")
    private val showTippingData: Boolean,
    @field:SerializedName("override_dq_message")
    val overrideDQMessage: OverrideDQMessage?
) : Parcelable {

    /** Seconds the retry screen keeps its cancel button disabled. */
    @JvmField
    @SerializedName("retry_cancel_disable")
    var retryCancelDisable: Int = 0

    /** The retry screen's action buttons; the first is the main one. */
    @JvmField
    @SerializedName("retry_buttons")
    var mRetryButtonsList: ArrayList<RetryButton>? = null

    /** The offer to book any of several categories instead, with its texts. */
    @JvmField
    @SerializedName("book_any_data")
    var mBookAnyData: BookAnyData? = null

    /**
     * The retry title and subtitle stay null unless Gson finds their keys, and they travel through
     * the Parcel as nullable strings.
     */
    @JvmField
    @SerializedName("dq_retry_title")
    var dqRetryTitle: String? = null

    @JvmField
    @SerializedName("dq_retry_subtitle")
    var dqRetrySubtitle: String? = null

    /** The id of this wait (demand queue) for analytics. */
    @JvmField
    @SerializedName("dq_id")
    var dqId: String? = null

    /** The retry screen's members, after the constructor ones, in this order. */
    private fun writeRetryScreenFields(out: Parcel, flags: Int) {
        // These six values must stay in step with readRetryScreenFields, which reads the same
        // values in this order.
        out.writeInt(retryCancelDisable)
        // writeList records each element's type along with the list, so readArrayList needs a
        // class loader that can find RetryButton; a null list reads back as null.
        out.writeList(mRetryButtonsList)
        // A 0 or 1 flag marks whether book-any data follows. A null mBookAnyData writes just 0,
        // and the reader then takes null without consuming anything more.
        if (mBookAnyData == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            mBookAnyData?.writeToParcel(out, flags)
        }
        out.writeString(dqRetryTitle)
        out.writeString(dqRetrySubtitle)
        out.writeString(dqId)
    }

    /**
     * It is internal so that Creator can call it after building the object. It overwrites the six
     * mutable fields from the Parcel's current position and returns this, so the call can end an
     * expression.
     */
    internal fun readRetryScreenFields(parcel: Parcel): RetryDetails {
        retryCancelDisable = parcel.readInt()
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        mRetryButtonsList = parcel.readArrayList(RetryButton::class.java.classLoader) as ArrayList<RetryButton>?
        mBookAnyData = if (parcel.readInt() == 0) null else BookAnyData.CREATOR.createFromParcel(parcel)
        dqRetryTitle = parcel.readString()
        dqRetrySubtitle = parcel.readString()
        dqId = parcel.readString()
        return this
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeInt(demandDuration)
            // Flag 0 means null; flag 1 is followed by PipDetails' own four values.
            if (pipDetails == null) {
                writeInt(0)
            } else {
                writeInt(1)
                pipDetails?.writeToParcel(out, flags)
            }

            writeInt(timeLeft)

            // A list is written as a flag, a count, then each element in index order. For example,
            // two messages give 1, 2, then the first and the second message's data; an empty list
            // gives 1, 0; null gives only 0.
            if (dqMessages == null) {
                writeInt(0)
            } else {
                writeInt(1)
                val size = dqMessages.size
                writeInt(size)
                for (i in 0 until size) {
                    dqMessages[i].writeToParcel(out, flags)
                }
            }

            if (dqTimer == null) {
                writeInt(0)
            } else {
                writeInt(1)
                val size = dqTimer.size
                writeInt(size)
                for (i in 0 until size) {
                    dqTimer[i].writeToParcel(out, flags)
                }
            }

            // The Boolean goes out as the Int 1 or 0, and the reader treats any nonzero value as
            // true.
            writeInt(if (showTippingData) 1 else 0)

            if (overrideDQMessage == null) {
                writeInt(0)
            } else {
                writeInt(1)
                overrideDQMessage.writeToParcel(out, flags)
            }
            // This must come last, because createFromParcel reads these fields only after building
            // the object from the values above.
            writeRetryScreenFields(out, flags)
        }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        @Suppress("unused")
        val CREATOR: Parcelable.Creator<RetryDetails> = Creator()
    }

    class Creator : Parcelable.Creator<RetryDetails> {
        /**
         * Each nested let reads one presence flag as isPresent, so values come off the Parcel
         * strictly in the order writeToParcel put them.
         */
        override fun createFromParcel(parcel: Parcel): RetryDetails {
            val demandDuration = parcel.readInt()
            parcel.readInt().let { isPresent ->
                val pipDetails = if (isPresent == 0) {
                    null
                } else {
                    PipDetails.CREATOR.createFromParcel(parcel)
                }
                val timeLeft = parcel.readInt()
                parcel.readInt().let { isPresent ->
                    val dqMessages = if (isPresent == 0) {
                        null
                    } else {
                        // size comes straight from the Parcel and sets the initial capacity; add
                        // at index i appends, since i always equals the list's current size.
                        val size = parcel.readInt()
                        var i = 0
                        val arrayList = ArrayList<WaitScreenMessages>(size)
                        while (i < size) {
                            arrayList.add(i, WaitScreenMessages.CREATOR.createFromParcel(parcel))
                            i++
                        }
                        arrayList
                    }
                    parcel.readInt().let { isPresent ->
                        val dqTimer = if (isPresent == 0) {
                            null
                        } else {
                            val size = parcel.readInt()
                            var i = 0
                            val arrayList = ArrayList<DemandTimer>(size)
                            while (i < size) {
                                arrayList.add(i, DemandTimer.CREATOR.createFromParcel(parcel))
                                i++
                            }
                            arrayList
                        }
                        val showTippingData = parcel.readInt() != 0
                        parcel.readInt().let { isPresent ->
                            val dqOverride = if (isPresent == 0) {
                                null
                            } else {
                                OverrideDQMessage.CREATOR.createFromParcel(parcel)
                            }
                            // The constructor values are complete before readRetryScreenFields
                            // runs, and that call fills the mutable fields and returns this same
                            // object.
                            return RetryDetails(
                                demandDuration = demandDuration,
                                pipDetails = pipDetails,
                                timeLeft = timeLeft,
                                dqMessages = dqMessages,
                                dqTimer = dqTimer,
                                showTippingData = showTippingData,
                                overrideDQMessage = dqOverride
                            ).readRetryScreenFields(parcel)
                        }
                    }
                }
            }
        }

        override fun newArray(size: Int): Array<RetryDetails?> = arrayOfNulls(size)
    }
}
