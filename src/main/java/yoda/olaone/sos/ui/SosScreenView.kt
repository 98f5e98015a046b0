/*
 * Drives the SOS screen from its status string. setup attaches a loop listener to the breathing
 * animation and slides the content in after 200 ms. showStatus("alerted") sets the texts and
 * starts the pulse on the duplicate background, and the slide-in's end also starts it if the
 * status is already "alerted". The pulseStarted flag allows only one start, and each run restarts
 * itself until the activity is finishing. setContactsAlerted must come before
 * showStatus("alerted"), because the description is chosen at that moment.
 */
package yoda.olaone.sos.ui

import android.app.Activity
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import com.lorvinor.customer.R
import com.lorvinor.customer.model.CustomerSession
import com.lorvinor.customer.utils.DefaultAnimationListener

/**
 * Views of the SOS alert screen of OneSosAlertActivity: the call button, the exit cross, the safe
 * button and the status texts, as SosAlertViews does for SosAlertActivity. A view missing from the
 * layout is null and its calls are skipped.
 */
class SosScreenView(private val rootView: View?, private val activity: Activity) {
  /**
   * Read by the slide-in end listener, so a status set during the slide still starts the pulse
   * when the slide finishes.
   */
  private var status = "trying"
  private var contactsAlerted = false
  /**
   * Guards against a second start when both the status change and the slide-in end reach
   * startPulse.
   */
  private var pulseStarted = false
  private val contentView: View? = rootView?.findViewById(R.id.contentParent)
  private val duplicateBackground: View? = rootView?.findViewById(R.id.duplicateBackGround)
  private val callButton: TextView? = rootView?.findViewById(R.id.callPoliceButton)
  private val safeButtonView: View? = rootView?.findViewById(R.id.i_am_safe_btn)
  private val whiteIcon: View? = rootView?.findViewById(R.id.whiteEmergencyIcon)
  private val closeButton: View? = rootView?.findViewById(R.id.closeButton)
  private val headerText: TextView? = rootView?.findViewById(R.id.emergencyHeader)
  private val descriptionText: TextView? = rootView?.findViewById(R.id.emergencyDescription)
  /**
   * A single Animation instance that its own end listener restarts on the same view, which gives a
   * continuous pulse.
   */
  private val breathAnimation: Animation = AnimationUtils.loadAnimation(activity, R.anim.breath_disappear)

  /** Sets the call button text and the pulse, then slides the content in. */
  fun setup() {
    breathAnimation.setAnimationListener(object : DefaultAnimationListener() {
      override fun onAnimationEnd(animation: Animation) {
        super.onAnimationEnd(animation)
        if (!activity.isFinishing) {
          // Once the activity is finishing the loop stops, and no further restart is queued.
          duplicateBackground?.startAnimation(breathAnimation)
        }
      }
    })
    callButton?.text = CustomerSession.getInstance(activity).getSOSText()
    val slideIn = AnimationUtils.loadAnimation(activity, R.anim.slide_in_up_page)
    slideIn.setAnimationListener(object : DefaultAnimationListener() {
      override fun onAnimationEnd(animation: Animation) {
        super.onAnimationEnd(animation)
        if ("alerted" == status) {
          startPulse()
        }
      }

      override fun onAnimationStart(animation: Animation) {
        // The content becomes visible only as the slide begins.
        contentView?.visibility = View.VISIBLE
      }
    })
    // contentView is a val, so it can be used non-null inside the lambda this safe call posts.
    contentView?.postDelayed({ contentView.startAnimation(slideIn) }, 200)
  }

  fun sosButton(): View? = callButton

  fun exitCross(): View? = closeButton

  fun safeButton(): View? = safeButtonView

  fun setContactsAlerted(alerted: Boolean) {
    contactsAlerted = alerted
  }

  fun showStatus(state: String) {
    status = state
    // Other states store the status but change no views.
    when (state) {
      "trying" -> {
        duplicateBackground?.visibility = View.GONE
        whiteIcon?.alpha = 0.5f
        headerText?.setText(R.string.sos_trying_header)
        descriptionText?.setText(R.string.sos_trying_desc)
      }
      "alerted" -> {
        duplicateBackground?.visibility = View.VISIBLE
        whiteIcon?.alpha = 1f
        headerText?.setText(R.string.sos_alerted_header)
        descriptionText?.setText(
            if (contactsAlerted) R.string.sos_alerted_desc_with_contacts
            else R.string.sos_alerted_desc_without_contacts)
        startPulse()
      }
    }
  }

  private fun startPulse() {
    if (!pulseStarted) {
      pulseStarted = true
      duplicateBackground?.startAnimation(breathAnimation)
    }
  }
}
