/*
 * Fills the live-location consent bottom sheet from a UiModel: one of three content blocks in the
 * location config sets the header, sub-header, button text and image, and the button click is
 * wired to the model's callback. When location is non-null and the StringUtils check on
 * OlaApp.appContext is false, turnOnGps wins; otherwise isLiveLocationOn picks liveLocationOn or
 * liveLocationOff. The callback is read from the model at click time, so a listener set after
 * binding is still reached.
 */
package yoda.livelocation

import com.lorvinor.customer.GlideHelper
import com.lorvinor.customer.app.OlaApp
import com.lorvinor.customer.databinding.LiveLocationConsentBottomSheetBinding
import com.lorvinor.customer.model.ConfigurationResponse
import com.lorvinor.customer.utils.StringUtils
import yoda.extensions.setDebounceClickListener

class LiveLocationBottomSheetView(private val viewBinding: LiveLocationConsentBottomSheetBinding) {

    class UiModel {
        var isLiveLocationOn = false
        var location: ConfigurationResponse.LiveLocation? = null
        var callback: LiveLocationListener? = null
    }

    interface LiveLocationListener {
        fun onLiveLocationEnabled(liveLocationEnable: Boolean)
    }

    /**
     * Turns off clicks while the loader spins, so repeated taps do nothing until something
     * re-enables the button; nothing here re-enables it.
     */
    private fun startLoading() {
        with(viewBinding.btnShareLiveLocation) {
            isClickable = false
            setLoading(true)
            setLoaderColor(resources.getColor(com.lorvinor.customer.R.color.dk_white))
        }
    }

    fun bindUiModel(uiModel: UiModel) {

        if (uiModel.location != null && !StringUtils.isNullOrEmpty(OlaApp.appContext)) {
            with(viewBinding) {
                uiModel.location?.turnOnGps?.apply {
                    txtHeader.text = header
                    txtSubHeader.text = description
                    btnShareLiveLocation.setButtonText(cta)
                    GlideHelper.withView(imgLive).load(img)
                        .placeholder(com.lorvinor.customer.R.drawable.background_fill_new).into(imgLive)
                }
            }
        } else if (uiModel.isLiveLocationOn) {

            with(viewBinding) {
                // When location is null, this safe call skips the block and the views keep their
                // previous content.
                uiModel.location?.liveLocationOn?.apply {
                    txtHeader.text = header
                    txtSubHeader.text = description
                    btnShareLiveLocation.setButtonText(cta)
                    // Only this branch restyles the button gray; the other branches set no style,
                    // so rebinding the same view to another state keeps gray.
                    btnShareLiveLocation.setButtonStyle(com.lorvinor.customer.R.style.button_gray_cta)
                    btnShareLiveLocation.setButtonBackground(com.lorvinor.customer.R.drawable.bg_gray_action_button)
                    GlideHelper.withView(imgLive).load(img)
                        .placeholder(com.lorvinor.customer.R.drawable.background_fill_new).into(imgLive)
                }
            }
        } else {
            with(viewBinding) {
                uiModel.location?.liveLocationOff?.apply {
                    txtHeader.text = header
                    txtSubHeader.text = description
                    btnShareLiveLocation.setButtonText(cta)

                    GlideHelper.withView(imgLive).load(img)
                        .placeholder(com.lorvinor.customer.R.drawable.background_fill_new).into(imgLive)
                }
            }
        }

        viewBinding.btnShareLiveLocation.setDebounceClickListener {

            if (StringUtils.isNullOrEmpty(OlaApp.appContext)) {
                startLoading()
            }
            // Reports the button's enabled state, not uiModel.isLiveLocationOn, to the listener.
            uiModel.callback?.onLiveLocationEnabled(viewBinding.btnShareLiveLocation.isEnabled)
            LiveLocationAnalytics.trackConsentCtaClicked()
        }
    }

    companion object
}
