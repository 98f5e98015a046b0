package daltetia

import android.graphics.Bitmap
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.request.RequestOptions
import com.lorvinor.customer.daltetia.R

/**
 * Extension function on [AppCompatImageView] to set a default image from a [Bitmap] or icon.
 *
 * If a valid [Bitmap] is provided, it sets the image directly. Otherwise, it sets the given icon resource.
 *
 * @param bitmap The [Bitmap] to be set as the image. If null, the default icon is used.
 * @param icon The drawable resource ID to use if the bitmap is null.
 */
fun AppCompatImageView.setBitmapOrIcon(bitmap: Bitmap?, @DrawableRes icon: Int) {
    // let returns Unit, so the icon is used only when bitmap is null.
    bitmap?.let {
        this.setImageBitmap(it)
    } ?: this.setImageResource(icon)
}

/**
 * Creates a [RequestOptions] object that uses the mock image as placeholder and error drawable.
 */
fun createMockImageOptions(): RequestOptions {
    // This returns a new RequestOptions on each call, so callers can modify it freely.
    val mockDrawableRes = R.drawable.drawable_mock_image
    return RequestOptions()
        .placeholder(mockDrawableRes)
        .error(mockDrawableRes)
}
