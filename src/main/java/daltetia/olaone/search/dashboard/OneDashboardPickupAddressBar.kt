/*
 * A pickup-address row for the dashboard. A TextSwitcher shows the address, a pickup icon or
 * walking animation shows the pickup mode, and there are optional favourite and zone views.
 * inflateView finds every child view and sets the switcher's animations, and every other method
 * depends on that having run. Several of these methods throw a NullPointerException if a view or
 * its ConstraintLayout params are missing. Each pickup mode (walking, green dot, review screen,
 * zone) changes the icon, the anchor visibility and the left margins, mostly through applyMargins.
 * The modes share the firstFavouriteHidden and snapToRoad flags, so the order of calls changes
 * what the favourite icon does. updatePickupText combines a bold name with the address and records
 * the text it replaces in prevAddress.
 */
package daltetia.olaone.search.dashboard

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.TextSwitcher
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lorvinor.customer.R
import daltetia.search.dashboard.BaseDashboardAddressBar
import daltetia.search.dashboard.OneDashboardSearchBar
import daltetia.utils.WayPointUtils
import daltetia.widget.CustomLottieAnimationView

class OneDashboardPickupAddressBar : BaseDashboardAddressBar {
    private var addressSwitcher: TextSwitcher? = null
    private var favouriteView: AppCompatImageView? = null
    private var pickupImageView: AppCompatImageView? = null
    private var anchorImageView: AppCompatImageView? = null
    private var zoneImageView: AppCompatImageView? = null
    private var zoneNameView: AppCompatTextView? = null
    private var zoneEtaView: AppCompatTextView? = null
    private var containerView: View? = null
    private var separatorView: View? = null
    private var walkingLottieView: CustomLottieAnimationView? = null

    // The favourite icon stays hidden on the first non-walking pickup image update only.
    private var firstFavouriteHidden: Boolean = true

    // Set through setSnapToRoadPoint; read by setReviewScreenPickup.
    private var snapToRoad: Boolean = false

    /**
     * updatePickupText fills this with the text shown before each update, and setPrevAddress can
     * overwrite it.
     */
    private var prevAddress = ""

    // The pickup's name and address as the dashboard search bar hands them over in its snapped,
    // rental, offline and error states (without redrawing the row).
    @JvmField
    var pickupName: String? = null

    @JvmField
    var pickupAddress: String? = null

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    /**
     * Both arguments are dimension resource ids resolved through getDimension and truncated to
     * ints. The first sets the icon's left margin, and the second sets the switcher's left margin,
     * not a top margin. The top, right and bottom margins are kept.
     */
    private fun applyMargins(pickupConst: Int, topConst: Int) {
        val pickupLayoutParam = (pickupImageView?.layoutParams as ConstraintLayout.LayoutParams?)
            ?: throw NullPointerException("null cannot be cast to non-null type androidx.constraintlayout.widget.ConstraintLayout.LayoutParams")
        pickupLayoutParam.setMargins(
            resources.getDimension(pickupConst).toInt(),
            pickupLayoutParam.topMargin,
            pickupLayoutParam.rightMargin,
            pickupLayoutParam.bottomMargin
        )

        pickupImageView?.layoutParams = pickupLayoutParam

        val layoutParams = addressSwitcher?.layoutParams as (ConstraintLayout.LayoutParams?)
            ?: throw NullPointerException("null cannot be cast to non-null type androidx.constraintlayout.widget.ConstraintLayout.LayoutParams")
        layoutParams.setMargins(
            resources.getDimension(topConst).toInt(),
            layoutParams.topMargin,
            layoutParams.rightMargin,
            layoutParams.bottomMargin
        )
        addressSwitcher?.layoutParams = layoutParams
    }

