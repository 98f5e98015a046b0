/*
 * Null-safe block runner and Glide image loading for image views. The URL is loaded through
 * GlideHelper, with the placeholder resource shown until the image is ready.
 */
@file:JvmName("ImageViewExtensionsKt")

package yoda.extensions

import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.request.RequestOptions
import com.lorvinor.customer.GlideHelper

fun AppCompatImageView?.runIfNotNull(block: (AppCompatImageView) -> Unit) {
    this?.run {
        block(this)
    }
}

fun AppCompatImageView.loadImage(url: String?, placeHolder: Int) {
    GlideHelper.withContext(context).load(url).placeholder(placeHolder).into(this)
}

fun AppCompatImageView.loadImageWithOptions(url: String?, placeHolder: Int, requestOptions: RequestOptions) {
    // The caller's options are applied first, so the placeholder argument overrides any
    // placeholder set in requestOptions.
    GlideHelper.withContext(context).load(url).apply(requestOptions).placeholder(placeHolder).into(this)
}
