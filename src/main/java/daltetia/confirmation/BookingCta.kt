/*
 * Base for the confirmation screen's call-to-action bar, whose subclasses inflate a layout in
 * initView and pass its root to bindViews. For BOOK, bindViews looks up the payment row, icon,
 * low-balance badge, payment text and CTA button; for REVIEW, it looks up only the coupon view.
 * The payment, coupon and click methods then act on whichever of these views exist, and a call on
 * a missing view does nothing. Coupon drawing is left to the subclass through showCouponText and
 * setCouponVisible, and couponCount is kept so later redraws can reuse the last count.
 */
package daltetia.confirmation

import android.content.Context
import android.graphics.Bitmap
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.lorvinor.customer.daltetia.ColorRes
import com.lorvinor.customer.daltetia.DalteTiaStrings
import com.lorvinor.customer.daltetia.DrawableRes
import com.lorvinor.customer.daltetia.StyleIds
import com.lorvinor.customer.daltetia.ViewIds
import com.squareup.phrase.Phrase
import quanolor.clicklistener.DebounceClickListener

abstract class BookingCta(protected val context: Context, val ctaType: CtaType) {

    /**
     * Assigned in bindViews; setContainerVisible and isContainerVisible throw
     * UninitializedPropertyAccessException if bindViews has not run yet.
     */
    private lateinit var container: View
    /**
     * Root of the inflated layout: anyone can read it, but only a subclass's initView assigns it.
     */
    lateinit var parentView: View
        protected set

    /**
     * Payment and CTA views are looked up only for BOOK and stay null for REVIEW, so their setters
     * do nothing there.
     */
    private var iconView: AppCompatImageView? = null
    private var paymentTextView: AppCompatTextView? = null
    /**
     * Looked up only for REVIEW.
     */
    private var couponView: AppCompatTextView? = null
    private var ctaView: AppCompatTextView? = null
    private var lowBalanceBadge: AppCompatImageView? = null
    private var paymentRow: View? = null

    /**
     * Last count given to applyCoupon; resetDefaults and render redraw the prompt with it.
     */
    private var couponCount: Int = 0

    /**
     * Tall subclasses set this to true from their own init.
     */
    var tallLayout = false
        protected set

    /**
     * Stored by bindPaymentMethod and compared in isInstrumentChanged.
     */
    var instrumentId: String? = null
        private set

    /**
     * Only render reads it here: while it is false, render redraws the apply prompt.
     */
    var couponApplied = false

    /**
     * Placeholder key that Phrase replaces with the coupon count in the quantity string.
     */
    private val countToken = "count"

    /**
     * Runs initView inside the base constructor, so it executes before any property initializer or
     * init block of a subclass.
     */
    init {
        initView()
    }


    fun isBook() = ctaType == CtaType.BOOK

    /**
     * Only REVIEW has couponView, so for BOOK no listener is attached.
     */
    fun setCouponTapListener(listener: OnTapListener?) {
        couponView?.setOnClickListener { listener?.onTap() }
    }

