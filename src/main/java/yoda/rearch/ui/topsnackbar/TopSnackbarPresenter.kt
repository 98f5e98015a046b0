/*
 * Shows a Material snackbar pinned to the top of the screen over the given view, with the caller's
 * background colour and white text. Before showing, it moves the snackbar's layout gravity to the
 * top and adds a one-shot pre-draw listener that strips the CoordinatorLayout behavior. It also
 * swaps the window's translucent-status flag for system-bar background drawing, and adds the
 * translucent flag back after a fixed delay. After release() drops the view, showTopSnackbar does
 * nothing, while the window reference is kept.
 */
package yoda.rearch.ui.topsnackbar

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.razorpay.R
import com.google.android.material.snackbar.Snackbar as CustomSnackbar

internal class TopSnackbarPresenter {
    private var window: Window? = null
    private var view: View? = null
    private val delayMillis: Long = 3750

    constructor(view: View, activityWindow: Window) {
        this.window = activityWindow
        this.view = view
    }

    fun release() {
        view = null
    }

    fun showTopSnackbar(msg: String, length: Int, color : Int) {
        view?.let {
            val customSnackbar = CustomSnackbar.make(it, msg, length)

            val snackbarView = customSnackbar.getView()
            snackbarView.setBackgroundColor(color)
            snackbarView.findViewById<TextView>(R.id.snackbar_text).setTextColor(Color.WHITE)
            // The cast requires the snackbar to sit in a CoordinatorLayout, and the pre-draw
            // listener edits this same params object again.
            val params = snackbarView.getLayoutParams() as CoordinatorLayout.LayoutParams
            params.gravity = Gravity.TOP
            snackbarView.setLayoutParams(params)

            //set a listener that clears the behavior of the CoordinatorLayout.LayoutParams right before the first draw
            snackbarView.getViewTreeObserver().addOnPreDrawListener(TopSnackbarPreDrawListener(snackbarView))

            window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

            customSnackbar.show()

            // The translucent-status flag comes back after the fixed 3750 ms, whatever `length`
            // was passed.
            Handler(Looper.getMainLooper()).postDelayed(Runnable {
                addTranslucentStatusFlag()
            }, delayMillis)
        }
    }

    private fun addTranslucentStatusFlag() {
        window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }

    class TopSnackbarPreDrawListener(private val view: View) :
        ViewTreeObserver.OnPreDrawListener {
        /**
         * The listener unregisters itself first, so the behavior is cleared only once, and
         * returning true lets this frame draw.
         */
        override fun onPreDraw(): Boolean {
            view.getViewTreeObserver().removeOnPreDrawListener(this)
            val params = view.layoutParams as CoordinatorLayout.LayoutParams
            params.behavior = null
            return true
        }
    }

}
