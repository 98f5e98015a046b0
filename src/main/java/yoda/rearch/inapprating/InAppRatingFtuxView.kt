/*
 * Builds the content view for the in-app rating first-time prompt. On construction it inflates the
 * binding. It then fills the titles, button labels, icon and button handlers from the
 * inAppRatingFtux config in the current BookingRepository session. Button taps go to the
 * InAppRatingFtuxListener, and parentLayout exposes the root so a host can place it in a dialog.
 */
package yoda.rearch.inapprating

import android.content.Context
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.lorvinor.customer.R
import com.lorvinor.customer.databinding.InAppRatingFtuxBinding
import yoda.extensions.loadImage
import yoda.rearch.core.BookingRepository
import yoda.rearch.inapprating.InAppRatingManager.InAppRatingFtuxListener

class InAppRatingFtuxView(
    private val context: Context,
    private val listener: InAppRatingFtuxListener
) {

    init {
        initView()
    }

    private fun initView() {
        // binding must be assigned before bindContent runs, because bindContent dereferences the
        // lateinit binding.
        binding = InAppRatingFtuxBinding.inflate(LayoutInflater.from(context))
        bindContent()
    }

    fun bindContent() {
        val session = BookingRepository.getInstance().detailsLive.value
        val ftux = session?.configurationResponse?.inAppRatingFtux

        // With no session or no config, the layout keeps its default texts and the buttons get no
        // click handlers.
        ftux?.let {
            binding.apply {
                titleText.text = ftux.title
                subtitleText.text = ftux.subTitle
                positiveButton.text = ftux.positiveText
                negativeButton.text = ftux.negativeText

                icon.loadImage(ftux.iconUrl, R.drawable.icr_in_app_rating)

                positiveButton.setOnClickListener { onPositiveClicked() }
                negativeButton.setOnClickListener { onNegativeClicked() }
            }
        }
    }

    private fun onPositiveClicked() {
        listener.onPositiveClick()
    }

    private fun onNegativeClicked() {
        listener.onNegativeClick()
    }

    /**
     * Assigned in initView during construction, so it is always set by the time the constructor
     * returns.
     */
    lateinit var binding: InAppRatingFtuxBinding

    val parentLayout: ConstraintLayout
        get() = binding.root
}
