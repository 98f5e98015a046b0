/*
 * Receives a contact-sync card definition from JSON through Gson: header, description, link text
 * and url, icon, call-to-action text and a nested SyncCard. Every field is lateinit and has no
 * setter, so values come only from Gson's reflective writes. A key missing from the JSON leaves
 * its field null, and the first getter, equals, hashCode or toString that reads it throws
 * UninitializedPropertyAccessException.
 */
package yoda.ui.referral.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ContactSyncModel {


    @Expose
    @SerializedName("header")
    private lateinit var header: String

    @Expose
    @SerializedName("desc")
    private lateinit var desc: String

    @Expose
    @SerializedName("url_text")
    private lateinit var urlText: String

    /**
     * Has no getter; only equals, hashCode and toString read it.
     */
    @Expose
    @SerializedName("icon")
    private lateinit var icon: String

    @Expose
    @SerializedName("url")
    private lateinit var url: String

    @Expose
    @SerializedName("cta_text")
    private lateinit var ctaText: String

    @Expose
    @SerializedName("sync_card")
    private lateinit var syncCard: SyncCard

    fun getCtaText(): String {
        return ctaText
    }

    fun getDesc(): String {
        return desc
    }

    fun getHeader(): String {
        return header
    }

    fun getSyncCard(): SyncCard {
        return syncCard
    }

    fun getUrl(): String {
        return url
    }

    fun getUrlText(): String {
        return urlText
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ContactSyncModel) return false
        if (header != other.header) return false
        if (desc != other.desc) return false
        if (urlText != other.urlText) return false
        if (icon != other.icon) return false
        if (url != other.url) return false
        if (ctaText != other.ctaText) return false
        // Delegates to SyncCard's equals, which compares its header and description.
        if (syncCard != other.syncCard) return false
        return true
    }

    override fun hashCode(): Int {
        var result = header.hashCode()
        result = 31 * result + desc.hashCode()
        result = 31 * result + urlText.hashCode()
        result = 31 * result + icon.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + ctaText.hashCode()
        result = 31 * result + syncCard.hashCode()
        return result
    }

    override fun toString(): String {
        return "ContactSyncModel(header=$header, desc=$desc, urlText=$urlText, icon=$icon, url=$url, ctaText=$ctaText, syncCard=$syncCard)"
    }


}
