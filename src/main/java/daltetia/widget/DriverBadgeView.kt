package daltetia.widget

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import android.widget.TextSwitcher
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.google.android.material.card.MaterialCardView
import com.lorvinor.customer.daltetia.AnimRes
import com.lorvinor.customer.daltetia.ColorRes
import com.lorvinor.customer.daltetia.DrawableRes
import com.lorvinor.customer.daltetia.LayoutIds
import com.lorvinor.customer.daltetia.ViewIds

/**
 * DriverBadgeView
 *
 * A lightweight custom badge view used for displaying short contextual information.
 *
 * Features:
 * - Supports multiple badge types through factory builders:
 *   • Default badge
 *   • Highlight badge
 *   • Temperature level badge
 *
 * - Dynamically updates the badge text, icon and colors based on the provided data.
 * - A single badge is shown without rotation; several badges are cycled through.
 * - Animates title changes, badge width and background color.
 *
 * Notes:
 * - Expects `BadgeData(badgeTitle: String, iconResource: Int?, bgColor: Int, textColor: Int)` for updating UI.
 */
class DriverBadgeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * With attachToRoot true, inflate returns this view, so the lookups below find the inflated
     * children.
     */
    private val rootView =
        LayoutInflater.from(context).inflate(LayoutIds.layout_pro_badge, this, true)

    private val cardBadge = rootView.findViewById<MaterialCardView>(ViewIds.card_badge)

    private val badgeSwitcher = rootView.findViewById<TextSwitcher>(ViewIds.badge_switcher)

    //data that is being shown
    private val currentBadgeData = arrayListOf<BadgeData>()

    //data set while a rotation is running, applied when the rotation completes
    private val pendingBadgeData = arrayListOf<BadgeData>()

    /**
     * This is the index into currentBadgeData of the badge the next run will show.
     * applyPendingData resets it to 0.
     */
    private var currentIndex = 0

    /**
     * This handler is bound to the main looper, so the runnable touches views on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * This stays true while two or more badges are cycling. During that time setData only queues
     * data for the end of the cycle.
     */
    private var rotating = false

    /**
     * Only the first width change starts at once; later ones wait 300 ms so they line up with the
     * text fade.
     */
    private var firstBind = true

    private fun animateWidth(fromWidth: Int, toWidth: Int) {
        val animator = ValueAnimator.ofInt(fromWidth, toWidth).setDuration(200)
        animator.addUpdateListener { animation ->
            val animatedValue = animation.animatedValue as Int
            cardBadge.layoutParams.width = animatedValue
            cardBadge.requestLayout()
        }
        animator.interpolator = DecelerateInterpolator()
        // The 300 ms delay matches fadeOut's duration and fadeIn's startOffset, so the width
        // changes while the new title appears.
        if (!firstBind) { animator.startDelay = 300 }
        firstBind = false
        animator.start()
    }

    /**
     * The animation starts from the card's current color, so each change continues from whatever
     * color is showing. With its 300 ms delay it ends at 600 ms, together with the fade-in.
     */
    private fun animateBackgroundColor(toColor: Int) {
        // For cardview color
        val animator = ValueAnimator.ofObject(
            ArgbEvaluator(),
            cardBadge.cardBackgroundColor.defaultColor, toColor)
        animator.addUpdateListener { a ->
            cardBadge.setCardBackgroundColor(a.animatedValue as Int) }
        animator.duration = 300
        animator.startDelay = 300
        animator.interpolator = AccelerateInterpolator()
        animator.start()
    }

    /**
     * Shows currentBadgeData[currentIndex] and reposts itself every 2600 ms while two or more
     * badges exist. With 3 badges a full cycle lasts 7800 ms.
     */
    private val rotationRunnable = object : Runnable {
        override fun run() {
            if (currentBadgeData.isEmpty()) return
            val badge = currentBadgeData[currentIndex]
            // A single badge is updated directly on the visible view, so nothing fades.
            if (currentBadgeData.size == 1) {
                updateBadgeInPlace(badge.badgeTitle, badge.iconResource, badge.bgColor, badge.textColor)
            } else {
                animateInBadge(badge.badgeTitle, badge.iconResource, badge.bgColor, badge.textColor)
            }

            // Move to next index
            if (currentBadgeData.size > 1) {
                // After the last badge, applyPendingData wraps the index to 0 and swaps in any
                // data queued during the cycle.
                if (currentIndex < currentBadgeData.size - 1) {
                    currentIndex++
                    rotating = true
                } else {
                    // Rotation complete — check for updated data
                    applyPendingData()
                }

                handler.postDelayed(this, 2600)
            } else {
                // With one badge nothing is reposted. rotating is cleared so the next setData
                // schedules at once.
                rotating = false
            }
        }
    }

    init {
        setupAnimations()
        clipToPadding = false
    }

    /**
     * The index is reset even when nothing is pending. An empty queue keeps the current data, and
     * the cycle restarts from the first badge.
     */
    private fun applyPendingData() {
        currentIndex = 0
        if (pendingBadgeData.size > 0) {
            currentBadgeData.clear()
            currentBadgeData.addAll(pendingBadgeData)
            pendingBadgeData.clear()
        }
    }

    private fun setupAnimations() {
        val fadeIn: Animation = AnimationUtils.loadAnimation(context, AnimRes.badge_in)
        val fadeOut: Animation = AnimationUtils.loadAnimation(context, AnimRes.badge_out)
        // The old text fades out over 0–300 ms and the new one fades in over 300–600 ms, so the
        // two never overlap. fillAfter keeps each end state.
        fadeIn.duration = 300
        fadeIn.startOffset = 300
        fadeIn.fillAfter = true
        fadeOut.duration = 300
        fadeOut.fillAfter = true
        badgeSwitcher.inAnimation = fadeIn
        badgeSwitcher.outAnimation = fadeOut
    }

    /**
     * Applies the given badge data to the badge view.
     *
     * Null entries are skipped.
     * If only one badge is passed, it is shown without rotation.
     * If more are passed, the view cycles through them.
     * While a rotation is running, new data is applied when the rotation completes.
     *
     * Each BadgeData represents:
     * - [badgeTitle]: text label to show
     * - [iconResource]: icon resource to apply (nullable)
     * - [bgColor]: badge background color
     * - [textColor]: text color of the badge label
     */
    fun setData(vararg badge: BadgeData?) {
        // A later setData replaces the queue, so only the last call made during a cycle is
        // applied.
        pendingBadgeData.clear()
        badge.forEach { data -> if (data != null)  pendingBadgeData.add(data) }
        // When not cycling, the data is applied right away and the runnable is posted again.
        if (!rotating) scheduleRotation()
    }

    private fun animateInBadge(
        badgeTitle: String,
        iconResource: Int?,
        bgColor: Int,
        textColor: Int
    ) {
        cardBadge.visibility = VISIBLE
        // nextView is the hidden child that setText on the switcher fills and fades in.
        val currentView = badgeSwitcher.nextView as AppCompatTextView

        // textColor is applied only when an icon is given. Otherwise the reused view keeps its
        // previous color and icon.
        if (iconResource != null) {
            currentView.setTextColor(textColor)
            currentView.setCompoundDrawablesWithIntrinsicBounds(iconResource, 0, 0, 0)
        }
        //measures the text width with a separate, unattached view
        val textMeasureView = TextView(context)
        // The width fits only if the switcher's text is also 12sp.
        textMeasureView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        textMeasureView.setText(badgeTitle)
        if (iconResource != null) {
            textMeasureView.setCompoundDrawablePadding(currentView.compoundDrawablePadding)
            textMeasureView.setCompoundDrawablesWithIntrinsicBounds(iconResource, 0, 0, 0)
        }
        // UNSPECIFIED yields the natural single-line width of the text plus the icon.
        textMeasureView.measure(
            MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        // At density 2.0, a measured width of 100 px gives 100 + 32 + 8 = 140 px.
        val paddingInPx = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics)
        var width = textMeasureView.getMeasuredWidth() + paddingInPx

        val drawableSpacingInPx = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 4f, resources.displayMetrics)
        width += drawableSpacingInPx


        // The animation starts from the card's last laid-out width.
        animateWidth(cardBadge.measuredWidth, width.toInt())

        // Update text in badgeSwitcher
        badgeSwitcher.setText(badgeTitle)

        animateBackgroundColor(bgColor)
    }

    private fun scheduleRotation() {
        applyPendingData()
        // Removing first ensures only one runnable is ever queued.
        handler.removeCallbacks(rotationRunnable)
        handler.post(rotationRunnable)
    }

    private fun updateBadgeInPlace(
        badgeTitle: String,
        iconResource: Int?,
        bgColor: Int,
        textColor: Int
    ) {
        cardBadge.visibility = VISIBLE
        // The visible child is changed directly, so there is no fade for a single badge.
        val currentView = badgeSwitcher.getCurrentView() as AppCompatTextView

        // Update icon and color
        if (iconResource != null) {
            currentView.setTextColor(textColor)
            currentView.setCompoundDrawablesWithIntrinsicBounds(iconResource, 0, 0, 0)
        }

        // Measure text width
        val textMeasureView = TextView(context)
        textMeasureView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        textMeasureView.setText(badgeTitle)
        if (iconResource != null) {
            textMeasureView.setCompoundDrawablePadding(currentView.compoundDrawablePadding)
            textMeasureView.setCompoundDrawablesWithIntrinsicBounds(iconResource, 0, 0, 0)
        }
        textMeasureView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)

        val paddingInPx = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics)
        var width = textMeasureView.measuredWidth + paddingInPx

        val drawableSpacingInPx = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 4f, resources.displayMetrics)

        width += drawableSpacingInPx

        // Update size immediately without animation
        cardBadge.layoutParams.width = width.toInt()
        cardBadge.requestLayout()

        // Update text and background
        currentView.setText(badgeTitle)
        cardBadge.setCardBackgroundColor(bgColor)
    }


    /**
     * Stops reposting after detach. rotating is cleared so a later setData starts a new cycle.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        rotating = false
        handler.removeCallbacks(rotationRunnable)
    }

    fun createDefaultBadge(title: String) : BadgeData {
        return BadgeData(
            badgeTitle = title,
            iconResource = DrawableRes.default_badge_icon,
            bgColor = ContextCompat.getColor(context, ColorRes.default_badge_bg),
            textColor = ContextCompat.getColor(context, ColorRes.default_badge_text)
        )
    }

    fun createTempLevelBadge(
        title: String,
        tempLevel: String?
    ) : BadgeData {
        // Only the exact string "moderate" selects the moderate background; null and other values,
        // including "Moderate", use temp_badge_bg.
        val moderateHeatTemp = tempLevel == "moderate"
        return BadgeData(
            badgeTitle = title,
            iconResource = DrawableRes.temp_badge_icon,
            bgColor =
                if(moderateHeatTemp)
                    ContextCompat.getColor(context, ColorRes.moderate_temp_badge_bg)
                else ContextCompat.getColor(context, ColorRes.temp_badge_bg),
            textColor = ContextCompat.getColor(context, ColorRes.accent_badge_text)
        )
    }

    fun createHighlightBadge(
        title: String
    ): BadgeData {
        return BadgeData(
            badgeTitle = title,
            iconResource = DrawableRes.highlight_badge_icon,
            bgColor =  ContextCompat.getColor(context, ColorRes.highlight),
            textColor = ContextCompat.getColor(context, ColorRes.accent_badge_text)
        )
    }
}
