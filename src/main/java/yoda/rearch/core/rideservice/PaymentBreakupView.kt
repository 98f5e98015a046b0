/*
 * Wraps an OutstationFareBreakupView in an inflated TextFrameBinding so the fare breakup is shown
 * under a tappable title. Construction inflates and fills the view straight away. getView hands
 * out the binding root, and a tap on the title text calls the optional OnDismissListener.
 */
package yoda.rearch.core.rideservice

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.lorvinor.customer.daltetia.databinding.TextFrameBinding
import yoda.rearch.category.outstation.ui.OutstationFareBreakupView
import yoda.rearch.models.allocation.FareDetails
import yoda.rearch.models.pricing.Pricing

class PaymentBreakupView(
        private val context: Context?,
        private val pricing: Pricing,
        private val paymentBreakup: List<FareDetails>?,
        private val onDismissListener: OnDismissListener?
) {

    private var binding: TextFrameBinding? = null
    private var container: FrameLayout? = null

    init {
        setupView()
    }

    private fun setupView() {
        binding = TextFrameBinding.inflate(LayoutInflater.from(context))
        binding?.let {
            container = it.contentFrame
            val fareBreakupView = OutstationFareBreakupView(context, pricing, paymentBreakup, true)
            container?.addView(fareBreakupView.view)
            // When no listener is supplied, the tap does nothing.
            it.titleText.setOnClickListener(View.OnClickListener { onDismissListener?.onDismiss() })
        }
    }

    /**
     * This returns null only if binding was never set, and init assigns it before any caller can
     * reach this method.
     */
    fun getView(): View? {
        return binding?.root
    }

    fun interface OnDismissListener {
        fun onDismiss()
    }
}

// The binding's frame holds the breakup view; its title text is the tap target.
private val TextFrameBinding.frameLayout get() = contentFrame
private val TextFrameBinding.textView get() = titleText
