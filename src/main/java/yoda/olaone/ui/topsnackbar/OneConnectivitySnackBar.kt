/*
 * Shows a connectivity snackbar pinned to the top of the screen and tints the status bar to match.
 * init stores the window, view, lifecycle owner, listener and AppComponent in this singleton's
 * fields, then subscribes to connectivity events. Each event re-reads network availability, tells
 * the listener, and calls showBar, which picks the connected or disconnected model. showSnackBar
 * builds the bar, moves it to the top, makes the status bar opaque and animates its color. The
 * dismiss callbacks make the status bar translucent again unless pendingRefresh is set.
 */
package yoda.olaone.ui.topsnackbar

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.lorvinor.customer.R
import com.lorvinor.customer.app.AppComponent
import com.lorvinor.customer.utils.StringUtils
import v2.ui.topbar.state.TopBarState
import yoda.rearch.core.arch.EventObserver
import yoda.rearch.models.snackbar.MessageModel as SnackBarModel
import yoda.rearch.ui.topsnackbar.ConnectivityListener

object OneConnectivitySnackBar {
    private var snackbar: OneCustomSnackbar? = null
    /**
     * Set on ON_START and by markPendingDismiss, and cleared only by handleConnectivity; while it
     * is true, the dismiss callbacks leave the status bar opaque.
     */
    private var pendingRefresh = false
    private var connectedModel: SnackBarModel? = null
    private var disconnectedModel: SnackBarModel? = null
    /**
     * Set to false when the disconnected bar is shown and back to true when the connected bar is
     * shown, so the connected message appears only after a disconnect.
     */
    private var isIdle = true

    private var OnlineColor = 0
    private var OfflineColor = 0
    private var TransparentColor = 0

    @JvmStatic
    fun init(
        window: Window?,
        context: Context?,
        view: View?,
        lifecycleOwner: LifecycleOwner?,
        listener: ConnectivityListener?,
        viewModel: AppComponent?,
        connected: Boolean
    ) {
        OneConnectivitySnackBar.context = context
        OneConnectivitySnackBar.window = window
        // context must be non-null here; the later calls reuse the same context after this
        // non-null assertion.
        OfflineColor = ContextCompat.getColor(context!!, R.color.dk_black_86)
        OnlineColor = ContextCompat.getColor(context, R.color.online_status_bar)
        TransparentColor = ContextCompat.getColor(context, R.color.status_bar_trans)

        with(OneConnectivitySnackBar) {
            this.view = view
            this.lifecycleOwner = lifecycleOwner
            this.listener = listener
            this.viewModel = viewModel
            isConnected = connected
        }
        // Runs last because it reads viewModel and lifecycleOwner; when viewModel is non-null,
        // lifecycleOwner must be non-null too.
        subscribeToConnectivity()
    }

    private var context: Context? = null
    private var window: Window? = null
    private var view: View? = null
    private var lifecycleOwner: LifecycleOwner? = null
    private var listener: ConnectivityListener? = null
    private var viewModel: AppComponent? = null

    private var isConnected = false

    private fun handleConnectivity() {
        // The event's Boolean payload is ignored, and availability is read again from the view's
        // context.
        val isConnected = StringUtils.isNetworkAvailable(view?.context)

        // Cleared before showBar, so the callbacks of the bar shown next can restore the
        // translucent flag.
        pendingRefresh = false
        this.isConnected = isConnected
        listener?.onStatusChanged(this.isConnected)
        showBar(this.isConnected)
    }

    /**
     * On the next ON_START it replays the last known state and then removes itself. Each init
     * registers a fresh instance.
     */
    private class ConnectivityLifecycleObserver : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        private fun ping() {
            pendingRefresh = true
            listener?.onStatusChanged(isConnected)
            showBar(isConnected)

