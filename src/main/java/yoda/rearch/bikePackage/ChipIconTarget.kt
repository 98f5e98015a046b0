/*
 * A Glide target that puts a loaded drawable into a Chip as its icon, asking for a 200 by 200
 * image.
 */
package yoda.rearch.bikePackage

import android.graphics.drawable.Drawable

import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.chip.Chip

class ChipIconTarget(
    private val chip: Chip, private val startPadding: Int, private val endPadding: Int
) : CustomTarget<Drawable>(200, 200) {
    /**
     * When the load is cleared, the placeholder (which may be null) replaces the icon, and both
     * paddings are set again.
     */
    override fun onLoadCleared(placeholder: Drawable?) {
        chip.chipIcon = placeholder
        chip.chipStartPadding = startPadding.toFloat()
        chip.chipEndPadding = endPadding.toFloat()
    }

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        chip.chipIcon = resource
        chip.chipStartPadding = startPadding.toFloat()
        chip.chipEndPadding = endPadding.toFloat()
    }

    /**
     * A failed load leaves the chip's icon and paddings as they were.
     */
    override fun onLoadFailed(errorDrawable: Drawable?) {}
}
