package yoda.utils

import android.content.Context
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import quanolor.utils.ThreadPools
import java.io.File

/**
 * Downloads images into the app's files, under a folder and name the caller picks, so they can
 * be shown later without the network.
 */
object ImageCache {

    interface StatusCallback {
        fun onStatus(status: Boolean)
    }

    /**
     * Fetches [url] and copies it to files/[folder]/[fileName]. [fallbackRes] is the image the
     * screens show while no copy is stored. The callback gets true once the file is written.
     */
    @JvmStatic
    fun loadImage(
        context: Context, url: String?, folder: String, fileName: String,
        fallbackRes: Int, callback: StatusCallback?
    ) {
        if (url.isNullOrEmpty()) {
            callback?.onStatus(false)
            return
        }
        Glide.with(context.applicationContext).asFile().load(url)
            .into(object : CustomTarget<File>() {
                override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                    ThreadPools.INSTANCE.post("ImageCache") {
                        val status = try {
                            val dir = File(context.filesDir, folder)
                            dir.mkdirs()
                            resource.copyTo(File(dir, fileName), overwrite = true)
                            true
                        } catch (e: Exception) {
                            false
                        }
                        callback?.onStatus(status)
                    }
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    callback?.onStatus(false)
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
    }
}
