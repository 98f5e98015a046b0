/*
 * A single-line pickup address view built on BaseAddressBar. Its layout is inflated into a parent,
 * and its methods move the text field between inactive, active, read-only and edit states, show or
 * hide the clear cross, anchor and loading indicator, and pass focus, search, clear and click
 * events to small listener interfaces. The field and container are lateinit and assigned only in
 * inflateView, so any method touching them needs inflateView to have run first. Every change to
 * the cross goes through setSearchCrossVisibility, which keeps it hidden while the field is
 * disabled. The container background switches between gray and green on focus changes,
 * requestPickupFocus and hideKeyboard.
 */
package daltetia.olaone.location

import android.content.Context
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lorvinor.customer.daltetia.R
import daltetia.search.LoadingSearchView
import daltetia.utils.WayPointUtils

class OneLocationPickupAddressBar : BaseAddressBar, View.OnClickListener {
    private var pickupImage: AppCompatImageView? = null
    private var anchorImage: AppCompatImageView? = null
    private var searchCrossImage: AppCompatImageView? = null
    private var searchLoadingIcon: LoadingSearchView? = null
    /**
     * Assigned only in inflateView; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var pickupEditText: AppCompatEditText
    private lateinit var mAddressBarContainer: View
    private var onCrossClickListener: OnCrossClickListener? = null
    private var readOnlyView: View? = null
    private var connectorImage: AppCompatImageView? = null
    /**
     * Public and optional; called only when the field gains focus, never on focus loss.
     */
    var focusListener: FocusListener? = null
    private var separator: View? = null

    override fun getAddress(): String = pickupEditText.text.toString()

