/*
 * Builds a bottom nudge card from an inflated layout and fills it from a mutable UI model. The
 * constructor inflates the layout once and caches its child views, so render can be called again
 * to overwrite texts, click handlers and visibility. The button and payment-row handlers pass the
 * rendered model back to its NudgeListener. The fare and payment section shows only for the
 * "postpaid_upsell" upsell type, and callers must add parentLayout to their own view hierarchy.
 */
package yoda.rearch.core.rideservice.trackride

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lorvinor.customer.R
import yoda.extensions.loadImage
import yoda.utils.ObjectsUtils

class InTripInfoView {

    interface NudgeListener {
        fun getIconResId(): Int

        fun onPositiveClick(uiModel: InTripInfoNudgeUiModel)

        fun onNegativeClick(uiModel: InTripInfoNudgeUiModel)

        fun onPaymentClick(uiModel: InTripInfoNudgeUiModel)
    }

    /**
     * Plain mutable holder with every field nullable; render reads it once per call and copies the
     * values into the views.
     */
    class InTripInfoNudgeUiModel {
        var type: String? = null
        var iconUrl: String? = null
        var title: String? = null
        var subTitle: String? = null
        var positiveText: String? = null
        var paymentLabel: String? = null
        var paymentText: String? = null
        var paymentSubText: String? = null
        var paymentIconRes: Int? = null
        var fareAmount: String? = null
        var fareCurrency: String? = null
        var upsellType: String? = null
        var negativeText: String? = null
        var listener: NudgeListener? = null
    }

    private lateinit var subTitle: AppCompatTextView
    private lateinit var positiveButton: AppCompatTextView
    private lateinit var negativeButton: AppCompatTextView
    private lateinit var iconInfo: AppCompatImageView
    private lateinit var title: AppCompatTextView
    private val context: Context?
    private lateinit var fareText: AppCompatTextView
    private lateinit var paymentType: AppCompatTextView
    private lateinit var paymentIcon: AppCompatImageView
    private lateinit var fareLL: ConstraintLayout


    /**
     * Root of the inflated card, assigned during construction; it has no parent until a caller
     * attaches it.
     */
    lateinit var parentLayout: ConstraintLayout

    constructor(context: Context?) {
        this.context = context
        bindViews()
    }

    private fun bindViews() {
        val layoutInflater = LayoutInflater.from(context)

        // Inflated with a null parent, so the view is not attached anywhere and the root's XML
        // layout params have no parent to resolve against.
        val rootView = layoutInflater.inflate(R.layout.bottom_info_nudge_dialog, null, false)

        // The cast throws ClassCastException if the layout's root is not a ConstraintLayout.
        parentLayout = rootView as ConstraintLayout

        title = parentLayout.findViewById(R.id.dialog_title) as AppCompatTextView
        subTitle = parentLayout.findViewById(R.id.dialog_sub_title) as AppCompatTextView
        iconInfo = parentLayout.findViewById(R.id.dialog_image) as AppCompatImageView
        positiveButton = parentLayout.findViewById(R.id.positive_cta) as AppCompatTextView
        negativeButton = parentLayout.findViewById(R.id.negative_cta) as AppCompatTextView
        fareText = parentLayout.findViewById(R.id.fareText) as AppCompatTextView
        paymentType = parentLayout.findViewById(R.id.tv_payment) as AppCompatTextView
        paymentIcon = parentLayout.findViewById(R.id.img_payment) as AppCompatImageView
        fareLL = parentLayout.findViewById(R.id.payment_container) as ConstraintLayout
    }

    fun render(uiModel: InTripInfoNudgeUiModel) {
        title.text = uiModel.title
        subTitle.text = uiModel.subTitle
        positiveButton.text = uiModel.positiveText
        negativeButton.text = uiModel.negativeText
        iconInfo.loadImage(uiModel.iconUrl, R.drawable.drawable_mock_image)

        // Handlers are set only when a listener is present; with a null listener, handlers from an
        // earlier render stay attached because nothing clears them.
        uiModel.listener?.apply {
            positiveButton.setOnClickListener {
                onPositiveClick(uiModel)
            }

            negativeButton.setOnClickListener {
                onNegativeClick(uiModel)
            }

            paymentType.setOnClickListener {
                onPaymentClick(uiModel)
            }
        }

        // The button is hidden when ObjectsUtils.isNotEmpty reports no text, so an empty label
        // never takes space in the card.
        if (ObjectsUtils.isNotEmpty(uiModel.negativeText)) {
            negativeButton.visibility = View.VISIBLE
            negativeButton.text = uiModel.negativeText
        } else {
            negativeButton.visibility = View.GONE
        }

        // The literal sits on the left, so a null upsellType simply fails the comparison.
        if ("postpaid_upsell" == uiModel.upsellType) {
            fareLL.visibility = View.VISIBLE
            // Kotlin string concatenation turns null into "null", e.g. fareAmount "120" with
            // fareCurrency null shows "120 null".
            fareText.text = (uiModel.fareAmount + " " + uiModel.fareCurrency) as CharSequence?
            uiModel.paymentIconRes?.let {
                // A null context yields a null drawable, which clears the icon.
                val drawable = context?.resources?.getDrawable(it)
                paymentIcon.setImageDrawable(drawable)
            }
            paymentType.text = (uiModel.paymentText +" " +uiModel.paymentSubText) as CharSequence?

        } else {
            fareLL.visibility = View.GONE
        }
    }

    companion object {
        @JvmField
        val MAX_ITEMS = 8
    }
}
