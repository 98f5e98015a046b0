/*
 * Custom FrameLayout that inflates a nudge layout with a message and a call-to-action text into
 * itself, and lets callers fill those texts and the root background. Taps on the CTA pass through
 * a DebounceClickListener to the companion's onCtaClicked, which pushes true into
 * ctaActionLiveData for any observer.
 */
package daltetia.gps

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.MutableLiveData
import com.lorvinor.customer.daltetia.LayoutIds
import com.lorvinor.customer.daltetia.ViewIds
import daltetia.utils.Utils
import quanolor.clicklistener.DebounceClickListener

class BlackNudgeLayout constructor(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    /**
     * Looked up by id after inflation, so it is null if that id is absent; the safe calls below
     * allow for this.
     */
    private var rootLayout: ConstraintLayout? = null
    private var messageView: AppCompatTextView? = null
    private var ctaView: AppCompatTextView? = null

    /**
     * Receives true on each CTA click and never false here.
     */
    var ctaActionLiveData: MutableLiveData<Boolean> = MutableLiveData()

    init {
        inflate(context, attrs)
    }

    private fun inflate(context: Context, attrs: AttributeSet?) {
        val view = LayoutInflater.from(context).inflate(LayoutIds.nudgeWithAction, this)
        rootLayout = view.findViewById(ViewIds.rootLayout)
        messageView = view.findViewById(ViewIds.messageText)
        ctaView = view.findViewById(ViewIds.ctaText)

        ctaView?.setOnClickListener(
            DebounceClickListener { view ->
                onCtaClicked(this@BlackNudgeLayout, view)
            }
        )
    }

    /**
     * Each text is set only when Utils.isValidString accepts it; otherwise the earlier text stays.
     */
    fun setMessageAndCta(textMsg: String?, ctaText: String?) {
        if (Utils.isValidString(textMsg)) {
            messageView?.text = textMsg
        }

        if (Utils.isValidString(ctaText)) {
            ctaView?.text = ctaText
        }
    }

    fun setBackground(id: Int) {
        // An id of 0 is not a resource, so it leaves the current background as it is.
        if (id != 0) {
            rootLayout?.setBackgroundResource(id)
        }
    }

    companion object {
        private fun onCtaClicked(nudgeLayout: BlackNudgeLayout, view: View) {
            nudgeLayout.ctaActionLiveData.setValue(true)
        }
    }
}
