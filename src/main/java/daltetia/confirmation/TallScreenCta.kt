/*
 * Tall CTA whose coupon text sits in a TextSwitcher with in and out animations; a Lottie coupon
 * icon and a divider are shown and hidden together with it. initView inflates, binds, finds views,
 * sets up the animations and then calls resetDefaults, so the bar starts with the default payment
 * and the coupon row hidden. Applying a new coupon code plays both Lottie animations, and after
 * the next layout pass it moves the splash animation's left margin over the coupon icon.
 */
package daltetia.confirmation

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AnimationUtils
import android.widget.TextSwitcher
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat
import com.airbnb.lottie.LottieAnimationView
import com.lorvinor.customer.daltetia.AnimRes
import com.lorvinor.customer.daltetia.Dimens
import com.lorvinor.customer.daltetia.DesignStyles
import com.lorvinor.customer.daltetia.LayoutIds
import com.lorvinor.customer.daltetia.ViewIds
import daltetia.confirmation.BookingCta.CouponClickListener
import daltetia.confirmation.BookingCta.CtaType
import daltetia.getCurrentText

open class TallScreenCta(context: Context, ctaType: CtaType) : BookingCta(context, ctaType) {

    /**
     * Assigned in findViews during initView; coupon methods throw if they are called before that.
     */
    private lateinit var textSwitcher: TextSwitcher
    private lateinit var lottieCouponView: LottieAnimationView
    private lateinit var lottieCouponSplashView: LottieAnimationView
    private lateinit var dividerView: View

    /**
     * Runs after the base constructor has already run initView.
     */
    init {
        tallLayout = true
    }

    /**
     * The listener removes itself on the first layout pass, so it positions the view only once,
     * when the sizes are known.
     */
    private fun latchToView(anchorView: View, viewToLatch: View) {
        val viewTreeObserver = viewToLatch.viewTreeObserver
        viewTreeObserver.addOnGlobalLayoutListener(LayoutLatchListener(viewToLatch, anchorView))
    }

    /**
     * Starts both animations, then latches the splash to the coupon icon's position.
     */
    private fun setupLottieLatch() {
        lottieCouponView.playAnimation()
        lottieCouponSplashView.playAnimation()
        latchToView(lottieCouponSplashView, lottieCouponView)
    }

    private fun setDividerAndCouponVisible(isVisible: Boolean) {
        val visibility = if (isVisible) View.VISIBLE else View.GONE
        dividerView.visibility = visibility
        lottieCouponView.visibility = visibility
    }

    /**
     * Requires parentView to be set already, so it must follow the inflation in initView.
     */
    fun findViews() {
        textSwitcher = parentView.findViewById(ViewIds.txtSwitcher)
        lottieCouponView = parentView.findViewById(ViewIds.lottieCoupon)
        lottieCouponSplashView = parentView.findViewById(ViewIds.lottieCouponSplash)
        dividerView = parentView.findViewById(ViewIds.divider)
    }

    /**
     * Both directions use 400 ms, replacing any duration set in the animation resources.
     */
    fun setupAnimations() {
        val animationDuration = 400L
        val inAnimation = AnimationUtils.loadAnimation(context, AnimRes.couponTextIn)
        val outAnimation = AnimationUtils.loadAnimation(context, AnimRes.couponTextOut)
        inAnimation.duration = animationDuration
        outAnimation.duration = animationDuration
        textSwitcher.inAnimation = inAnimation
        textSwitcher.outAnimation = outAnimation
    }

    override fun initView() {
        // Book and review both use the same tall layout.
        val layoutId = if (isBook()) LayoutIds.tallCta else LayoutIds.tallCta
        parentView = LayoutInflater.from(context).inflate(layoutId, null, false)
        bindViews(parentView)
        findViews()
        setupAnimations()
        // Hides the coupon row and shows the default payment, so the bar starts showing payment
        // only.
        resetDefaults()
    }

    /**
     * The switcher, divider and coupon icon always share one visibility.
     */
    override fun setCouponVisible(isVisible: Boolean) {
        textSwitcher.let {
            if (isVisible) {
                it.visibility = View.VISIBLE
                setDividerAndCouponVisible(true)
            } else {
                it.visibility = View.GONE
                setDividerAndCouponVisible(false)
            }
        }
    }

    /**
     * Codes of 10 characters or fewer are shown as is: "SAVE20" with 6 characters is shown, while
     * a 14-character code shows displayText instead. The prompt path passes a null code, so it
     * always shows displayText.
     */
    override fun showCouponText(couponCode: String?, displayText: String, isApplied: Boolean) {

        // Coupon codes up to 10 characters are shown as-is, longer ones fall back to the display text.
        val textToShow = if (couponCode != null && couponCode.length <= 10) couponCode else displayText

        textSwitcher.let {
            // A hidden switcher ignores the call; a visible one also makes sure the divider and
            // icon are shown.
            if (it.visibility == View.VISIBLE) {
                setDividerAndCouponVisible(true)
                if (isApplied) {
                    // Skips the swap when the switcher already shows textToShow, so repeating the
                    // same coupon does not replay the animation or the latch.
                    if (it.getCurrentText() != textToShow) {
                        // nextView is the child that setText swaps in, so styling it before
                        // setText styles the incoming text.
                        val applyTextView = it.nextView as AppCompatTextView
                        TextViewCompat.setTextAppearance(applyTextView, DesignStyles.tallCouponAppliedText)
                        setupLottieLatch()
                        it.setText(textToShow)
                    }
                } else {
                    // Compares against displayText, so redrawing the same prompt, for example with
                    // an unchanged count, does not replay the animation.
                    if (it.getCurrentText() != displayText) {
                        val applyTextView = it.nextView as AppCompatTextView
                        TextViewCompat.setTextAppearance(applyTextView, DesignStyles.tallCouponDefaultText)
                        it.setText(textToShow)
                    }
                }
            }
        }
    }

    /**
     * Taps on either the coupon icon or the switcher reach the same coupon listener.
     */
    override fun setCouponClickListener(listener: CouponClickListener?) {
        lottieCouponView.apply {
            setOnClickListener { listener?.onCouponClick() }
        }
        textSwitcher.apply {
            setOnClickListener { listener?.onCouponClick() }
        }
    }

    /**
     * Moves anchorView so that it is centred over viewToLatch, shifted left by the latchOffset
     * dimension.
     */
    class LayoutLatchListener(private val viewToLatch: View, private val anchorView: View) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            viewToLatch.viewTreeObserver.removeOnGlobalLayoutListener(this)
            val location = IntArray(2)
            viewToLatch.getLocationInWindow(location)
            // For example, a view at window x 100 and width 40, a 60-wide anchor and an offset of
            // 8 give 100 + 20 - 30 - 8 = 82. The width halves use integer division, and the float
            // result is truncated when the margin is set.
            val leftPosition = location[0] + viewToLatch.width / 2 - anchorView.width / 2 - anchorView.resources.getDimension(Dimens.latchOffset)
            (anchorView.layoutParams as ViewGroup.MarginLayoutParams).leftMargin = leftPosition.toInt()
            // Setting the same params again asks for a new layout, so the new margin takes effect.
            anchorView.layoutParams = anchorView.layoutParams
        }
    }
}
