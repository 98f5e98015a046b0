/*
 * Carries an invite summary parsed by Gson: completed and pending counts, a list of referee
 * details, a header and a sub header. All fields are nullable with null defaults, so an absent key
 * leaves its field null. None of the fields has @Expose, so a Gson instance that requires @Expose
 * would leave every one of them null.
 */
package yoda.ui.referral.model

import com.google.gson.annotations.SerializedName

class MyInvites {

    @SerializedName("completed_invites")
    private var completedInvites: Int? = null
    @SerializedName("pending_invites")
    private var pendingInvites: Int? = null
    /**
     * The JSON key is "referees_details"; both the list and its entries may be null.
     */
    @SerializedName("referees_details")
    private var refereeDetails: ArrayList<RefereeDetails?>? = null
    @SerializedName("header")
    private var header: String? = null
    @SerializedName("sub_header")
    private var subHeader: String? = null


    fun getCompletedInvites(): Int? {
        return completedInvites
    }

    fun getHeader(): String? {
        return header
    }

    fun getPendingInvites(): Int? {
        return pendingInvites
    }

    /**
     * Returns the stored list itself, so changes the caller makes show up in this object.
     */
    fun getRefereeDetails(): java.util.ArrayList<RefereeDetails?>? {
        return refereeDetails
    }

    fun getSubHeader(): String? {
        return subHeader
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MyInvites) return false
        if (completedInvites != other.completedInvites) return false
        if (pendingInvites != other.pendingInvites) return false
        if (refereeDetails != other.refereeDetails) return false
        if (header != other.header) return false
        if (subHeader != other.subHeader) return false
        return true
    }

    /**
     * Kotlin's null-safe hashCode gives 0 for a null field; the list's hash folds in each
     * RefereeDetails hash.
     */
    override fun hashCode(): Int {
        var result = completedInvites.hashCode()
        result = 31 * result + pendingInvites.hashCode()
        result = 31 * result + refereeDetails.hashCode()
        result = 31 * result + header.hashCode()
        result = 31 * result + subHeader.hashCode()
        return result
    }

    override fun toString(): String {
        return "MyInvites(completedInvites=$completedInvites, pendingInvites=$pendingInvites, refereeDetails=$refereeDetails, header=$header, subHeader=$subHeader)"
    }


}
