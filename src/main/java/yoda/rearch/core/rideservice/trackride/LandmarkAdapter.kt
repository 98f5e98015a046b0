/*
 * Binds one list row per InfoCardBody, showing the landmark text, an optional landmark image and a
 * direction image. bind sets the text and direction image on every call, which overwrites content
 * left by a recycled row. iconForDirection turns the direction string into the drawable passed to
 * loadImage for that image.
 */
package yoda.rearch.core.rideservice.trackride

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView
import com.lorvinor.customer.GlideHelper
import com.lorvinor.customer.R
import com.lorvinor.customer.databinding.DirectionBottomSheetItemBinding
import yoda.extensions.StringUtils
import yoda.extensions.loadImage
import yoda.extensions.setGone
import yoda.extensions.setVisible
import yoda.rearch.models.track.TrackResponseModel
import yoda.utils.ObjectsUtils

class LandmarkAdapter(private val items: List<TrackResponseModel.InfoCardBody>): RecyclerView.Adapter<LandmarkAdapter.LandmarkViewHolder>() {
    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: LandmarkViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LandmarkViewHolder {
        // The row is inflated without its parent, so layout_ attributes on the XML root are not
        // applied.
        val view = DirectionBottomSheetItemBinding.inflate(LayoutInflater.from(parent.context))
        return LandmarkViewHolder(view)
    }

    inner class LandmarkViewHolder(private val binding: DirectionBottomSheetItemBinding): RecyclerView.ViewHolder(binding.root) {
        fun bind(listItem: TrackResponseModel.InfoCardBody) {
            binding.landmarkTxt.text = listItem.landmarkTxt
            // A null image URL hides the image; a non-null one keeps it visible, only a
            // non-empty URL is loaded, and an empty one clears the image and any earlier load.
            if(listItem.landmarkImg != null) {
                binding.landmarkImg.setVisible()
                if(ObjectsUtils.isNotEmpty(listItem.landmarkImg))
                binding.landmarkImg.loadImage(listItem.landmarkImg, 0)
                else
                GlideHelper.withContext(itemView.context).clear(binding.landmarkImg)
            } else {
                binding.landmarkImg.setGone()
            }
            // The second argument comes from the direction string: "right" gives ic_right, while a
            // null, empty or unknown value gives 0.
            binding.directionImg.loadImage(listItem.directionImg, iconForDirection(listItem.directionCta))
        }
    }

    @DrawableRes
    private fun iconForDirection(directionCta: String?): Int {
        // Null or empty is checked first, and each known word maps to one drawable; anything else
        // returns 0.
        return when {
            directionCta.isNullOrEmpty() -> 0
            StringUtils.isEqual(directionCta, "forward") -> R.drawable.ic_forward
            StringUtils.isEqual(directionCta, "right") -> R.drawable.ic_right
            StringUtils.isEqual(directionCta, "left") -> R.drawable.ic_left
            StringUtils.isEqual(directionCta, "starting") -> R.drawable.ic_starting
            else -> 0
        }
    }
}