    override fun inflateView(viewGroup: ViewGroup?) {
        val view: View = View.inflate(viewGroup?.context, R.layout.one_location_pickup_address_bar, viewGroup)
        pickupImage = view.findViewById(R.id.img_pickup)
        anchorImage = view.findViewById(R.id.img_anchor)
        separator = view.findViewById(R.id.separator)
        pickupEditText = view.findViewById(R.id.et_pickup)
        mAddressBarContainer = view.findViewById(R.id.container)
        mAddressBarContainer.requestFocus()
        searchLoadingIcon = view.findViewById(R.id.loading_search_view)
        searchLoadingIcon?.hide()
        searchCrossImage = view.findViewById(R.id.searchCross)
        searchCrossImage?.setOnClickListener(this)
        // Must come after pickupEditText is assigned above, because the visibility check reads
        // pickupEditText.isEnabled.
        setSearchCrossVisibility(View.GONE)
        mAddressBarContainer.setBackgroundResource(R.drawable.one_bg_rect_gray)
        readOnlyView = view.findViewById(R.id.readonly_view)
        connectorImage = view.findViewById(R.id.img_pickup_connector)

        // Keeps the container background in step with focus, whether the field got focus from a
        // tap or in code, and reports the current text to focusListener.
        pickupEditText.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            setFocusBackground(hasFocus)
            if (hasFocus) focusListener?.onFocus(pickupEditText.text)
        }

    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // The bar and its field share one enabled state, which also decides whether the cross can
        // appear.
        pickupEditText.isEnabled = enabled
    }

    /**
     * Removing focusability stops taps from focusing the field until requestPickupFocus turns it
     * back on. The icon shrinks to 0.8 and stays that way until pulsePickupIcon sets it to 1.2;
     * nothing here resets it to 1.
     */
    fun setInactive() {
        pickupEditText.isFocusable = false
        pickupEditText.isFocusableInTouchMode = false
        setSearchCrossVisibility(View.GONE)
        pickupImage?.animate()
            ?.scaleX(0.8f)
            ?.scaleY(0.8f)
            ?.start()
    }

    fun setReadOnlyInfo(readOnlyClickListener: OnReadOnlyClickListener?) {
        // Replaces any earlier click listener on the field. A null callback still installs a
        // handler, and that handler does nothing.
        pickupEditText.setOnClickListener { v ->
            readOnlyClickListener?.onReadOnlyClick()
        }
    }

    fun setEditMode(editMode: Boolean) {
        // The read-only overlay and its listener are removed in both modes; only true also focuses
        // the field and forces the keyboard open.
        readOnlyView?.visibility = View.GONE
        readOnlyView?.setOnClickListener(null)
        if(editMode) {
            pickupEditText.requestFocus()
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
        }
    }

    interface OnReadOnlyClickListener {
        fun onReadOnlyClick()
    }

    fun setSeparatorVisibility(visible: Boolean): Unit? {
        // Returns Unit when showing. When hiding, it returns Unit if the separator exists and null
        // if the layout has none.
        return if (visible) {
            separator?.visibility = View.VISIBLE
            Unit
        } else {
            separator?.let { it.visibility = View.GONE }
        }
    }

    /**
     * Expects a View visibility constant such as View.VISIBLE or View.GONE.
     */
    fun setConnectorVisibility(visible: Int) {
        connectorImage?.visibility = visible
    }

    fun setCallback(onTextChangedListener: OnTextChangedListener) {
        // The click listener is set on the whole bar, not the field, and sends the field's current
        // text when the bar is tapped. It does not watch typing.
        setOnClickListener { v ->
            onTextChangedListener.onTextChanged(pickupEditText.text.toString())
        }
    }


    fun setOnCrossClickListener(listener: OnCrossClickListener?) {
        onCrossClickListener = listener
    }

    override fun onClick(v: View) {
        val viewId = v.id
        // The listener runs before the text is cleared, so it can still read the old text.
        // setText("") then fires any TextWatchers, and the field is focused again with the
        // keyboard requested.
        if (searchCrossImage?.id == viewId) {
            onCrossClickListener?.onCrossClick()
            setSearchCrossVisibility(View.GONE)
            pickupEditText.setText("")
            requestPickupFocus()
        }
    }

    fun setHint(hint: String?) {
        pickupEditText.hint = hint
    }

    fun setTextWatcher(textWatcher: TextWatcher?) {
        // Adds a watcher rather than replacing one, so calling this twice leaves both active. Null
        // is ignored.
        textWatcher?.let {
            pickupEditText.addTextChangedListener(it)
        }
    }

    fun setEditorActionListener(callback: OnEditorActionCallback?) {
        pickupEditText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the IME search action is consumed; other actions return false and get the
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    callback?.onSearchAction(pickupEditText.text)
                    return true
                }
                return false
            }
        })
    }

    fun setIsZoneIntro(enable: Boolean) {
        // Passing false does nothing, so it cannot undo an earlier true.
        if (enable) {
            pickupEditText.setTextAppearance(
                pickupEditText.context,
                R.style.one_subheading_regular_18_black_86
            )
            anchorImage?.visibility = View.GONE
            val layoutParams: ConstraintLayout.LayoutParams =
                pickupEditText.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.leftMargin = WayPointUtils.dpToPx(mAddressBarContainer.context, 18.0F)
            val verticalPadding = WayPointUtils.dpToPx(mAddressBarContainer.context, 10.0F)
            pickupEditText.setPadding(
                pickupEditText.paddingLeft,
                verticalPadding,
                pickupEditText.paddingRight,
                verticalPadding
            )
            // Assigning the params back is what makes the changed margin take effect.
            pickupEditText.layoutParams = layoutParams
            searchLoadingIcon?.let {
                val loadingParams: ConstraintLayout.LayoutParams =
                    it.layoutParams as ConstraintLayout.LayoutParams
                loadingParams.height = WayPointUtils.dpToPx(it.context, 24.0F)
                it.layoutParams = loadingParams
            }
            val containerParams: ConstraintLayout.LayoutParams =
                mAddressBarContainer.layoutParams as ConstraintLayout.LayoutParams
            containerParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
            mAddressBarContainer.layoutParams = containerParams
        }
    }

    fun setActive(isActive: Boolean) {
        if (isActive) {
            anchorImage?.visibility = View.VISIBLE
            // With an empty field the cross stays hidden. With text, the cross appears and
            // focusing selects all of it, so typing replaces the whole address.
            if (TextUtils.isEmpty(pickupEditText.text)) {
                setSearchCrossVisibility(View.GONE)
            } else {
                pickupEditText.setSelectAllOnFocus((true))
                setSearchCrossVisibility(View.VISIBLE)
            }
        } else {
            // hideKeyboard also turns the background gray, even if the field still has focus.
            hideKeyboard()
            anchorImage?.visibility = View.GONE
            setSearchCrossVisibility(View.GONE)
        }
    }

    /**
     * Shows the cross only when the field holds text, and always hides the loading indicator.
     */
    fun refreshSearchCross() {
        if (TextUtils.isEmpty(pickupEditText.text)) {
            setSearchCrossVisibility(View.GONE)
        } else {
            setSearchCrossVisibility(View.VISIBLE)
        }
        searchLoadingIcon?.hide()


    }

    fun setAddressText(text: String?) {
        // The tag is set only while setText runs synchronously. A TextWatcher that reads pickupTag
        // during the change sees "programatically" and can skip edits made in code; afterwards the
        // tag is back to null.
        pickupEditText.tag = "programatically"
        pickupEditText.setText(text)
        pickupEditText.tag = null
    }

    val pickupAddress: String
        get() = pickupEditText.text.toString()

    fun setSearchCrossVisibility(visibility: Int) {
        // When the field is disabled, any request ends in GONE, so the cross cannot appear on a
        // field that cannot be cleared.
        if (pickupEditText.isEnabled) {
            searchCrossImage?.visibility = visibility
        } else {
            searchCrossImage?.visibility = View.GONE
        }
    }

    val pickupTag: Any?
        get() = pickupEditText.tag

    fun hideKeyboard() {
        mAddressBarContainer.setBackgroundResource(R.drawable.one_bg_rect_gray)
        val imm =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the field's window token; if the field is not attached, the token is null and the
        // call does nothing.
        imm.hideSoftInputFromWindow(pickupEditText.windowToken, 0)
    }

    fun hideSearchLoading() {
        setSearchCrossVisibility(View.GONE)
        searchLoadingIcon?.hide()
    }

    fun pulsePickupIcon() {
        anchorImage?.visibility = View.VISIBLE
        pickupImage?.animate()
            ?.scaleX(1.2f)
            ?.scaleY(1.2f)
            ?.start()
    }


    /**
     * Undoes the focusability removed by setInactive. The keyboard request is posted so it runs
     * after the focus change is handled. The background is set directly because the focus listener
     * does not fire when the field already had focus.
     */
    fun requestPickupFocus() {
        pickupEditText.isFocusable = true
        pickupEditText.isFocusableInTouchMode = true
        pickupEditText.requestFocus()
        pickupEditText.post {
            val inputMethodManager =
                context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.showSoftInput(pickupEditText, InputMethodManager.SHOW_IMPLICIT)
        }
        mAddressBarContainer.setBackgroundResource(R.drawable.one_bg_rect_green)
    }

    fun setFocusBackground(hasFocus: Boolean) {
        if (hasFocus) {
            mAddressBarContainer.setBackgroundResource(R.drawable.one_bg_rect_green)
        } else {
            mAddressBarContainer.setBackgroundResource(R.drawable.one_bg_rect_gray)
        }
    }

    interface OnEditorActionCallback {
        fun onSearchAction(text: CharSequence?)
    }

    interface OnTextChangedListener {
        fun onTextChanged(text: String?)
    }

    interface OnCrossClickListener {
        fun onCrossClick()
    }

    /** The pickup field took the focus, with the text it holds. */
    interface FocusListener {
        fun onFocus(text: CharSequence?)
    }

    /**
     * Standard view constructors; each one simply passes its arguments to BaseAddressBar.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

}
