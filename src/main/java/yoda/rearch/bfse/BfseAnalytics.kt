/*
 * Sends analytics events for the ftux screens and the contact selection screen through
 * Analytics.trackEvent, plus events named for a category profile and a book-for-someone-else
 * click. Methods without arguments send events with no parameters. The contact methods add
 * from_page and trigger_type, and the confirm, skip and new-contact events also add the contact's
 * name and number. No state is kept, so calls may come in any order.
 */
package yoda.rearch.bfse

import com.lorvinor.customer.model.ContactsDetails
import yoda.analytics.Analytics

object BfseAnalytics {
    fun trackFtuxShown() {
        Analytics.trackEvent("bfse_ftux_shown")
    }

    fun trackFtuxContinueClicked() {
        Analytics.trackEvent("bfse_ftux_continue_clicked")
    }

    fun trackFtuxSkipClicked() {
        Analytics.trackEvent("bfse_ftux_skip_clicked")
    }

    /**
     * Arguments are stored as given, with no blank handling, so an empty source is sent as an
     * empty value.
     */
    fun trackAddContactClicked(source: String, triggerType: String) {
        val params = hashMapOf<String, String>().apply {
            put("from_page", source)
            put("trigger_type", triggerType)
        }
        Analytics.trackEvent("bfse_contact_selection_add_contact_clicked", params)
    }
    /**
     * contactCount is already a String, so callers format the number before calling.
     */
    fun trackContactSelectionShown(sourceScreen: String, triggerType: String, contactCount: String) {
        val param = hashMapOf<String, String>().apply {
            put("from_page", sourceScreen)
            put("trigger_type", triggerType)
            put("count_contacts_shown", contactCount)
        }
        Analytics.trackEvent("bfse_contact_selection_shown", param)
    }

    fun trackContactConfirmed(
        source: String,
        triggerType: String,
        contactDetail: ContactsDetails
    ) {
        val param = hashMapOf<String, String>().apply {
            put("from_page", source)
            put("trigger_type", triggerType)
            put("selected_contact_name", contactDetail.contactName)
            put("selected_contact_number", contactDetail.contactNumber)
        }
        Analytics.trackEvent("bfse_contact_selection_confirmed_clicked", param)
    }

    /**
     * Same shape as the confirm event, but the contact keys use the considered_ prefix instead of
     * selected_.
     */
    fun trackContactSkipClicked(
        sourceScreen: String,
        triggerType: String,
        contactDetail: ContactsDetails
    ) {
        val param = hashMapOf<String, String>().apply {
            put("from_page", sourceScreen)
            put("trigger_type", triggerType)
            put("considered_contact_name", contactDetail.contactName)
            put("considered_contact_number", contactDetail.contactNumber)
        }
        Analytics.trackEvent("bfse_contact_selection_skip_clicked", param)
    }

    fun trackNewContactAdded(
        source: String,
        triggerType: String,
        contactDetail: ContactsDetails
    ) {
        val param = hashMapOf<String, String>().apply {
            put("from_page", source)
            put("trigger_type", triggerType)
            put("contact_name", contactDetail.contactName)
            put("contact_number", contactDetail.contactNumber)
        }
        Analytics.trackEvent("bfse_contact_selection_new_contact_added", param)
    }

    /**
     * JvmStatic exposes these two methods as static methods for Java callers.
     */
    @JvmStatic
    fun trackCategoryProfileShown() {
        Analytics.trackEvent("category_profile_shown")
    }

    @JvmStatic
    fun trackBookForSomeoneElseClicked() {
        Analytics.trackEvent("book_for_someone_else_clicked")
    }
}
