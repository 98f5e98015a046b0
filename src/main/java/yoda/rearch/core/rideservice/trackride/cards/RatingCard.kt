/*
 * Shows a titled star-rating row as an Epoxy model and turns taps into calls on the model's
 * RatingListener. bind styles the bar by whether the model is already rated, then wires the bar,
 * the change link and the whole row to the listener. The bar never keeps a user's pick: it snaps
 * back to the model's value, so the shown rating changes only when a new model is bound.
 */
package yoda.rearch.core.rideservice.trackride.cards

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.lorvinor.customer.R
import daltetia.feedback.SimpleRatingBar
import quanolor.clicklistener.DebounceClickListener

abstract class RatingCard : EpoxyModelWithHolder<RatingCard.RatingViewHolder>() {

    @EpoxyAttribute
    var uiModel: UiModel? = null

    interface RatingListener {
        fun onRatingChanged(rating: Float)
    }

    class UiModel {
        var title: String? = null
        var rating = 0f

        var listener: RatingListener? = null
    }

    /**
     * Only touches by the user are forwarded, so setting the rating in code inside bind does not
     * loop back into the listener. After forwarding, the bar is reset to the model's value. For
     * example, with a model rating of 3, a tap on 5 reports 5, and the bar shows 3 again.
     */
    private fun handleRatingChange(
        model: UiModel,
        holder: RatingViewHolder,
        ratingBar: SimpleRatingBar?,
        rating: Float,
        fromUser: Boolean
    ) {
        if (fromUser) {
            model.listener?.onRatingChanged(rating)
            holder.ratingBar.rating = model.rating
        }
    }

    /**
     * Sends the bar's current rating. Because of the reset above, that is the model's rating, or 0
     * for an unrated model.
     */
    private fun onChangeClick(model: UiModel, holder: RatingViewHolder, view: View) {
        model.listener?.onRatingChanged(holder.ratingBar.rating)
    }

    /**
     * Works the same as the change link, but for a tap anywhere on the card root.
     */
    private fun onRootClick(model: UiModel, holder: RatingViewHolder, view: View) {
        model.listener?.onRatingChanged(holder.ratingBar.rating)
    }

    override fun bind(holder: RatingViewHolder) {
        uiModel?.apply {
            holder.title.text = title
            // A rated model shows gold stars and the change link. Unrated shows gray stars, hides
            // the link and clears the bar's rating.
            if (rating > 0) {
                holder.change.visibility = View.VISIBLE
                holder.ratingBar.rating = rating
                holder.ratingBar.setFillColor(holder.ratingBar.resources.getColor(R.color.dk_rating_star_selected_golden))
            } else {
                holder.ratingBar.rating = 0f
                holder.ratingBar.setFillColor(holder.ratingBar.resources.getColor(R.color.dk_rating_star_unselected_gray))
                holder.change.visibility = View.GONE
            }

            holder.ratingBar.setOnRatingBarChangeListener { ratingBar, rating, fromUser ->
                handleRatingChange(
                    this,
                    holder,
                    ratingBar,
                    rating,
                    fromUser
                )
            }
            // Both click handlers are debounced, so rapid repeat taps do not send duplicate rating
            // callbacks.
            holder.change.setOnClickListener(DebounceClickListener { view ->
                onChangeClick(this, holder, view)
            })
            holder.rootView.setOnClickListener(DebounceClickListener { view ->
                onRootClick(this, holder, view)
            })
        }
    }

    /**
     * Views are looked up by id once per holder in bindView. They must exist in the layout, or the
     * lateinit fields fail on first use.
     */
    inner class RatingViewHolder : EpoxyHolder() {
        lateinit var title: AppCompatTextView
        lateinit var ratingBar: SimpleRatingBar
        lateinit var change: AppCompatTextView
        lateinit var rootView: ConstraintLayout
        override fun bindView(itemView: View) {
            title = itemView.findViewById(R.id.rating_title)
            ratingBar = itemView.findViewById(R.id.rating)
            change = itemView.findViewById(R.id.change)
            rootView = itemView.findViewById(R.id.ratingcard_root)
        }

    }
}