    /**
     * Loads the pair of animations that the switcher plays each time setText swaps its two child
     * views.
     */
    private fun setSwitcherAnimations() {
        val fadeIn = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom)
        val fadeOut = AnimationUtils.loadAnimation(context, R.anim.slide_out_top)
        addressSwitcher?.setInAnimation(fadeIn)
        addressSwitcher?.setOutAnimation(fadeOut)
    }

    /**
     * Writes straight into the visible child, with no switcher animation, and leaves addressText
     * unchanged. The equality check avoids a redundant text set.
     */
    fun updateAddress(address: String) {
        if (getPickupAddressView().text != address) {
            getPickupAddressView().text = address
        }
    }

    fun getAddress(): String {
        return addressText
    }

    fun getAddressText(): String? {
        return addressText
    }

    fun getNameText(): String? {
        return nameText
    }

    /**
     * The switcher's current child, which after a setText is the newly shown one. It throws before
     * inflation.
     */
    fun getPickupAddressView(): TextView {
        return addressSwitcher?.currentView as TextView?
            ?: throw NullPointerException("null cannot be cast to non-null type android.widget.TextView")
    }

    fun getPrevAddress(): String {
        return prevAddress
    }

    fun setAddressLoadingState(isLoading: Boolean) {
        getPickupAddressView().setTextAppearance(
            context,
            if (isLoading) R.style.body_regular_14_black_8f8f else R.style.body_regular_14_black_86
        )
    }

    fun setAddressText(text: String?) {
        addressText = text
        addressSwitcher?.setText(text)
    }

    /**
     * The selection changes only while the favourite is visible. A call made while it is hidden is
     * dropped, not saved for later.
     */
    fun setAsFavourite(isAdded: Boolean) {
        if (isFavouriteVisible()) {
            favouriteView?.isSelected = isAdded
        }
    }

    fun setAsSnapped(isSnapped: Boolean) {
        getPickupAddressView().setTextAppearance(
            context,
            if (isSnapped) R.style.body_regular_14_green else R.style.one_body_regular_16_black
        )
    }

    /**
     * zoneId is used directly as a drawable resource id. The null branch hides the zone views and
     * sets the switcher's top and bottom margins to dk_margin_10. It does not restore the
     * favourite that the non-null branch hid.
     */
    fun setAsZone(zoneDetails: OneDashboardSearchBar.UiModelInfo.LocationInfo?) {
        if (zoneDetails != null) {
            zoneNameView?.text = zoneDetails.name
            zoneEtaView?.text = zoneDetails.address
            zoneImageView?.setImageResource(zoneDetails.zoneId)

            zoneNameView?.visibility = View.VISIBLE
            zoneEtaView?.visibility = View.VISIBLE
            zoneImageView?.visibility = View.VISIBLE
            favouriteView?.visibility = View.GONE
        } else {
            zoneNameView?.visibility = View.GONE
            zoneEtaView?.visibility = View.GONE
            zoneImageView?.visibility = View.GONE

            val layoutParams = addressSwitcher?.layoutParams as ConstraintLayout.LayoutParams?
                ?: throw NullPointerException("null cannot be cast to non-null type androidx.constraintlayout.widget.ConstraintLayout.LayoutParams")
            layoutParams.topMargin = resources.getDimension(R.dimen.dk_margin_10).toInt()
            layoutParams.bottomMargin = resources.getDimension(R.dimen.dk_margin_10).toInt()
            addressSwitcher?.layoutParams = layoutParams
        }
    }

    /**
     * Replaces any click listener already on the bar. A null callback leaves a listener that does
     * nothing.
     */
    fun setCallback(searchCallback: OneDashboardSearchBar.OnCallbackListener?) {
        setOnClickListener {
            searchCallback?.onCallback()
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        containerView?.isEnabled = enabled
    }

    /**
     * Registers the listener only if the favourite is visible at this moment. If it is shown
     * later, this call attaches nothing.
     */
    fun setFavouriteCallback(listener: OneDashboardSearchBar.OnFavouriteClickListener?) {
        if (isFavouriteVisible())
            favouriteView?.setOnClickListener { listener?.onFavouriteClick() }
    }

    fun setFavouriteVisible(visible: Int) {
        favouriteView?.visibility = visible
    }

    /**
     * The argument is a dimension resource id passed to getDimension, not a pixel value. Only the
     * separator's top margin changes.
     */
    fun setImageConnectorMargin(topMarginPx: Int) {
        val layoutParams = separatorView?.layoutParams as (ConstraintLayout.LayoutParams?)
            ?: throw NullPointerException("null cannot be cast to non-null type androidx.constraintlayout.widget.ConstraintLayout.LayoutParams")
        layoutParams.setMargins(
            layoutParams.leftMargin,
            resources.getDimension(topMarginPx).toInt(),
            layoutParams.rightMargin,
            layoutParams.bottomMargin
        )
        separatorView?.layoutParams = layoutParams
    }

    fun setNameText(text: String?) {
        nameText = text
    }

    /**
     * True selects the walking icon at wrap_content size, with margins 28/14 and a visible anchor.
     * False selects the green dot, with margins 32/14, a hidden anchor and a zero separator
     * margin. It also hides the favourite on the first false call only. For example, false then
     * false again gives GONE and then VISIBLE, unless setReviewScreenPickup has already cleared
     * the flag.
     */
    fun setPickupImage(flag: Boolean) {
        if (flag) {
            pickupImageView?.setImageResource(R.drawable.ic_walking_man)
            val layoutParams = pickupImageView?.layoutParams
            if (layoutParams != null) {
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            if (layoutParams != null) {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            applyMargins(R.dimen.dk_margin_28, R.dimen.dk_margin_14)
            anchorImageView?.visibility = View.VISIBLE
        } else {
            if (firstFavouriteHidden) {
                firstFavouriteHidden = false
                favouriteView?.visibility = View.GONE
            } else {
                favouriteView?.visibility = View.VISIBLE
            }

            pickupImageView?.setImageResource(R.drawable.one_green_dot)
            applyMargins(R.dimen.dk_margin_32, R.dimen.dk_margin_14)
            anchorImageView?.visibility = View.INVISIBLE
            setImageConnectorMargin(R.dimen.dk_margin_0)
        }
    }

    fun setPrevAddress(address: String) {
        prevAddress = address
    }

    /**
     * The simple view uses the walking icon with margins 12/18. Otherwise, when snapToRoad is set,
     * the favourite is hidden and firstFavouriteHidden is cleared, so the next
     * setPickupImage(false) shows the favourite. When neither case applies, only the final line
     * runs, and that line always makes the icon visible.
     */
    fun setReviewScreenPickup(isSimpleView: Boolean) {
        if (isSimpleView) {
            pickupImageView?.setImageResource(R.drawable.ic_walking_man)

            val layoutParams = pickupImageView?.layoutParams
            if (layoutParams != null) {
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            if (layoutParams != null) {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            applyMargins(R.dimen.dk_margin_12, R.dimen.dk_margin_18)
            anchorImageView?.visibility = View.VISIBLE
        } else if (snapToRoad) {
            firstFavouriteHidden = false
            favouriteView?.visibility = View.GONE

            pickupImageView?.setImageResource(R.drawable.one_green_dot)
            anchorImageView?.visibility = View.INVISIBLE
            applyMargins(R.dimen.dk_margin_17, R.dimen.dk_margin_22)
        }
        pickupImageView?.visibility = View.VISIBLE
    }

    fun setSeparator(visibility: Int) {
        separatorView?.visibility = visibility
    }

    fun setSnapToRoadPoint(snapToRoad: Boolean) {
        this.snapToRoad = snapToRoad
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
    }

    /**
     * True hides the static icon but keeps its layout space, plays the walking animation and moves
     * only the switcher's left margin to dk_margin_14. False restores the green-dot layout that
     * setPickupImage(false) uses, but without the favourite handling.
     */
    fun setWalkingAnimation(flag: Boolean) {
        if (flag) {
            pickupImageView?.visibility = View.INVISIBLE
            showWalkingAnimation()
            anchorImageView?.visibility = View.VISIBLE

            val layoutParams = addressSwitcher?.layoutParams as ConstraintLayout.LayoutParams?
                ?: throw NullPointerException("null cannot be cast to non-null type androidx.constraintlayout.widget.ConstraintLayout.LayoutParams")
            layoutParams.setMargins(
                resources.getDimension(R.dimen.dk_margin_14).toInt(),
                layoutParams.topMargin,
                layoutParams.rightMargin,
                layoutParams.bottomMargin
            )
            addressSwitcher?.layoutParams = layoutParams
        } else {
            pickupImageView?.visibility = View.VISIBLE
            pickupImageView?.setImageResource(R.drawable.one_green_dot)
            applyMargins(R.dimen.dk_margin_32, R.dimen.dk_margin_14)
            setImageConnectorMargin(R.dimen.dk_margin_0)
            walkingLottieView?.visibility = View.INVISIBLE
            anchorImageView?.visibility = View.INVISIBLE
            stopWalkingAnimation()
        }
    }

    private fun stopWalkingAnimation() {
        // Playback runs only on API 16 and above. On older versions the animation is never
        // started, so there is nothing to cancel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            walkingLottieView?.cancelAnimation()
            walkingLottieView?.clearAnimation()
        }
    }

    /**
     * On API 16 and above the walking animation is played and the separator is moved down by
     * dk_margin_6. Below that level the static green dot is shown instead, with a zero separator
     * margin.
     */
    private fun showWalkingAnimation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            walkingLottieView?.setAnimation(R.raw.walking_man)
            walkingLottieView?.playAnimation()
            walkingLottieView?.repeatCount= 1
            walkingLottieView?.visibility = View.VISIBLE
            setImageConnectorMargin(R.dimen.dk_margin_6)
        } else {
            pickupImageView?.setImageResource(R.drawable.one_green_dot)
            setImageConnectorMargin(R.dimen.dk_margin_0)
            pickupImageView?.visibility = View.VISIBLE
        }
    }

    /**
     * Stores the name and address and saves the currently shown text as prevAddress. When the name
     * has text, the visible child is rewritten directly as the bold name, then two spaces and the
     * address if the address has text. For example, name "Home" and address "X" give "Home  X". In
     * that case newText equals the shown text, so the switcher does not animate. With no name, an
     * address "A" over shown text "Old" goes through setText and animates. Equal shown text is
     * replaced only when it is blank.
     */
    fun updatePickupText(name: String?, address: String?) {
        nameText = name
        addressText = address
        prevAddress = getPickupAddressView().text.toString()
        var currentAddress = ""
        if (WayPointUtils.hasText(name)) {
            val boldName = SpannableString(name)
            boldName.setSpan(
                StyleSpan(Typeface.BOLD),
                0,
                boldName.length,
                0
            )
            getPickupAddressView().text = ""
            getPickupAddressView().append(boldName)

            if (WayPointUtils.hasText(address)) {
                getPickupAddressView().append("  ")
                getPickupAddressView().append(addressText)
            }
            currentAddress = getPickupAddressView().text.toString()
        }
        if (address != null) {
            var newText =
                if (TextUtils.isEmpty(name)) currentAddress + address else currentAddress
            val prevText = getPickupAddressView().text.toString()
            if (newText != getPickupAddressView().text.toString()) {
                if (WayPointUtils.hasText(name)) {
                    addressSwitcher?.setText(getPickupAddressView().text)
                } else {
                    addressSwitcher?.setText(address)
                }
            } else if (WayPointUtils.isBlankText(prevText)) {
                getPickupAddressView().text = address
            }
        }
    }

    /**
     * A missing favourite view counts as not visible.
     */
    private fun isFavouriteVisible(): Boolean {
        val visibility = favouriteView?.visibility
        return visibility != null && visibility == View.VISIBLE
    }

    /**
     * Inflates the layout into the parent, finds every child view the other methods use, and only
     * then sets the switcher animations, because those need the switcher.
     */
    override fun inflateView(parent: ViewGroup): View {
        val view = ViewGroup.inflate(parent.context, R.layout.one_pickup_address_bar, parent)
        addressSwitcher = view.findViewById(R.id.txtSwitcher)
        favouriteView = view.findViewById(R.id.img_fav)
        containerView = view.findViewById(R.id.container)
        separatorView = view.findViewById(R.id.pickup_separator_vertical)
        zoneImageView = view.findViewById(R.id.img_zone)
        zoneNameView = view.findViewById(R.id.tv_zone_name)
        zoneEtaView = view.findViewById(R.id.tv_zone_eta)
        pickupImageView = view.findViewById(R.id.img_pickup)
        walkingLottieView = view.findViewById(R.id.walk_lottie)
        anchorImageView = view.findViewById(R.id.img_anchor)
        setSwitcherAnimations()
        return view
    }
}