            lifecycleOwner?.lifecycle?.removeObserver(this)
        }
    }

    private fun animateStatusBar() {
        // The target color is captured once, so a state change during the 500 ms animation does
        // not change this animation's end color.
        val endColor = if (isConnected) OnlineColor else OfflineColor
        val colorAnimation = ValueAnimator.ofFloat(0f, 1f) // 0 is start, 1 is end


        colorAnimation.addUpdateListener { animator -> applyStatusBarColor(endColor, animator) }
        colorAnimation.setDuration(500).start()
    }

    private fun applyStatusBarColor(
        endColor: Int,
        animator: ValueAnimator
    ) {
        val position = animator.animatedFraction
        val blended = blendColor(TransparentColor, endColor, position)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            window?.setStatusBarColor(blended)
        }
    }

    /**
     * Interpolates each RGB channel linearly and drops alpha, so the result is opaque. For
     * example, a red channel going from 0 to 200 at ratio 0.25 gives 0*0.75 + 200*0.25 = 50.
     * Fractions are truncated by toInt.
     */
    fun blendColor(
        from: Int,
        to: Int,
        ratio: Float
    ): Int {
        val inverseRatio = 1f - ratio
        val r = Color.red(to) * ratio + Color.red(from) * inverseRatio
        val g = Color.green(to) * ratio + Color.green(from) * inverseRatio
        val b = Color.blue(to) * ratio + Color.blue(from) * inverseRatio
        return Color.rgb(r.toInt(), g.toInt(), b.toInt())
    }

    fun dismiss() {
        addTranslucentFlag()
        if (snackbar != null) {
            snackbar!!.dismiss()
        }
    }

    fun showBar(isConnected: Boolean) {
        // Below Lollipop no bar is shown, and the listener is still notified by the callers.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {return}
        initModels()
        val model = if (isConnected) connectedModel else disconnectedModel
        if (!isConnected) {
            isIdle = false
            showSnackBar(view, model)
            snackbar?.setCallback(DisconnectedDismissCallback())
        } else {
            // If the device is connected and no disconnect bar was shown, nothing happens.
            if (!isIdle) {
                isIdle = true
                showSnackBar(view, model)
                snackbar?.setCallback(ConnectedDismissCallback())
            }
        }
    }

    @JvmStatic
    fun markPendingDismiss() {
        dismiss()
        pendingRefresh = true
    }

    /**
     * Both models are built lazily on first use and then reused for the process's lifetime.
     */
    private fun initModels() {
        if (connectedModel == null) {
            connectedModel = SnackBarModel.Builder()
                .backgroundColor(Color.parseColor("#54A624"))
                .length(0)
                .message("You are connected to internet now")
                .dismissable(false)
                .textColor(Color.WHITE)
                .build()
        }
        if (disconnectedModel == null) {
            disconnectedModel = SnackBarModel.Builder()
                .backgroundColor(Color.parseColor("#C91A3A"))
                .length(-2)
                .message("Could not connect to internet")
                .dismissable(true)
                .textColor(Color.WHITE)
                .build()
        }
    }

    private fun addTranslucentFlag() {
        if (window != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            window!!.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    private fun subscribeToConnectivity() {
        // Removing the existing observers first stops repeated init calls from stacking duplicate
        // event observers on the same owner.
        viewModel?.getConnectivityEvents()?.removeObservers(lifecycleOwner!!)
        viewModel?.getConnectivityEvents()
            ?.observe(lifecycleOwner!!, EventObserver<Boolean> { handleConnectivity() })
        lifecycleOwner?.lifecycle?.addObserver(ConnectivityLifecycleObserver())
    }

    private class ConnectedDismissCallback : OneCustomSnackbar.Callback() {
        override fun onSnackbarDismissed(snackbar: OneCustomSnackbar?, event: Int) {
            super.onSnackbarDismissed(snackbar, event)
            if (snackbar != null) {
                // Restores translucency only if no disconnect happened since this bar was shown,
                // the bar is gone, and no refresh is pending. The callback is then detached in
                // both cases.
                if (isIdle && !snackbar.isShown() && !pendingRefresh) {
                    addTranslucentFlag()
                }
                snackbar.setCallback(null)
            }
        }
    }

    private class DisconnectedDismissCallback : OneCustomSnackbar.Callback() {
        override fun onSnackbarDismissed(snackbar: OneCustomSnackbar?, event: Int) {
            super.onSnackbarDismissed(snackbar, event)
            if (snackbar != null) {
                // The mirror of the connected case: it requires isIdle to still be false, so a
                // connected bar that has replaced it suppresses the restore.
                if (!isIdle && !snackbar.isShown() && !pendingRefresh) {
                    addTranslucentFlag()
                }
                snackbar.setCallback(null)
            }
        }
    }

    private fun showSnackBar(
        view: View?,
        model: SnackBarModel?
    ) {
        // A null model shows nothing and leaves the previous snackbar reference untouched.
        if (model == null) return
        snackbar = OneCustomSnackbar.make(
            view!!,
            model.message,
            model.length
        )

        val tsView = snackbar?.getView()
        tsView?.setBackgroundColor(model.backgroundColor)
        val textView =
            tsView?.findViewById<TextView>(com.karumi.dexter.R.id.snackbar_text)
        textView?.setTextColor(model.textColor)
        textView?.setTypeface(context?.let { ResourcesCompat.getFont(it, R.font.gentona) })

        // Show the bar at the top of the screen
        val params = tsView?.getLayoutParams() as CoordinatorLayout.LayoutParams
        // The cast above needs the snackbar view to sit in a CoordinatorLayout; any other parent
        // makes it throw.
        params.gravity = Gravity.TOP
        tsView?.setLayoutParams(params)
        // Only dismissable models get the pre-draw listener that strips the view's layout
        // behavior.
        if (model.canDismiss && tsView != null) {
            tsView.viewTreeObserver.addOnPreDrawListener(
                SnackBarPreDrawListener(tsView)
            )
        }
        // The status bar must draw its own background and not be translucent, or the animated
        // color would not show.
        window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        animateStatusBar()
        TopBarState.onShow()
        snackbar?.show()
    }

    private class SnackBarPreDrawListener(private val view: View) :
        ViewTreeObserver.OnPreDrawListener {
        /**
         * Runs once: it unregisters itself, sets the CoordinatorLayout behavior to null before the
         * first draw, and returns true so drawing proceeds.
         */
        override fun onPreDraw(): Boolean {
            view.viewTreeObserver.removeOnPreDrawListener(this)
            val lp = view.layoutParams as CoordinatorLayout.LayoutParams
            lp.setBehavior(null)
            return true
        }
    }
}
