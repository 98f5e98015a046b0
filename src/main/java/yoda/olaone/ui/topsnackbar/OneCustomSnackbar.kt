/*
 * Wraps a material Snackbar and forwards its dismissal to a single replaceable Callback. The
 * dismiss listener is added once in init and reads the callback only when dismissal happens, so a
 * callback set later, even after show, still receives it. Setting null stops forwarding. make is
 * the only way to create one.
 */
package yoda.olaone.ui.topsnackbar

import android.view.View
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar

/**
 * Snackbar of the connectivity bar, over the material Snackbar, with one dismiss callback at a time.
 */
class OneCustomSnackbar private constructor(private val snackbar: Snackbar) {

    private var callback: Callback? = null
    private val dismissCallback = object : BaseTransientBottomBar.BaseCallback<Snackbar>() {
        override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
            callback?.onSnackbarDismissed(this@OneCustomSnackbar, event)
        }
    }

    init {
        snackbar.addCallback(dismissCallback)
    }

    open class Callback {
        open fun onSnackbarDismissed(snackbar: OneCustomSnackbar?, event: Int) {}
    }

    /**
     * Returns this so that the call can be chained with show.
     */
    fun setCallback(callback: Callback?): OneCustomSnackbar {
        this.callback = callback
        return this
    }

    fun getView(): View = snackbar.view

    fun isShown(): Boolean = snackbar.isShown

    fun show() = snackbar.show()

    fun dismiss() = snackbar.dismiss()

    companion object {
        // Null text becomes an empty message.
        @JvmStatic
        fun make(view: View, text: CharSequence?, duration: Int): OneCustomSnackbar =
            OneCustomSnackbar(Snackbar.make(view, text ?: "", duration))
    }
}
