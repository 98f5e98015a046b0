/*
 * A pickup-address row for the booking search screen. It inflates its layout into the given parent
 * and keeps the address text, connector and pickup icon views from it. It attaches a gesture
 * listener to the bar itself, which sends taps to the click callback and press and release events
 * to the touch listener. The gesture code reads the callbacks only when a gesture happens, so
 * setCallbacks may run before or after inflation. Until inflateView has run, the setters do
 * nothing, except that setPickupImage(true) throws.
 */
package daltetia.olaone.search.booking

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lorvinor.customer.R
import daltetia.search.SearchListener
import touch.GestureListener

class OneBookingPickupAddressBar : BaseSearchAddressBar {
    private var addressView: AppCompatTextView? = null
    private var connectorView: AppCompatImageView? = null
    private var pickupImageView: AppCompatImageView? = null
    private var searchCallback: OneBookingSearchBar.OnSearchClickListener? = null
    private var searchListener: SearchListener? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    override fun getAddressText(): String? {
        return super.getAddressText()
    }

    override fun setAddressText(text: String?) {
        // Writes only the cached text view and does nothing before inflation. It does not forward
        // to the base class, while getAddressText reads from it.
        addressView?.let { it.text = text }
    }

    fun setConnectorVisibility(isVisible: Boolean) {
        // GONE also gives up the connector's layout space, so neighbouring views can move into it.
        connectorView?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
    }

    fun setPickupImage(flag: Boolean) {
        if (flag) {
            pickupImageView?.setImageResource(R.drawable.ic_walking_man)
            // The params object is changed in place. The width and height changes take effect when
            // the params are reassigned below.
            val pickupParam =
                if (pickupImageView != null) (pickupImageView?.layoutParams) else null
            pickupParam?.width = ViewGroup.LayoutParams.WRAP_CONTENT
            pickupParam?.height = ViewGroup.LayoutParams.WRAP_CONTENT

            // This cast needs an inflated icon inside a ConstraintLayout. A null icon or any other
            // params type throws here.
            val pickupLayoutParam = pickupImageView?.layoutParams as ConstraintLayout.LayoutParams
            // Only the left margin is replaced, with dk_margin_19 truncated to whole pixels. The
            // other three margins are kept.
            pickupLayoutParam.setMargins(
                resources.getDimension(R.dimen.dk_margin_19).toInt(),
                pickupLayoutParam.topMargin,
                pickupLayoutParam.rightMargin,
                pickupLayoutParam.bottomMargin
            )

            pickupImageView?.layoutParams = pickupLayoutParam
        } else {
            // Only the drawable changes. A size or margin set by an earlier true call stays in
            // place.
            pickupImageView?.setImageResource(R.drawable.green_dot)
        }
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
    }

    private fun setUpTouchListener() {
        // Each override calls the base handler first, then forwards. Null callbacks make the
        // forwarding a no-op.
        setOnTouchListener(object : GestureListener(context) {
            override fun onTap() {
                super.onTap()
                searchCallback?.onClick()
            }

            override fun onPress() {
                super.onPress()
                searchListener?.onTouchDown()
            }

            override fun onRelease() {
                super.onRelease()
                searchListener?.onTouchUp()
            }
        })
    }

    override fun inflateView(parent: ViewGroup?): View? {
        val view =
            ViewGroup.inflate(parent?.context, R.layout.one_booking_pickup_address_bar, parent)
        addressView = view.findViewById(R.id.tv_pickup)
        connectorView = view.findViewById(R.id.img_pickup_connector)
        pickupImageView = view.findViewById(R.id.img_pickup)
        // The listener goes on this bar, not on the inflated child, so the whole bar takes the
        // gestures.
        setUpTouchListener()
        return view
    }

    fun setCallbacks(
        clickCallback: OneBookingSearchBar.OnSearchClickListener?,
        touchListener: SearchListener?
    ) {
        searchCallback = clickCallback
        searchListener = touchListener
    }
}
