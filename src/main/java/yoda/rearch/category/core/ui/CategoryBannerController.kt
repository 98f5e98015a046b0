/*
 * Drives two Compose strips on a category screen, a top banner and a coin burn view, from LiveData
 * held by the shared view model. onViewCreated finds both views, sets their Compose content and
 * then starts observing. Each spanDataLive emission shows or hides the banner and reports the
 * result through visibilityCallback. Each couponTextLive emission sets the flag that gates the
 * coin burn view. onCategorySelected asks the view model to refresh both strips, and onPause
 * resets that state so the next selection asks again. setCategoryAnalytics has to run before any
 * analytics path, and release drops the view references.
 */
package yoda.rearch.category.core.ui

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import com.lorvinor.composeui.category.CategoryBannerInfoComposeView
import com.lorvinor.composeui.category.TopCategoryBanner
import com.lorvinor.composeui.category.coin.BurnCoinComposeView
import com.lorvinor.composeui.models.CategoryBannerComposeData
import com.lorvinor.composeui.models.CategoryBannerComposeModel
import com.lorvinor.composeui.models.ImageDetails
import com.lorvinor.customer.R
import daltetia.model.CategoryInfo
import daltetia.utils.Utils
import yoda.extensions.isValid
import yoda.rearch.category.CategoryAnalytics
import yoda.rearch.category.core.CategoryBaseViewModel
import yoda.rearch.category.core.ui.kotlinstub.ViewLifecycleListener
import yoda.rearch.models.FeaturesItem

/**
 * Holds no data of its own beyond the view references and two flags; the content comes from the
 * view model's LiveData.
 */
