/*
 * Glide target that puts a loaded image on an optional menu item. A Bitmap becomes the item's
 * icon, while any other resource type or a failed load falls back to the default icon resource.
 * With a null item, every callback does nothing.
 */
package yoda.rearch.core.discovery

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.MenuItem
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class MenuIconTarget<T : Any>(
     private val defaultIconRes: Int,
     private val menuItem: MenuItem?
) : CustomTarget<T>() {
    override fun onLoadCleared(placeholder: Drawable?) {
        //no op
    }

    override fun onResourceReady(
        resource: T,
        transition: Transition<in T>?
    ) {
        if(resource is Bitmap) {
            menuItem?.icon = BitmapDrawable(resource)
        } else {
            menuItem?.setIcon(defaultIconRes)
        }
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        menuItem?.setIcon(defaultIconRes)
    }
}
