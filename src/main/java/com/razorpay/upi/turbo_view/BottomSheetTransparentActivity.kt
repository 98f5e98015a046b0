/*
 * Hosts one bottom-sheet dialog view over a transparent activity. onCreate reads intent extras,
 * builds the view named by "custom_view_class_name" by reflection, passes it the
 * dialogBackNavigation bridge, then shows the dialog. Through the bridge the view reads the
 * extras, TPV state and consent values and can toggle cancelability. Cancelling reports either a
 * link failure or a link success to RazorpayTurboUI, depending on the hosted view, and any
 * dismissal finishes the activity. onPause and onResume fade the background and forward lifecycle
 * and permission results to the view, which must already exist from onCreate.
 */
package com.razorpay.upi.turbo_view

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.razorpay.upi.AnalyticEventFlow
import com.razorpay.upi.AnalyticsEventAction
import com.razorpay.upi.Error
import com.razorpay.upi.RazorpayUpi
import com.razorpay.upi.TPVBankAccount
import com.razorpay.upi.UpiAccount
import com.razorpay.upi.turbo_view.UtilApp.trackEventBasedOnDialogView
import com.razorpay.upi.turbo_view.UtilConstants.SELECTED_BANK
import com.razorpay.upi.turbo_view.databinding.TurboRootBindingBase

class BottomSheetTransparentActivity : ToolbarActivity() {
  private lateinit var binding: TurboRootBindingBase
  /**
   * These fields mirror intent extras read in onCreate and are served to the custom view only
   * through dialogBackNavigation.
   */
  private var action: String? = null
  private var error: String? = null
  private var className: String? = null
  private var actionFlag: Boolean = false
  /**
   * Gates onBackPressed; the view can change it at runtime through setBackNavigationEnabled.
   */
  private var activeBackNavigation: Boolean = true
  /**
   * Starting cancelable and touch-outside value for the dialog; onCreate sets it false for the
   * account-fetching and UPI-setup views.
   */
  private var cancelableDialog = true
  private lateinit var customView: BottomSheetCustomView
  private lateinit var eventFlow: AnalyticEventFlow
  /**
   * Loaded from SecurePrefs; when non-null, back from BankErrorDialogView returns to bank
   * selection.
   */
  private var selectedBank: String? = null
  private var isPrefetch: Boolean = false
  private var prefetchPermissionTitleMessage: String? = null
  private var prefetchAllowButtonTitleMessage: String? = null
  private var consentMessage: String? = ""
  private var isUserConsentGiven: Boolean = false

  private var isTpv: Boolean = false
  /**
   * loadTpvBankList appends to this list without clearing it, so each call adds the bank list
   * again.
   */
  private var tpvAccountList: ArrayList<TPVBankAccount> = ArrayList()

  /**
   * Null until showDialog runs, so setBackNavigationEnabled before then changes only the flag.
   */
  private var dialog: BottomSheetDialog? = null
  companion object {
    const val TAG = "BottomSheetTransparentActivity"
  }

  private val dialogBackNavigation = object : DialogBackNavigation {
    override fun setBackNavigationEnabled(enabled: Boolean?) {
      // Updates the live dialog too, so the back key, cancel and outside taps all follow the same
      // flag.
      activeBackNavigation = enabled!!
      dialog?.apply {
        setCancelable(activeBackNavigation)
        setCanceledOnTouchOutside(activeBackNavigation)
      }
    }

    override fun getPrefetch(): Boolean {
      return this@BottomSheetTransparentActivity.isPrefetch
    }

    override fun getPrefetchPermissionTitleMessage(): String? {
      return this@BottomSheetTransparentActivity.prefetchPermissionTitleMessage
    }

    override fun getError(): String? {
      return this@BottomSheetTransparentActivity.error
    }
    override fun getActionFlag(): Boolean {
      return this@BottomSheetTransparentActivity.actionFlag
    }

    override fun getPrefetchAllowButtonTitleMessage(): String? {
      return this@BottomSheetTransparentActivity.prefetchAllowButtonTitleMessage
    }

    override fun getTpvAccountList(): java.util.ArrayList<TPVBankAccount> {
      return this@BottomSheetTransparentActivity.tpvAccountList
    }

    override fun getConsentMessage(): String? {
      return this@BottomSheetTransparentActivity.consentMessage
    }

    override fun getUserConsentGiven(): Boolean {
      return this@BottomSheetTransparentActivity.isUserConsentGiven
    }

    override fun getAction(): String? {
      return this@BottomSheetTransparentActivity.action
    }

    override fun updateTpvStatus() {
      // True only when TPV is on and the TPV instance is not in its unrestricted flow.
      isTpv = RazorpayUpi.isTpv() && (RazorpayTurboUI.getTPVInstance().isUnrestrictedFlow().not())
    }

    override fun getTpv(): Boolean {
      return this@BottomSheetTransparentActivity.isTpv
    }

    override fun loadTpvBankList() {
      tpvAccountList.addAll(RazorpayUpi.getTpvBankList())
    }

    // Logs under the event flow chosen in onCreate, so it must not be called before onCreate sets
    // eventFlow.
    override fun logClickEvent(properties: HashMap<String, Any>) {
      eventFlow.logEvent(AnalyticsEventAction.CLICKED, properties)
    }
  }