internal class CategoryBannerController(

    private val viewModel: CategoryBaseViewModel

) : ViewLifecycleListener {

    /**
     * Null until onViewCreated finds R.id.banner_strip_compose and again after release; while it
     * is null, the show and hide calls do nothing.
     */
    private var bannerView: ComposeView? = null

    private var coinBurnView: ComposeView? = null

    /**
     * Receives the banner's new visibility on every spanDataLive emission, whether the banner was
     * shown or hidden.
     */
    var visibilityCallback: ((Boolean) -> Unit)? = null

    /**
     * Stops onCategorySelected from asking again for the same category; onPause clears it.
     */
    private var bannerShown: Boolean = false

    private var isCoinBurnEnabled: Boolean = false

    /**
     * lateinit, so reading it before setCategoryAnalytics throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var categoryAnalytics: CategoryAnalytics

    val bannerViews
        get() = bannerView

    private fun hideBannerView() {
        bannerView?.visibility = View.GONE
    }

    private fun showBannerView() {
        bannerView?.visibility = View.VISIBLE
    }

    private fun observeViewModel(viewLifeCycleOwner: LifecycleOwner) {

        viewModel.spanDataLive.observe(viewLifeCycleOwner) {
            val spannableInfo = it?.spannableData
            // A null emission, null spannableData or content that fails isValid all count as not
            // shown.
            val bannerViewShown = if (spannableInfo != null) spannableInfo.content.isValid() else false
            if (bannerViewShown) {
                showBannerView()
                // Logged on every valid emission, not only the first one.
                viewModel.analytics.trackCoinBannerViewed(spannableInfo?.content, it?.categoryDetails?.categoryRightText, it?.categoryDetails?.selectedCategory)
            } else {
                hideBannerView()
            }

            visibilityCallback?.invoke(bannerViewShown)
        }

        viewModel.couponTextLive.observe(viewLifeCycleOwner) {
           // All three checks must pass; a coupon with valid text but an invalid selectedCategory
           // still hides the coin burn view.
           if (it != null && it.text.isValid() && it.selectedCategory.isValid()) {
               // The else branch clears this flag, so showCoinBurnIfEnabled shows the view again
               // only while the coupon text stays valid.
               isCoinBurnEnabled = true
               showCoinBurnIfEnabled()
               // A switch with no value yet is reported as off.
               categoryAnalytics.trackCoinToggleView(it.selectedCategory, it.text, true, viewModel.coinBurn.getSwitchState().value ?: false)
           } else {
               isCoinBurnEnabled = false
               hideCoinBurn()
           }
        }
    }

    fun showCoinBurnIfEnabled() {
        if (isCoinBurnEnabled) {
            coinBurnView?.visibility = View.VISIBLE
        }
    }

    fun onCategorySelected(categoryInfo: CategoryInfo, isCategoryChanged: Boolean, selectedCategory: String) {
        // Pricing data must already be loaded. If it is null, nothing is requested and bannerShown
        // stays false, so a later call retries. After one request, a repeat call with
        // isCategoryChanged false is skipped until onPause resets the flag.
        if (viewModel.pricingDataLive.value != null && (!bannerShown || isCategoryChanged)) {
            viewModel.updateGenericSpan(categoryInfo.bannerInfoKey, "map_banner", selectedCategory, categoryInfo.rightText)
            // The switch state is passed as it is and may be null.
            viewModel.updateCoinBurn(categoryInfo.bannerInfoKey, "coins_redemption", selectedCategory, viewModel.coinBurn.getSwitchState().value)
            bannerShown = true
        }
    }

    fun hideCoinBurn() {
        // The hide event is logged only when the view was actually visible, so repeated hides
        // record it once.
        if (coinBurnView?.visibility == View.VISIBLE) {
            categoryAnalytics.trackCoinToggleView(viewModel.categoryIdLive.value, null, false, viewModel.coinBurn.getSwitchState().value ?: false)
        }
        coinBurnView?.visibility = View.GONE
    }

    override fun onPause() {
        super.onPause()
        // Clearing span data and resetting the flag together make the next onCategorySelected
        // request both strips again.
        viewModel.clearSpanData()
        bannerShown = false
    }

    override fun onViewCreated(view: View, viewLifeCycleOwner: LifecycleOwner) {
        bannerView = view.findViewById<ComposeView?>(R.id.banner_strip_compose)?.apply {
            // The composition is disposed when the view tree's lifecycle is destroyed, not when
            // the view is detached.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                TopCategoryBanner(
                    viewModel.spanDataLive.switchMap { MutableLiveData(it?.spannableData) }
                )
            }
        }

        coinBurnView = view.findViewById<ComposeView?>(R.id.coin_burn_compose_view)?.apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                BurnCoinComposeView(viewModel.coinBurn)
            }
        }

        // Measure the banner as soon as it is attached so its size is known
        bannerView?.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                bannerViews?.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            }

            override fun onViewDetachedFromWindow(v: View) {
            }
        })
        // Observing starts after both views are bound, so the first emissions act on real views.
        observeViewModel(viewLifeCycleOwner)
    }

    fun setCategoryAnalytics(categoryAnalytics: CategoryAnalytics) {
        this.categoryAnalytics = categoryAnalytics
    }

    fun setBannerBottomMargin(value: Float){
        val burnCoinView= this.coinBurnView
        if(burnCoinView != null) {
            val layoutParam = burnCoinView.layoutParams
            if (layoutParam is ViewGroup.MarginLayoutParams) {
                // The value is taken as dp and converted to pixels; params that are not
                // MarginLayoutParams are left untouched.
                layoutParam.bottomMargin = Utils.dpToPx(burnCoinView.context, value)
                burnCoinView.layoutParams = layoutParam
            }
        }
    }

    fun showBannerSheet(
        fragmentManager: FragmentManager?,
        infoKey: String?,
        categoryId: String?,
        infoText: String?,
        bannerInfo: FeaturesItem?
    ) {
        // This event is logged before the null check, so it fires even when no sheet is shown.
        categoryAnalytics.trackBannerInfoSheet(infoKey, categoryId)
        if (fragmentManager == null || infoKey == null || bannerInfo == null) {
            return
        }
        categoryAnalytics.trackRedeemTagClicked(
            infoKey,
            categoryId,
            infoText,
            "category_screen"
        )

        // A single-value LiveData built from bannerInfo; the drawable is the image shown in place
        // of the icon URL.
        val liveData = MutableLiveData<CategoryBannerComposeData>().apply {
            this.value = CategoryBannerComposeData(
                bannerInfo.text,
                bannerInfo.subText,
                ImageDetails(
                    bannerInfo.iconUrl,
                    R.drawable.drawable_mock_image_f3f4f5
                )
            )
        }
        BaseComposeBottomSheetPlaceHolder(
            CategoryBannerComposeModel(liveData)
        ) {
            CategoryBannerInfoComposeView(it)
        }.show(fragmentManager, "category_banner")
    }

    // Nothing is prepared before the views are bound in onViewCreated.
    fun init() {
    }

    fun setVisibilityListener(listener: java.util.function.Consumer<Boolean>) {
        // Adapts a java.util.function.Consumer for Java callers and replaces any callback set
        // earlier.
        visibilityCallback = { listener.accept(it) }
    }

    // Drops the views and the listener of the screen that is going away.
    fun release() {
        visibilityCallback = null
        bannerView = null
        coinBurnView = null
    }

    // The coin burn strip shows with the expanded list and hides with the collapsed one.
    fun onExpanded() {
        showCoinBurnIfEnabled()
    }

    fun onCollapsed() {
        hideCoinBurn()
    }
}
