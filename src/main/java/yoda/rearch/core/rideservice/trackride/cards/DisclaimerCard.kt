/*
 * Epoxy model that fills the info_item layout from a UiModel: a header, a subtitle, an optional
 * image loaded with Glide and an optional rounded background colour. The holder creates the view
 * binding once for its view, and bind copies the UiModel fields onto those views each time Epoxy
 * binds the model.
 */
package yoda.rearch.core.rideservice.trackride.cards

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.core.content.ContextCompat
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lorvinor.customer.R
import com.lorvinor.customer.databinding.InfoItemBinding
import daltetia.isHexColor
import daltetia.utils.Utils
import daltetia.utils.setAppCompatTextViewHeading
import yoda.extensions.isValidString

@EpoxyModelClass(layout = R.layout.info_item)
abstract class DisclaimerCard: EpoxyModelWithHolder<DisclaimerCard.DisclaimerHolder>() {

    /**
     * UiModel has no equals override, so Epoxy compares this attribute by reference: a new
     * instance counts as a change, but changing fields on the same instance does not.
     */
    @EpoxyAttribute
    var uiModel: UiModel? = null

    /**
     * Epoxy calls bindView before bind, so the lateinit binding is set by the time bind reads it.
     */
    inner class DisclaimerHolder: EpoxyHolder() {
        lateinit var binding: InfoItemBinding
        override fun bindView(itemView: View) {
            binding = InfoItemBinding.bind(itemView)
        }
    }

    /**
     * Every field is nullable, and a null field hides or skips its view.
     */
    class UiModel {
        var header: String? = null
        var subtitle: String? = null
        var imageUrl: String? = null
        var backgroundColor: String? = null
    }

    /**
     * Does nothing when uiModel is null.
     */
    override fun bind(holder: DisclaimerHolder) {
        uiModel?.let { uiModel ->
            holder.binding.run {
                // Only null hides the header: an empty string still leaves the TextView visible,
                // with no text.
                uiModel.header?.let {
                    tvInfoHeader.visibility = View.VISIBLE
                    tvInfoHeader.text = uiModel.header
                    tvInfoHeader.setAppCompatTextViewHeading()
                } ?: tvInfoHeader.setVisibility(View.GONE)
                uiModel.subtitle?.let {
                    tvInfoDesc.visibility = View.VISIBLE
                    tvInfoDesc.text = uiModel.subtitle
                } ?: tvInfoDesc.setVisibility(View.GONE)
                // A null or empty URL skips the Glide request and leaves imgInfo as it is.
                uiModel.imageUrl?.takeIf { it.isNotEmpty() }?.let {
                    // transparent image is used both while loading and on failure
                    val drawable = ContextCompat.getDrawable(root.context, R.drawable.drawable_transparent_image)
                    val requestOptions = RequestOptions()
                        .placeholder(drawable)
                        .error(drawable)
                    Glide.with(root.context)
                        .asDrawable()
                        .load(it)
                        .apply(requestOptions)
                        .into(imgInfo)
                }
                uiModel.backgroundColor?.let { backgroundColor ->
                    if (isValidString(backgroundColor) && backgroundColor.isHexColor()){
                        val radius = Utils.dpToPixels(root.context, 6f)
                        val shape = GradientDrawable().apply {
                            setShape(GradientDrawable.RECTANGLE)
                            // GradientDrawable takes eight values, an x and a y radius for each of
                            // the four corners, so every corner is rounded by the same radius.
                            cornerRadii = floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius
                            )
                            setColor(Color.parseColor(backgroundColor))
                        }
                        root.background = shape
                    }
                }
            }
        }
    }
}
