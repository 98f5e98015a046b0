/*
 * An Epoxy model that shows help and cancel actions for a tracked ride. Taps on each layout go to
 * the Listener of the current UiModel, and the cancel layout is hidden when isCancelVisible is
 * false.
 */
package yoda.rearch.core.rideservice.trackride

import android.view.View
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.lorvinor.customer.databinding.CancelHelpBinding
import yoda.extensions.setDebounceClickListenerWithView

abstract class HelpAndCancelView : EpoxyModelWithHolder<HelpAndCancelView.Holder>() {

    var uiModel: UiModel? = null

    override fun bind(holder: Holder) {
        // With no UiModel, bind returns before touching the holder, so the listeners and cancel
        // visibility stay as an earlier bind left them.
        var uiModel = this.uiModel ?: return
        // Listeners read the current model at click time.
        holder.binding.helpLayout.setDebounceClickListenerWithView {
            this@HelpAndCancelView.uiModel?.listener?.onHelpClick()
        }

        holder.binding.cancelLayout.setDebounceClickListenerWithView {
            this@HelpAndCancelView.uiModel?.listener?.onCancelClick()
        }
        holder.binding.cancelLayout.visibility = if(uiModel.isCancelVisible) View.VISIBLE else View.GONE
    }

    inner class Holder : EpoxyHolder() {
        /**
         * Assigned in bindView, which Epoxy runs when it creates the holder and before bind reads
         * it.
         */
        lateinit var binding: CancelHelpBinding

        override fun bindView(itemView: View) {
            binding = CancelHelpBinding.bind(itemView)
        }
    }

    class UiModel(val listener: Listener? = null,
                  var isCancelVisible :Boolean = true)

    interface Listener {
        fun onHelpClick()
        fun onCancelClick()
    }
}