  /**
   * Fades the root background: coming up runs transparent to the translucent colour over 400 ms,
   * going down runs the reverse.
   */
  private fun animateColor(isViewComingUp: Boolean) {
    val startColor =
      ContextCompat.getColor(this@BottomSheetTransparentActivity, android.R.color.transparent)
    val endColor =
      ContextCompat.getColor(
        this@BottomSheetTransparentActivity,
        R.color.rzp_turbo_translucent_background
      )

    val colorAnimation =
      ValueAnimator.ofObject(
        ArgbEvaluator(),
        if (isViewComingUp) startColor else endColor,
        if (isViewComingUp) endColor else startColor
      )
    colorAnimation.duration = 400
    colorAnimation.interpolator = AccelerateDecelerateInterpolator()

    // Each frame sets the root background to the interpolated ARGB value.
    colorAnimation.addUpdateListener { animator ->
      binding.rootLayout.setBackgroundColor(animator.animatedValue as Int)
    }
    colorAnimation.start()
  }

  private fun getSelectedBank() {
    selectedBank = SecurePrefs.getSecure(this, SELECTED_BANK)
  }

  private fun showDialog(cancelable: Boolean, cancelableOnTouchOutside: Boolean) {
    dialog =
      BottomSheetDialog(this, com.razorpay.upi.turbo_view.R.style.Theme_AppCompat_Transparent)
    dialog?.apply {
      // The view must be set before BottomSheetBehavior.from, because its parent exists only after
      // setContentView.
      setContentView(customView)

      setCancelable(cancelable)
      setCanceledOnTouchOutside(cancelableOnTouchOutside)
      window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
      // Sim-selection and SIM-error views report a USER_CANCELED failure; any other view reports
      // success with the linked accounts.
      setOnCancelListener {
        if (className == SimSelectionDialogView::class.simpleName ||
          className == SimErrorDialogView::class.simpleName ||
          className == SingleSimErrorDialogView::class.simpleName
        ) {
          RazorpayTurboUI.getInstance()
            .onUPIAccountLinkFailure(
              Error("USER_CANCELED", "Flow aborted by the user"),
              true
            )
        } else {
          // The copy is taken first, so the callback still gets the accounts when the
          // UpiPaymentDialogView case clears the shared list.
          val linkedAccounts: MutableList<UpiAccount> = ArrayList()
          linkedAccounts.addAll(RazorpayUpi.linkedAccountsList)
          if (className == UpiPaymentDialogView::class.simpleName) {
            RazorpayUpi.linkedAccountsList.clear()
          }
          RazorpayTurboUI.getInstance().onUPIAccountLinkSuccess(linkedAccounts, -1, false)
        }
      }
      // Every dismissal, including one that follows a cancel, ends the activity.
      setOnDismissListener {
        finish()
      }
      val mBottomSheetBehavior = BottomSheetBehavior.from(customView.parent as View)
      // Opens fully expanded, and skipCollapsed makes it hide straight from expanded instead of
      // stopping at peek height.
      mBottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
      mBottomSheetBehavior.skipCollapsed = true
    }

    // Not shown while the activity is finishing, so no dialog attaches to a window that is being
    // torn down.
    if (!this@BottomSheetTransparentActivity.isFinishing) {
      dialog?.apply {
        window?.setWindowAnimations(com.razorpay.upi.turbo_view.R.style.customDialog)
      }
      dialog?.show()
    }
  }

