/*
 * Single-row CTA whose coupon prompt is a plain text view. initView inflates the book or review
 * layout, runs the shared binding and then looks up its own coupon text view. Coupon visibility,
 * text, style and clicks act on that view and do nothing while it is null.
 */
package daltetia.confirmation

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat
import com.lorvinor.customer.daltetia.DesignStyles
import com.lorvinor.customer.daltetia.LayoutIds
import com.lorvinor.customer.daltetia.ViewIds
import daltetia.confirmation.BookingCta.CouponClickListener
import daltetia.confirmation.BookingCta.CtaType

class SingleLayerCta(context: Context, ctaType: CtaType) : BookingCta(context, ctaType) {

    private var couponTextView: AppCompatTextView? = null

    /**
     * Runs from the base constructor; the book and review layouts differ.
     */
    override fun initView() {
        val layoutId = if (isBook()) LayoutIds.singleLayerBookCta else LayoutIds.singleLayerReviewCta

        parentView = LayoutInflater.from(context).inflate(layoutId, null, false)
        bindViews(parentView)

        couponTextView = parentView.findViewById(ViewIds.singleLayerCoupon)
    }

    override fun setCouponVisible(isVisible: Boolean) {
        couponTextView?.let {
            if (isVisible) it.visibility = View.VISIBLE else it.visibility = View.GONE
        }
    }

    /**
     * Text and style change only while the view is visible. Text sent while it is hidden is
     * dropped and shows up only after a later call, once the view is visible again.
     */
    override fun showCouponText(couponCode: String?, displayText: String, isApplied: Boolean) {
        couponTextView?.apply {
            if (visibility == View.VISIBLE) {
                    text = displayText
                    // Applied coupons and the plain prompt use different text appearances.
                    TextViewCompat.setTextAppearance(this, if (isApplied) DesignStyles.couponAppliedText else DesignStyles.couponDefaultText)
            }
        }
    }

    /**
     * Taps on the coupon text go to the coupon listener, not to the payment-and-coupon listener.
     */
    override fun setCouponClickListener(listener: CouponClickListener?) {
        couponTextView?.apply {
            setOnClickListener { listener?.onCouponClick() }
        }
    }
}
