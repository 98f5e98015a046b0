package daltetia

import android.content.Context
import android.view.LayoutInflater
import com.lorvinor.customer.daltetia.R

/**
 * A view that displays banner information with an icon, text, and customizable background.
 */
class BannerInfoViewType1(private val context: Context): BannerInfoView(context) {

    /**
     * Inflates the view.
     *
     * @param context The context.
     */
    private fun inflateView(context: Context) {
        // This is private and does not override the parent's inflateView, which has already
        // inflated banner_info_view.
        view = LayoutInflater.from(context).inflate(R.layout.banner_info_view_t1, null,false)
        imageView = view.findViewById(R.id.banner_strip_image)
        txtView = view.findViewById(R.id.banner_text)
        rootLayout = view.findViewById(R.id.root_layout)
    }

    /**
     * This runs after the superclass init, so banner_info_view_t1 replaces all four fields. It
     * must contain the same ids.
     */
    init {
        inflateView(context)
    }
}