  override fun onBackPressed() {
    // Logged on every back press, even when back navigation is disabled and nothing else happens.
    eventFlow.logEvent(AnalyticsEventAction.CLICKED, hashMapOf<String, Any>("click_text" to "back"))
    if (activeBackNavigation) {
      // Two cases go back to bank selection: account fetching in the link_vpa_and_set_upi_pin
      // action, or a bank error once a bank was saved.
      if ((className == AccountFetchingAndSelectionDialogView::class.simpleName &&
          action != null &&
          action == "link_vpa_and_set_upi_pin") ||
        (className == BankErrorDialogView::class.simpleName && selectedBank != null)
      ) {
        val intent = Intent(this, BankSelectionActivity::class.java)
        intent.putExtra("action", "link_vpa_and_set_upi_pin")
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(intent)
      } else {
        // In every other case cancellation is reported and default back handling closes the
        // activity.
        RazorpayTurboUI.getInstance().onUserCancellation()
        super.onBackPressed()
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding = DataBindingUtil.setContentView(this, R.layout.rzp_turbo_activity_transparent)
    action = intent?.extras?.getString("action")
    error = intent?.extras?.getString("error_message")
    // getBoolean returns false for a missing key, so the ?: fallback only applies when extras are
    // null.
    actionFlag = intent?.extras?.getBoolean("all_accounts_already_linked") ?: false
    className = intent?.extras?.getString("custom_view_class_name")
    isPrefetch = intent?.extras?.getBoolean("prefetch_support_flag") ?: false
    consentMessage = intent?.extras?.getString("prefetch_consent_message")
    isUserConsentGiven = intent?.extras?.getBoolean("user_consent") ?: false
    prefetchPermissionTitleMessage = intent?.extras?.getString("prefetch_permission_title")
    prefetchAllowButtonTitleMessage = intent?.extras?.getString("prefetch_allow_button_title")
    // Without a class name there is no view to build, so the activity closes before any lateinit
    // field is set.
    if (className == null) {
      Log.d("BottomSheetTransparent", "onCreate: className not passed")
      finish() // remove it from the task stack
      return
    } else {
      eventFlow = trackEventBasedOnDialogView(className!!)
    }

    // The dialog view is chosen by its simple class name from the intent
    val typicalDialogViewClass = Class.forName("com.razorpay.upi.turbo_view.${className}")
    // The named class must have a public (Activity, DialogBackNavigation) constructor (or one
    // taking its other name, TurboSessionState) and extend BottomSheetCustomView, or this throws.
    val constructor = typicalDialogViewClass.constructors.first {
      // Takes the first two-parameter constructor that matches; first throws if none does.
      it.parameterTypes.size == 2 && it.parameterTypes[0] == Activity::class.java &&
        it.parameterTypes[1].isAssignableFrom(DialogBackNavigation::class.java)
    }
    customView = constructor.newInstance(this, dialogBackNavigation) as BottomSheetCustomView

    // These two views cannot be closed by back, outside taps or cancel unless the view re-enables
    // this through the bridge.
    if (className == AccountFetchingAndSelectionDialogView::class.simpleName ||
      className == SettingUpUpiDialogView::class.simpleName
    ) {
      activeBackNavigation = false
      cancelableDialog = false
    }

    getSelectedBank()

    // The branding row is hidden or shown per the SDK flag; the safe call skips views that have no
    // such row.
    if (RazorpayUpi.hideRazorpayBranding) {
      customView
        .findViewById<LinearLayout>(com.razorpay.upi.turbo_view.R.id.brandingLayout)
        ?.visibility = GONE
    } else {
      customView
        .findViewById<LinearLayout>(com.razorpay.upi.turbo_view.R.id.brandingLayout)
        ?.visibility = VISIBLE
    }

    // The same flag drives both cancel-by-back and cancel-on-touch-outside.
    this@BottomSheetTransparentActivity.showDialog(
      this@BottomSheetTransparentActivity.cancelableDialog,
      this@BottomSheetTransparentActivity.cancelableDialog
    )
  }

  override fun onPause() {
    animateColor(false)
    // Hidden while paused; onResume shows it again after fading the background in.
    customView.visibility = INVISIBLE
    super.onPause()
  }

  override fun onRequestPermissionsResult(
    requestCode: Int,
    permissions: Array<String>,
    grantResults: IntArray
  ) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    // Forwarded so the hosted view can handle results of permission requests it started.
    customView.onRequestPermissionsResult(requestCode, permissions, grantResults)
  }

  override fun onResume() {
    super.onResume()
    animateColor(true)
    // The view refreshes before it is made visible again.
    customView.onResume()
    customView.visibility = VISIBLE
  }
}
