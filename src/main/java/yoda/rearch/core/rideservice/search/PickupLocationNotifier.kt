/*
 * Builds a standalone notice view about the pickup point. The constructor inflates the layout
 * without a parent and binds its text and animation views. When a ScreenConfig is present, it also
 * fills the header texts, logs the shown event and sets up the looping Lottie animation. Callers
 * place contentView themselves and call stopWalkingAnimation when they are done.
 */
package yoda.rearch.core.rideservice.search

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import com.airbnb.lottie.LottieDrawable
import com.lorvinor.customer.R
import daltetia.widget.CustomLottieAnimationView
import yoda.rearch.models.ScreenConfig

class PickupLocationNotifier(
    context: Context,
    private val screenConfig: ScreenConfig?
) {
    lateinit var contentView: View
        private set

    private lateinit var headerTextView: AppCompatTextView
    private lateinit var subHeaderTextView: AppCompatTextView
    private lateinit var walkingLottieView: CustomLottieAnimationView
    private lateinit var walkImageView: ImageView
    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
            as LayoutInflater
        // The layout is inflated with a null root and attachToRoot set to false, so the caller
        // decides where contentView goes.
        contentView = inflater.inflate(
            R.layout.pickup_location_notifier,
            null, false
        )
        bindViews(contentView)
        updateContent()
    }

    private fun bindViews(contentView: View) {
        headerTextView = contentView.findViewById(R.id.header_txt)
        subHeaderTextView = contentView.findViewById(R.id.sub_header_txt)
        walkingLottieView = contentView.findViewById(R.id.lottie_view)
        walkImageView = contentView.findViewById(R.id.walk_image)
    }

    private fun updateContent() {
        // With a null screenConfig, no text is set, no event is logged and the animation views
        // keep their XML state.
        screenConfig?.let {
            // The header is logged with the source discovery each time a notifier is built with a
            // config.
            LocationChangeNotifierAnalytics.showFarScreen("discovery", it.header)
            headerTextView.text = it.header
            if (it.subHeader != null) {
                subHeaderTextView.text = it.subHeader
                subHeaderTextView.visibility = View.VISIBLE
            } else {
                subHeaderTextView.visibility = View.GONE
            }
            startWalkingAnimation()
        }
    }

    private fun startWalkingAnimation() {
        // Swaps the static walk image for the Lottie view. The infinite repeat count makes any
        // playback loop until stopWalkingAnimation cancels it.
        walkImageView.visibility = View.GONE
        walkingLottieView.visibility = View.VISIBLE
        walkingLottieView.setAnimation(R.raw.map_pin_animation)
        walkingLottieView.stopAnimation()
        walkingLottieView.repeatCount = LottieDrawable.INFINITE
        walkingLottieView.visibility = View.VISIBLE
    }

    fun stopWalkingAnimation() {
        // cancelAnimation halts the Lottie drawable and clearAnimation clears any view Animation;
        // the view itself stays visible.
        walkingLottieView.cancelAnimation()
        walkingLottieView.clearAnimation()
    }
}
