/*
 * A drop-location address bar that wraps an edit field with a cross icon, a loading indicator,
 * anchor and connector icons, a read-only overlay and an add-waypoints view. inflateView inflates
 * the layout, looks up these views and starts the bar hidden with a gray background. Every view
 * field stays null until then, and each use is null-safe, so calls made earlier do nothing.
 * Callers attach listeners through setters. Focus changes turn the background green and show the
 * keyboard. Losing focus turns it gray and hides the keyboard. Text set in code goes through
 * setAddressText, which tags the field while the change is applied.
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
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lorvinor.customer.R
import daltetia.search.LoadingSearchView

class OneLocationDropAddressBar : BaseAddressBar, View.OnClickListener {
    /**
     * Cached in inflateView. hideKeyboard and requestDropFocus fetch the service again instead of
     * using this field.
     */
    private var inputMethodManager: InputMethodManager? = null
    /**
     * Read only by onClick. When it is null, the cross still hides itself and clears the text.
     */
    private var crossClickListener: CrossClickListener? = null
    private var addWayPointsListener: AddWayPointsListener? = null
    private var searchCrossImage: AppCompatImageView? = null
    private var addDropView: ConstraintLayout? = null
    private var loadingSearchView: LoadingSearchView? = null
    private var dropEditText: AppCompatEditText? = null
    private var dropImage: AppCompatImageView? = null
    private var dropContainer: View? = null
    private var anchorImage: AppCompatImageView? = null
    private var connectorImage: AppCompatImageView? = null
    private var readOnlyView: View? = null
    private var ftuxIndicatorView: ImageView? = null
    /**
     * Public, so callers can assign it directly. It gets the field's current text each time the
     * field gains focus.
     */
    var focusListener: FocusListener? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) :
            super(context, attrs, defStyle)

    interface DropAddressCallback {
        fun onAddressSelected(address: String)
    }

    interface EditorActionListener {
        fun onEditorAction(query: CharSequence?)
    }

    interface ReadOnlyClickListener {
        fun onReadOnlyClick()
    }

    interface CrossClickListener {
        fun onCrossClick()
    }

    /** The drop field took the focus, with the text it holds. */
    interface FocusListener {
        fun onFocus(text: CharSequence?)
    }

    interface AddWayPointsListener {
        fun onAddWayPointsClick()
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
    }

    override fun inflateView(parent: ViewGroup?) {
        val view = View.inflate(parent?.context, R.layout.one_location_drop_address_bar, parent)

        dropEditText = view.findViewById(R.id.et_drop)
        dropImage = view.findViewById(R.id.img_drop)
        anchorImage = view.findViewById(R.id.img_anchor)
        connectorImage = view.findViewById(R.id.img_drop_connector)
        dropContainer = view.findViewById(R.id.drop_container)
        searchCrossImage = view.findViewById(R.id.searchCross)
        searchCrossImage?.setOnClickListener(this)
        loadingSearchView = view.findViewById(R.id.loading_search_view)
        loadingSearchView?.hide()
        dropContainer?.setBackgroundResource(R.drawable.one_bg_rect_gray)
        readOnlyView = view.findViewById(R.id.readonly_view)
        addDropView = view.findViewById(R.id.addDropView)
        addDropView?.setOnClickListener(this)
        ftuxIndicatorView = view.findViewById(R.id.ftux_indicator_view)
        // The bar starts hidden, so a caller must make it visible.
        visibility = View.GONE

        inputMethodManager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        // This listener does not call onFocusChanged, so the anchor and cross updates there happen
        // only when a caller invokes it.
        dropEditText?.setOnFocusChangeListener { v, hasFocus ->
            setHighlighted(hasFocus)
            if (hasFocus) focusListener?.onFocus(dropEditText?.text)
            if (hasFocus)
                inputMethodManager?.showSoftInput(dropEditText, InputMethodManager.SHOW_IMPLICIT)
            else
                inputMethodManager?.hideSoftInputFromWindow(dropEditText?.windowToken, 0)
        }

    }

    /**
     * TextUtils.isEmpty treats a null text as empty, so the cross stays hidden. It also ends any
     * loading indicator started by showLoading.
     */
    fun refreshState() {
        if (TextUtils.isEmpty(dropEditText?.text)) searchCrossImage?.visibility =
            View.GONE
        else searchCrossImage?.visibility = View.VISIBLE
        loadingSearchView?.hide()
    }

    /**
     * With text present, all of it is selected so the first key typed replaces it. Empty text
     * hides the cross because there is nothing to clear.
     */
    fun onFocusChanged(hasFocus: Boolean) {
        if (hasFocus) {
            anchorImage?.visibility = View.VISIBLE
            if (TextUtils.isEmpty(dropEditText?.text)) {
                searchCrossImage?.visibility = View.GONE
            } else {
                dropEditText?.setSelectAllOnFocus(true)
                dropEditText?.selectAll()
                searchCrossImage?.visibility = View.VISIBLE
            }
        } else {
            hideKeyboard()
            anchorImage?.visibility = View.GONE
            searchCrossImage?.visibility = View.GONE
        }
    }

    /**
     * The read-only overlay and its click handler are removed whatever shouldFocus is. Only true
     * focuses the field and forces the keyboard open; null and false do not.
     */
    fun requestDropFocus(shouldFocus: Boolean?) {
        readOnlyView?.visibility = View.GONE
        readOnlyView?.setOnClickListener(null)
        if (shouldFocus == true) {
            dropEditText?.requestFocus()
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
        }
    }

    fun setHighlighted(highlighted: Boolean) {
        if (highlighted) dropContainer?.setBackgroundResource(R.drawable.one_bg_rect_green)
        else dropContainer?.setBackgroundResource(R.drawable.one_bg_rect_gray)
    }

    /**
     * Only the search IME action is consumed and reported with the bar's text at that moment.
     * Returning false for other actions leaves them to the field's default handling.
     */
    class EditorActionHandler(
        private val listener: EditorActionListener?,
        private val oneLocationDropAddressBar: OneLocationDropAddressBar
    )
        : TextView.OnEditorActionListener {
        override fun onEditorAction(
            view: TextView?, actionId: Int,
            event: KeyEvent?
        ): Boolean {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                listener?.onEditorAction(oneLocationDropAddressBar.dropEditText?.text)
                return true
            }
            return false
        }

    }

    /**
     * Watchers are added, never replaced, so two calls leave both watchers active; null is
     * ignored.
     */
    fun setTextWatcher(textWatcher: TextWatcher?) {
        if (textWatcher != null)
            dropEditText?.addTextChangedListener(textWatcher)
    }

    /**
     * This replaces any earlier editor action listener. A null argument still installs a handler,
     * and it consumes search actions without reporting them.
     */
    fun setEditorActionListener(editorActionListener: EditorActionListener?) {
        dropEditText?.setOnEditorActionListener(
            EditorActionHandler(
                editorActionListener, this
            )
        )
    }

    fun setConnectorVisibility(visibility: Int) {
        connectorImage?.visibility = visibility
    }

    fun setHint(hint: String?) {
        dropEditText?.setHint(hint)
    }

    /**
     * The click handler goes on the whole bar, not the edit field, and reads the text at click
     * time. A null callback leaves a listener that does nothing.
     */
    fun setCallback(callback: DropAddressCallback?) {
        this.setOnClickListener {
            if (callback != null)
                callback.onAddressSelected(dropEditText?.text.toString())
        }
    }

    /**
     * This takes over the edit field's click listener, which expand also triggers through
     * performClick.
     */
    fun setReadOnlyInfo(Callback: ReadOnlyClickListener?) {
        dropEditText?.setOnClickListener {
            Callback?.onReadOnlyClick()
        }
    }

    // The tag marks the text change as made in code while it is applied.
    fun setAddressText(address: String?) {
        // setText runs TextWatchers synchronously, so the tag is non-null only inside their
        // callbacks, where getDropTag can read it.
        dropEditText?.tag = "programatically"
        dropEditText?.setText(address)
        dropEditText?.tag = null
    }

    /**
     * This restores the focusability that collapse turns off. The keyboard request is posted so
     * that it runs after the focus request has been handled.
     */
    fun focusDropField() {
        dropEditText?.isFocusable = true
        dropEditText?.isFocusableInTouchMode = true
        dropEditText?.requestFocus()
        dropEditText?.post {
            inputMethodManager?.showSoftInput(dropEditText, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    private fun hideKeyboard() {
        val imm: InputMethodManager? =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm!!.hideSoftInputFromWindow(dropEditText?.windowToken, 0)
    }

    /**
     * Views are matched by id. The cross listener runs before the text is cleared, so it can still
     * read the old address. The clearing setText does not set the tag, so watchers see it as an
     * ordinary change.
     */
    override fun onClick(view: View) {
        if (view.id == this.searchCrossImage?.id) {
            crossClickListener?.onCrossClick()
            this.searchCrossImage?.visibility = View.GONE
            this.dropEditText?.setText("")
        } else if (view.id == this.addDropView?.id) {
            addWayPointsListener?.onAddWayPointsClick()
        }
    }

    fun setOnCrossClickListener(listener: CrossClickListener?) {
        this.crossClickListener = listener
    }

    /**
     * Only true shows the add-waypoints view; null and false hide it.
     */
    fun setAddWayPointsView(visibility: Boolean?) {
        this.addDropView?.visibility = if (visibility == true) View.VISIBLE else View.GONE
    }

    fun getDropTag(): Any? {
        return dropEditText?.tag
    }

    /**
     * If the field was never inflated, the nullable toString yields the text "null" rather than an
     * empty string.
     */
    fun getDropAddress(): String {
        return dropEditText?.text.toString()
    }

    override fun getAddress(): String = getDropAddress()

    fun setFTUXIndicatorView(visibility: Boolean) {
        ftuxIndicatorView?.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    /**
     * Scales the drop icon to 1.2, compared with 0.8 in collapse and 1 in restoreAnchor. The
     * simulated click runs any listener set by setReadOnlyInfo.
     */
    fun expand() {
        this.anchorImage?.visibility = View.VISIBLE
        dropImage?.animate()?.scaleX(1.2f)?.scaleY(1.2f)?.start();
        this.dropEditText?.performClick()
    }

    /**
     * The field stays unfocusable until focusDropField turns focusability back on.
     */
    fun collapse() {
        dropEditText?.isFocusable = false
        dropEditText?.isFocusableInTouchMode = false
        searchCrossImage?.visibility = View.GONE
        dropImage?.animate()?.scaleX(0.8f)?.scaleY(0.8f)?.start()
    }

    /**
     * refreshState later hides the loader and brings the cross back when there is text.
     */
    fun showLoading() {
        searchCrossImage?.visibility = View.GONE
        loadingSearchView?.show()
    }

    fun restoreAnchor() {
        this.anchorImage?.visibility = View.VISIBLE
        dropImage?.animate()?.scaleX(1f)?.scaleY(1f)?.start()

    }

    /**
     * Passes the state to the edit field, so typing is blocked whenever the bar is disabled.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        this.dropEditText?.setEnabled(enabled)
    }

    /**
     * Same effect as setOnAddWayPointsClickListener. Both write the one field that onClick reads.
     */
    fun setAddWayPointsClickListener(addWayPointsListenerArg: AddWayPointsListener?) {
        this.addWayPointsListener = addWayPointsListenerArg
    }

    fun getAddWayPointsClickListener(): AddWayPointsListener? {
        return addWayPointsListener
    }

    fun setOnAddWayPointsClickListener(addWayPointsListenerArg: AddWayPointsListener?) {
        this.addWayPointsListener = addWayPointsListenerArg
    }
}