    /**
     * Marks an expired payment by tinting the whole label, shows the coupon row and sets the badge
     * from isLowBalance. The icon source is chosen in order: a URL loaded by Glide with
     * paymentIcon as placeholder, then a bitmap, then the resource. For example, imageUrl null
     * with a bitmap present leads to setImageBitmap.
     */
    fun bindPaymentMethod(paymentType: String, instrumentId: String?, paymentIcon: Int, imageBitmap: Bitmap?, imageUrl: String?, isExpired: Boolean, isLowBalance: Boolean) {
        this.instrumentId = instrumentId
        if (isExpired) {
            val spannable = SpannableString(paymentType)
            // The span covers index 0 to length, so the whole label takes the expired colour.
            spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, ColorRes.expiredPaymentText)),
                    0,
                    paymentType.length,
                    0)
            paymentTextView?.text = spannable
        } else {
            paymentTextView?.text = paymentType
        }
        // Built from the text view's current text, so the spoken label matches what is displayed,
        // tinted or not.
        paymentRow?.contentDescription = "${context.getString(DalteTiaStrings.paymentContentDescription)} ${paymentTextView?.text}"
        setCouponVisible(true)
        paymentTextView?.visibility = View.VISIBLE
        val icon = iconView
        // The local copy lets the null check smart-cast for Glide's into(), which needs a non-null
        // view.
        if (imageUrl != null && icon != null) {
            Glide.with(context).load(imageUrl).placeholder(paymentIcon).into(icon)
        } else if (imageBitmap != null) {
            icon?.setImageBitmap(imageBitmap)
        } else {
            icon?.setImageResource(paymentIcon)
        }
        lowBalanceBadge?.visibility = if (isLowBalance) View.VISIBLE else View.GONE
    }

    /**
     * Restores the default label and icon and hides the coupon row, then redraws the apply prompt
     * with the stored count.
     */
    fun resetDefaults() {
        showPaymentType(context.getString(DalteTiaStrings.defaultPaymentType), DrawableRes.defaultPaymentIcon)
        applyCoupon(null, couponCount)
    }

    /**
     * Unlike bindPaymentMethod, hides the coupon row and leaves instrumentId and the low-balance
     * badge unchanged.
     */
    fun showPaymentType(paymentType: String, paymentIcon: Int) {
        setCouponVisible(false)
        paymentTextView?.text = paymentType
        iconView?.setImageResource(paymentIcon)
        paymentRow?.contentDescription = "${context.getString(DalteTiaStrings.paymentContentDescription)} $paymentType"
    }

    /**
     * Stores the count, then asks the subclass to draw either the prompt or the applied state.
     * With a null or blank code and a count above 0, the quantity string is picked for that count
     * and its count token is replaced. For example, 3 picks the plural form for 3 and inserts "3".
     * A count of 0 or less keeps the default prompt. A non-blank code goes through with the
     * applied text and isApplied true.
     */
    fun applyCoupon(couponCode: String?, couponCount: Int) {
        this.couponCount = couponCount

        if (couponCode.isNullOrBlank()) {
            var couponText = context.getString(DalteTiaStrings.applyCouponDefaultCta)
            if (couponCount > 0) {
                val countText = context.resources.getQuantityString(StyleIds.themeStyleId, couponCount)
                couponText = Phrase.from(countText).put(countToken, couponCount).format().toString()
            }
            showCouponText(null, couponText, false)
        } else {
            val discountText = context.getString(DalteTiaStrings.couponAppliedDesign)
            showCouponText(couponCode, discountText, true)
        }
    }

    /**
     * False when there is no CTA button, as for REVIEW.
     */
    fun isCtaEnabled() = ctaView?.isEnabled ?: false

    /**
     * Draws the coupon row for the state the CTA holds: without an applied coupon, the apply
     * prompt with the last coupon count.
     */
    fun render() {
        if (!couponApplied) {
            applyCoupon(null, couponCount)
        }
    }

    /**
     * Null when there is no payment text view.
     */
    fun getPaymentText(): String? = paymentTextView?.text?.toString()

    fun setContainerVisible(isVisible: Boolean) {
        container.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    fun setCtaText(cta: String) {
        ctaView?.text = cta
    }

    fun setCtaEnabled(enable: Boolean) {
        ctaView?.isEnabled = enable
    }

    // Without a selected instrument nothing counts as changed.
    fun isInstrumentChanged(newInstrumentId: String?) = instrumentId?.equals(newInstrumentId, ignoreCase = true) == false

    fun isContainerVisible() = container.visibility == View.VISIBLE

    /**
     * Clicks go through the debounce listener, and the enabled state is checked again at click
     * time, so a disabled button never reaches the listener.
     */
    fun setCtaClickListener(listener: CtaClickListener?) {
        ctaView?.setOnClickListener(object : DebounceClickListener {
            override fun deBounceOnClick(v: View) {
                if (isCtaEnabled()) {
                    listener?.onCtaClick()
                }
            }
        })
    }

    /**
     * The row and the payment text both send the same callback, so a tap on either one is handled
     * the same way.
     */
    fun setPaymentAndCouponClickListener(listener: PaymentAndCouponClickListener?) {
        paymentRow?.setOnClickListener { listener?.onPaymentAndCouponClick() }
        paymentTextView?.setOnClickListener { listener?.onPaymentAndCouponClick() }
    }

    /**
     * Must be called from initView on the inflated root before any other method touches the views.
     * For BOOK it also sets the button label to the book string.
     */
    protected fun bindViews(view: View) {

        container = view.findViewById(ViewIds.container)
        if (isBook()) {
            iconView = view.findViewById(ViewIds.paymentIcon)
            lowBalanceBadge = view.findViewById(ViewIds.lowBalanceIcon)
            paymentTextView = view.findViewById(ViewIds.paymentText)
            ctaView = view.findViewById(ViewIds.ctaButton)
            paymentRow = view.findViewById(ViewIds.paymentLayout)
            setCtaText(context.getString(DalteTiaStrings.book))
        } else {
            couponView = view.findViewById(ViewIds.reviewCoupon)
        }
    }

    /**
     * Called from the base constructor; it must assign parentView and call bindViews.
     */
    protected abstract fun initView()

    /**
     * couponCode is null for the prompt; isApplied tells the subclass which style to use.
     */
    abstract fun showCouponText(couponCode: String?, displayText: String, isApplied: Boolean)

    /**
     * Called with true by bindPaymentMethod and with false by showPaymentType.
     */
    abstract fun setCouponVisible(isVisible: Boolean)

    abstract fun setCouponClickListener(listener: CouponClickListener?)

    interface CouponClickListener {
        fun onCouponClick()
    }

    interface PaymentAndCouponClickListener {
        fun onPaymentAndCouponClick()
    }

    interface ActionListener {
        fun onAction()
    }

    interface CtaClickListener {
        fun onCtaClick()
    }

    interface OnTapListener {
        fun onTap()
    }

    /**
     * BOOK binds the payment and CTA views; REVIEW binds only the coupon view.
     */
    enum class CtaType {
        REVIEW, BOOK
    }
}
