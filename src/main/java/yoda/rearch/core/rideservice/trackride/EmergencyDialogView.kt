/*
 * Binds an emergency dialog model onto an already inflated layout and sends taps on its three rows
 * (call police, share trip, safety line) to a listener. Views are found lazily on first access, so
 * bind must run only after view holds the emergency_dialog layout. Each row is shown when its
 * InfoData is non-null and hidden when it is null. The police row either shows a toast of its
 * disable text or passes phone, booking and disable details to onCallPolice, and falls back to
 * onDismiss when it has no callable number.
 */
package yoda.rearch.core.rideservice.trackride

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lorvinor.customer.R
import daltetia.utils.Utils
import yoda.extensions.isNotNullOrEmpty
import yoda.extensions.setDebounceClickListener

/**
 * The listener is nullable; with a null listener, taps on the share and safety rows do nothing,
 * and the police row's onCallPolice and onDismiss calls are skipped.
 */
class EmergencyDialogView(
    private val context: Context,
    val view: View,
    private val listener: EmergencyActionListener?,
) {
    companion object {
        /**
         * The layout the caller must inflate into view; the getter re-reads the resource id on
         * each access.
         */
        val layoutRes: Int
            get() = R.layout.emergency_dialog
        /**
         * Used only to hide the police row's bottom divider.
         */
        private const val defaultVisibility = View.GONE
    }

    private val txtHeader by lazy<AppCompatTextView> {
        view.findViewById(R.id.header)
    }

    private val txtSubtext by lazy<AppCompatTextView> {
        view.findViewById(R.id.sub_text)
    }

    private val dialogIcon by lazy<AppCompatImageView> {
        view.findViewById(R.id.dialog_icon)
    }

    private val callPoliceLayout by lazy<ConstraintLayout> {
        view.findViewById(R.id.call_police_layout)
    }

    /**
     * All three row containers hold children with the same ids, so each child is searched inside
     * its own container; searching from view would return the first match in the hierarchy, which
     * belongs to whichever row comes first.
     */
    private val callPoliceHeader by lazy<AppCompatTextView> {
        callPoliceLayout.findViewById(R.id.info_item_header)
    }

    private val callPoliceSubtext by lazy<AppCompatTextView> {
        callPoliceLayout.findViewById(R.id.info_item_subtext)
    }

    private val callPoliceIcon by lazy<AppCompatImageView> {
        callPoliceLayout.findViewById(R.id.info_item_icon)
    }

    private val callPoliceDivider by lazy<View> {
        callPoliceLayout.findViewById<View>(R.id.info_item_bottom_divider)
    }

    private val shareTripDetailsLayout by lazy<ConstraintLayout> {
        view.findViewById(R.id.share_trip_details_layout)
    }

    private val shareTripHeader by lazy<AppCompatTextView> {
        shareTripDetailsLayout.findViewById(R.id.info_item_header)
    }

    private val shareTripSubtext by lazy<AppCompatTextView> {
        shareTripDetailsLayout.findViewById(R.id.info_item_subtext)
    }

    private val shareTripIcon by lazy<AppCompatImageView> {
        shareTripDetailsLayout.findViewById(R.id.info_item_icon)
    }

    private val shareTripChevronIcon by lazy<AppCompatImageView> {
        shareTripDetailsLayout.findViewById(R.id.chevron_icon)
    }

    private val callSafetyLineLayout by lazy<ConstraintLayout> {
        view.findViewById(R.id.call_safety_line_layout)
    }

    private val safetyLineHeader by lazy<AppCompatTextView> {
        callSafetyLineLayout.findViewById(R.id.info_item_header)
    }

    private val safetyLineSubtext by lazy<AppCompatTextView> {
        callSafetyLineLayout.findViewById(R.id.info_item_subtext)
    }

    private val safetyLineIcon by lazy<AppCompatImageView> {
        callSafetyLineLayout.findViewById(R.id.info_item_icon)
    }

    /**
     * Mutable holder for one row, with fields defaulting to null, false or 0; disableText serves
     * both as the toast in message-only mode and as a value passed to onCallPolice.
     */
    class InfoData {
        private var title: String? = null
        private var subtext: String? = null
        private var iconUrl: String? = null

        private var actionType: String? = null
        private var phoneNumber: String? = null
        private var textColor: String? = null
        private var policeIntegrated: Boolean = false
        private var messageOnly: Boolean = false
        private var disableText: String? = null
        private var disableTextCount: Int = 0

        fun getActionType() = actionType

        fun isMessageOnly(): Boolean {
            return messageOnly
        }

        fun getDisableText(): String? {
            return disableText
        }

        fun getDisableTextCount(): Int {
            return disableTextCount
        }

        fun getTitle(): String? {
            return title
        }

        fun getTextColor(): String? {
            return textColor
        }

        fun getIconUrl(): String? {
            return iconUrl
        }

        fun getPhoneNumber(): String? {
            return phoneNumber
        }

        fun getSubtext(): String? {
            return subtext
        }

        fun isPoliceIntegrated(): Boolean {
            return policeIntegrated
        }

        fun setActionType(actionType: String?) {
            this.actionType = actionType
        }

        fun setMessageOnly(messageOnly: Boolean) {
            this.messageOnly = messageOnly
        }

        fun setDisableText(disableText: String?) {
            this.disableText = disableText
        }

        fun setDisableTextCount(disableTextCount: Int) {
            this.disableTextCount = disableTextCount
        }

        fun setTitle(title: String?) {
            this.title = title
        }

        fun setTextColor(textColor: String?) {
            this.textColor = textColor
        }

        fun setIconUrl(iconUrl: String?) {
            this.iconUrl = iconUrl
        }

        fun setPhoneNumber(phoneNumber: String?) {
            this.phoneNumber = phoneNumber
        }

        fun setPoliceIntegrated(policeIntegrated: Boolean) {
            this.policeIntegrated = policeIntegrated
        }

        fun setSubtext(subtext: String?) {
            this.subtext = subtext
        }
    }

    /**
     * Every field is nullable; a null row info hides that row, and bookingId is read only when
     * onCallPolice is called.
     */
    class UiModel {
        var title: String? = null
        var subtitle: String? = null
        var dialogIconUrl: String? = null
        var bookingId: String? = null

        var primaryInfo: InfoData? = null
        var shareTripInfo: InfoData? = null
        var safetyLineInfo: InfoData? = null
    }

    interface EmergencyActionListener {
        /**
         * phoneNumber is never null or empty here, because bind calls this only after that check
         * passes.
         */
        fun onCallPolice(
            phoneNumber: String,
            isPoliceIntegratedCity: Boolean,
            bookingId: String?,
            disableText: String?,
            disableTextCount: Int
        )

        fun onShareTripClick()

        fun onSafetyLineClick()

        /**
         * Called only from the police row, when the action type is not "CALL" or the phone number
         * is null or empty.
         */
        fun onDismiss()
    }

    /**
     * Safe to call more than once, since each row's visibility is set again; header text colors
     * are changed only when a valid color arrives, so a row without one keeps its previous color.
     */
    fun bind(uiModel: UiModel) {
        txtHeader?.text = uiModel.title
        txtSubtext?.text = uiModel.subtitle

        // The icon is loaded only for a non-empty URL; otherwise the image view keeps whatever it
        // showed before, and the placeholder shows while loading.
        uiModel.dialogIconUrl.let { imageUrl ->
            if (imageUrl != null && imageUrl.isNotNullOrEmpty()) Glide.with(context).load(imageUrl).apply(RequestOptions.placeholderOf(R.drawable.emergency_dialog_icon)).into(dialogIcon)
        }

        uiModel.primaryInfo.let { data ->
            if (data != null) {
                callPoliceLayout.visibility = View.VISIBLE

                // In message-only mode a tap only shows disableText as a short toast, or does
                // nothing when it is null; the listener is not called.
                if (data.isMessageOnly()) {
                    // Message-only entries just show the disable text
                    callPoliceLayout.setDebounceClickListener {
                        data.getDisableText()?.let { disableText ->
                            Toast.makeText(context, disableText, Toast.LENGTH_SHORT).show()
                        }
                    }
                } else {
                    callPoliceLayout.isEnabled = true
                    callPoliceLayout.setDebounceClickListener {
                        // The lambda reads uiModel.primaryInfo when the tap happens, not the
                        // captured data, so later changes to the model's var fields affect the
                        // tap. For example, actionType "CALL" with phone "12345" calls
                        // onCallPolice("12345", ...), while "CALL" with an empty phone, or any
                        // other action type, calls onDismiss.
                        val isCall = uiModel.primaryInfo?.getActionType() == "CALL"

                        if (isCall && uiModel.primaryInfo?.getPhoneNumber().isNotNullOrEmpty()) {
                            uiModel.primaryInfo?.getPhoneNumber()?.let { phone ->
                                listener?.onCallPolice(
                                    phone,
                                    uiModel.primaryInfo?.isPoliceIntegrated() ?: false,
                                    uiModel.bookingId,
                                    uiModel.primaryInfo?.getDisableText(),
                                    uiModel.primaryInfo?.getDisableTextCount() ?: 0
                                )
                            }
                        } else {
                            listener?.onDismiss()
                        }
                    }
                }
                callPoliceHeader.text = data.getTitle()
                callPoliceSubtext.text = data.getSubtext()
                // The divider is always hidden for this row, whatever the data says.
                callPoliceDivider.visibility = defaultVisibility

                data.getIconUrl().let { iconUrl ->
                    if (iconUrl != null && iconUrl.isNotNullOrEmpty()) Glide.with(context).load(iconUrl).apply(
                        RequestOptions.placeholderOf(
                            R.drawable.icr_image_fallback
                        )
                    ).into(callPoliceIcon)
                }

                // Color.parseColor throws IllegalArgumentException on strings it cannot parse, so
                // the color is applied only after Utils.isValidColor accepts it; e.g. "#FF0000"
                // turns the header red.
                data.getTextColor().let { color ->
                    if (color != null && color.isNotNullOrEmpty() && Utils.isValidColor(color)) {
                        callPoliceHeader.setTextColor(Color.parseColor(color))
                    }
                }
            } else {
                // A null primaryInfo hides the whole row; its old click listener stays attached
                // but cannot be tapped while hidden.
                callPoliceLayout.visibility = View.GONE
            }
        }

        uiModel.shareTripInfo.let { data ->
            if (data != null) {
                shareTripDetailsLayout.visibility = View.VISIBLE
                shareTripHeader.text = data.getTitle()
                shareTripSubtext.text = data.getSubtext()
                // Only this row shows a chevron, marking it as leading to a further screen.
                shareTripChevronIcon.visibility = View.VISIBLE

                // Unlike the police row, the URL check works directly on the nullable getter, so a
                // null URL skips loading in the same way.
                if (data.getIconUrl().isNotNullOrEmpty()) Glide.with(context).load(data.getIconUrl()).apply(
                    RequestOptions.placeholderOf(
                        R.drawable.icr_image_fallback
                    )
                ).into(shareTripIcon)

                if (data.getTextColor().isNotNullOrEmpty() && Utils.isValidColor(data.getTextColor())) {
                    shareTripHeader.setTextColor(Color.parseColor(data.getTextColor()))
                }

                // The tap passes no row data; the listener must already know what to share.
                shareTripDetailsLayout.setDebounceClickListener { listener?.onShareTripClick() }
            } else {
                shareTripDetailsLayout.visibility = View.GONE
            }
        }

        uiModel.safetyLineInfo.let { data ->
            if (data != null) {
                callSafetyLineLayout.visibility = View.VISIBLE
                safetyLineHeader.text = data.getTitle()
                safetyLineSubtext.text = data.getSubtext()

                if (data.getIconUrl().isNotNullOrEmpty()) Glide.with(context).load(data.getIconUrl()).apply(
                    RequestOptions.placeholderOf(
                        R.drawable.icr_image_fallback
                    )
                ).into(safetyLineIcon)

                if (data.getTextColor().isNotNullOrEmpty() && Utils.isValidColor(data.getTextColor())) {
                    safetyLineHeader.setTextColor(Color.parseColor(data.getTextColor()))
                }

                // As with share trip, the tap passes no data from the row.
                callSafetyLineLayout.setDebounceClickListener { listener?.onSafetyLineClick() }
            } else {
                // A null safetyLineInfo leaves the row's old texts and icon in place but hidden.
                callSafetyLineLayout.visibility = View.GONE
            }
        }
    }

}
