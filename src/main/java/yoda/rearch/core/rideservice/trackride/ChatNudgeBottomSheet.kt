/*
 * Shows a bottom sheet that nudges the user toward chat, built from the communication details of a
 * track response. The constructor inflates the layout, creates the dialog and fills it in one
 * pass, so the content is fixed once the object exists. The hero section shows the title, subtitle
 * and icon, and up to two CTA buttons send their action string to ChatNudgeListener. Callers then
 * control visibility with show and dismiss.
 */
package yoda.rearch.core.rideservice.trackride

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lorvinor.customer.R
import daltetia.upsell.HeroSectionView
import yoda.extensions.setDebounceClickListener
import yoda.rearch.models.track.TrackResponseModel

class ChatNudgeBottomSheet(context: Context, private val communicationDetails: TrackResponseModel.CommunicationDetails?,
                           private val listener: ChatNudgeListener) {

    private val dialog: BottomSheetDialog

    init {
        // The view is inflated with no parent; the dialog attaches it in setupView.
        val view = LayoutInflater.from(context).inflate(layoutId, null, false)
        dialog = BottomSheetDialog(context, R.style.bottomSheetDialogStyle)
        setupView(context, view)
    }

    private val layoutId get() = R.layout.chat_nudge_bottomsheet

    private fun setupView(context: Context, mainView: View) {
        // The content view must be set first, because mainView has no parent until the dialog
        // attaches it, and the parent is needed for BottomSheetBehavior.
        dialog.setContentView(mainView)
        dialog.setCanceledOnTouchOutside(true)
        val parent = mainView.parent as View
        val behavior = BottomSheetBehavior.from(parent)
        // The sheet opens fully expanded and cannot be swiped away. It still closes on an outside
        // touch or through dismiss.
        behavior.isHideable = false
        behavior.state = BottomSheetBehavior.STATE_EXPANDED

        // When communicationDetails is null, the layout is shown with none of its views filled in.
        communicationDetails?.let { data ->
            val view = mainView.findViewById<HeroSectionView>(R.id.chat_nudge_hero_layout)
            val model = HeroSectionView.HeroViewUiModel()
            model.title = data.title
            model.description=data.subTitle
            model.iconUrl = data.iconUrl
            (view.descriptionView.layoutParams as ViewGroup.MarginLayoutParams).let {
                // Sets the description's top margin from a dimension resource, converted to whole
                // pixels by truncation.
                it.topMargin = context.resources.getDimension(R.dimen.margin_12).toInt()
            }
            // The hero section's link view is always hidden in this sheet.
            view.linkView.visibility = View.GONE

            view.setHeroUiData(model)
            data.ctasList?.let {
                // With three CTAs, indices 0 and 1 fill the top and bottom buttons and index 2 is
                // dropped. With one CTA, the bottom button keeps its layout defaults and gets no
                // click listener.
                val size = it.size
                // at most the first two CTAs are shown
                (0 until size).takeWhile { index -> index <= 1 }.forEach { index ->
                    val cta = it[index]
                    if (index == 0) {
                        val button = mainView.findViewById<AppCompatTextView>(R.id.button_top)

                        button.setDebounceClickListener { listener.onAction(cta.action) }
                        button.text = cta.title.toString()
                        // A prominent CTA gets the primary text style and black background;
                        // otherwise the secondary style and background are used.
                        if (cta.isProminent) {
                            button.setTextAppearance(context, R.style.button_primary_action_style)
                            button.setBackgroundResource(R.drawable.bgr_black_action_button)
                        } else {
                            button.setTextAppearance(context, R.style.button_secondary_action_style)
                            button.setBackgroundResource(R.drawable.bg_secondary_button)
                        }
                    } else if (index == 1) {
                        val button = mainView.findViewById<AppCompatTextView>(R.id.button_bottom)

                        button.setDebounceClickListener { listener.onAction(cta.action) }
                        button.text = cta.title.toString()
                        if (cta.isProminent) {
                            button.setTextAppearance(context, R.style.button_primary_action_style)
                            button.setBackgroundResource(R.drawable.bgr_black_action_button)
                        } else {
                            button.setTextAppearance(context, R.style.button_secondary_action_style)
                            button.setBackgroundResource(R.drawable.bg_secondary_button)
                        }
                    }
                }
            }
        }
    }

    fun dismiss() {
        dialog.dismiss()
    }

    fun show() {
        dialog.show()
    }
    /**
     * Receives the tapped CTA's action, which may be null.
     */
    interface ChatNudgeListener {
        fun onAction(action: String?)
    }
}
