/*
 * Defines an Epoxy model that shows a single trip-details button. bind fills the button's text
 * from uiModel. The click forwards to the listener stored in that model. TripDetailHolder binds
 * the view through view binding, and UiModel defines equality over its text and listener.
 */
package yoda.rearch.core.rideservice.trackride

import android.view.View
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.lorvinor.customer.databinding.TripDetailsButtonBinding
import yoda.extensions.setDebounceClickListenerWithView

abstract class TripDetailView : EpoxyModelWithHolder<TripDetailView.TripDetailHolder>() {

    var uiModel: UiModel? = null

    /**
     * When uiModel is null, bind leaves the button's text and click handling untouched.
     */
    override fun bind(holder: TripDetailHolder) {
        uiModel?.let { uiModel ->
            holder.binding.tripDetailsButton.let { btn ->
                btn.setDebounceClickListenerWithView {
                    // The click reads this.uiModel at click time, not the value captured at bind,
                    // so it invokes the listener of whatever model is set when tapped.
                    this.uiModel?.clickListener?.invoke()
                }
                btn.text = uiModel.buttonText
            }
        }
    }

    inner class TripDetailHolder : EpoxyHolder() {

        /**
         * The binding is set in bindView; reading it before then throws.
         */
        lateinit var binding: TripDetailsButtonBinding

        override fun bindView(itemView: View) {
            binding = TripDetailsButtonBinding.bind(itemView)
        }
    }

    class UiModel(val buttonText: String, val clickListener: (() -> Unit)?) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is UiModel) return false

            if (buttonText != other.buttonText) return false
            // The listener is compared with !=, so two models with the same text but different
            // listener objects are not equal.
            if (clickListener != other.clickListener) return false

            return true
        }

        override fun hashCode(): Int {
            var result = buttonText.hashCode()
            result = 31 * result + (clickListener?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "UiModel(buttonText=$buttonText, clickListener=$clickListener)"
        }

    }
}
