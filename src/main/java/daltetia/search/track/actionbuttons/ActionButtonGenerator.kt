/*
 * Turns an ordered list of action keys into ActionItem buttons. It keeps only the keys whose
 * CtaConfigs entry is enabled and whose ride conditions hold. When tapped, each item's callback
 * forwards its key to the shared actionCallback, so one listener handles every button.
 */
package daltetia.search.track.actionbuttons

import com.lorvinor.customer.daltetia.DrawableRes

class ActionButtonGenerator {

    fun interface OnActionCallback {
        operator fun invoke()
    }

    /**
     * Read when a button is tapped, not when it is built, so it can be set after buildButtons; if
     * it is null at tap time, the tap does nothing.
     */
    var actionCallback: ((String) -> Unit)? = null

    private fun createActionItem(
        actionName: String,
        icon: Int,
        action: OnActionCallback
    ): ActionItem {
        return ActionItem(actionName, icon, action)
    }

    /**
     * Appends to actionButtons in sourceList order. Unknown keys are ignored, repeated keys add
     * repeated items, and a null ctaConfigs adds nothing. Example: ["support", "contact"] with
     * support enabled, a null ctaText and driverDetailsPresent false adds one item named
     * "Support".
     */
    fun buildButtons(
        sourceList: Array<String>,
        actionButtons: MutableList<ActionItem>,
        canCancelRide: Boolean,
        driverDetailsPresent: Boolean,
        ctaConfigs: CtaConfigs?
    ) {

        sourceList.forEach { item ->
            when (item) {
                "contact" -> {
                    // Contact also needs driver details; the null-safe check lets the next line
                    // smart-cast ctaConfigs and contact to non-null.
                    if (driverDetailsPresent && (ctaConfigs?.contact?.enable == true)) {
                        val name = ctaConfigs.contact.ctaText ?: "Contact"
                        val actionItem =
                            createActionItem(
                                name,
                                DrawableRes.contactIcon
                            ) { actionCallback?.invoke("contact") }
                        actionButtons.add(actionItem)
                    }
                }

                "cancel_ride" -> {
                    // Cancel also requires canCancelRide; a null ctaText falls back to the default
                    // label.
                    if (canCancelRide && (ctaConfigs?.cancel?.enable == true)) {
                        val name = ctaConfigs.cancel.ctaText ?: "Cancel"
                        val actionItem =
                            createActionItem(
                                name,
                                DrawableRes.cancelIcon
                            ) { actionCallback?.invoke("cancel_ride") }
                        actionButtons.add(actionItem)
                    }
                }

                "support" -> {
                    if (ctaConfigs?.support?.enable == true) {
                        val name = ctaConfigs.support.ctaText ?: "Support"
                        val actionItem =
                            createActionItem(
                                name,
                                DrawableRes.supportIcon
                            ) { actionCallback?.invoke("support") }
                        actionButtons.add(actionItem)
                    }
                }

                "share_details" -> {
                    if (ctaConfigs?.share?.enable == true) {
                        val name = ctaConfigs.share.ctaText ?: "Share"
                        val actionItem =
                            createActionItem(
                                name,
                                DrawableRes.shareIcon
                            ) { actionCallback?.invoke("share_details") }
                        actionButtons.add(actionItem)
                    }
                }

                "contact_support" -> {
                    // Uses the same icon as the plain contact button but reports its own key.
                    if (ctaConfigs?.contactSupport?.enable == true) {
                        val name = ctaConfigs.contactSupport.ctaText ?: "Contact Support"
                        val actionItem =
                            createActionItem(
                                name,
                                DrawableRes.contactIcon
                            ) { actionCallback?.invoke("contact_support") }
                        actionButtons.add(actionItem)
                    }
                }
            }
        }
    }

    /**
     * actionDrawable is a drawable resource id taken from DrawableRes.
     */
    data class ActionItem(
        val actionName: String,

        val actionDrawable: Int,

        val onAction: OnActionCallback
    )

    data class ConfigInfo(
        val ctaText: String?,

        val enable: Boolean
    )

    /**
     * A null entry turns its button off, just as enable set to false does.
     */
    data class CtaConfigs(
        val contact: ConfigInfo?,

        val cancel: ConfigInfo?,

        val support: ConfigInfo?,

        val share: ConfigInfo?,

        val contactSupport: ConfigInfo?

    )
}
