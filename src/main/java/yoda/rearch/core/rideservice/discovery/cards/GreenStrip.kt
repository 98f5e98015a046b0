/*
 * A banner strip that rotates through campaign messages, one at a time, every changeTime
 * milliseconds, with slide-out and slide-in animations. setupCampaigns resets the state, restores
 * the index saved in the session, attaches the tap handler and starts a MainScope loop. Each tick
 * of that loop launches displayStrip on the view tree's lifecycle scope. displayStrip renders
 * campaignData[prevIndex] and then advances prevIndex, while currentIndex keeps the item on screen
 * for taps. onAppBackground pauses the strip and saves prevIndex, onAppForeground resumes it, and
 * clearStrip or release stops the loop.
 */
package yoda.rearch.core.rideservice.discovery.cards

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.lorvinor.communicationhub.models.ParsedCampaign
import com.lorvinor.customer.R
import com.lorvinor.customer.model.ConfigurationResponse
import com.lorvinor.customer.model.CustomerSession
import com.lorvinor.customer.model.communication_hub.Campaign
import com.lorvinor.customer.model.communication_hub.PostCallParams
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jsoup.Jsoup
import org.jsoup.safety.Whitelist
import yoda.connect.ActionUrlHandler
import yoda.rearch.core.rideservice.discovery.GreenStripViewModel
import yoda.rearch.core.rideservice.discovery.analytics.GreenStripAnalytics
import yoda.utils.ObjectsUtils
import quanolor.clicklistener.DebounceClickListener

class GreenStrip @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {
    /**
     * With attachToRoot true, inflate returns this view itself, so later changes to
     * rootView.visibility show or hide the whole strip.
     */
    private var rootView: View = LayoutInflater.from(context).inflate(R.layout.green_strip_layout, this, true)
    /**
     * prevIndex is the next campaign to render; currentIndex is the one currently on screen, which
     * taps act on.
     */
    private var prevIndex = 0
    private var currentIndex = 0
    private lateinit var layoutRoot: ConstraintLayout
    private lateinit var titleView: TextView
    var stripHandler: Job? = null
        private set
    /**
     * Defaults to 5 seconds; setupCampaigns replaces it only with a positive configured value.
     */
    private var changeTime = 5000L
    private var pauseStatus = false
    private var viewModel: GreenStripViewModel? = null
    private var sessionInfo: CustomerSession? = null
    private val scope: CoroutineScope = MainScope()

    /**
     * Decides only whether htmlText is rendered as HTML or the plain title is shown instead; span
     * and div may carry a style attribute.
     */
    private val whitelist = Whitelist.none()
            .addTags("p", "ul", "li", "div", "span", "strong", "b", "em", "cite", "dfn", "i", "big", "small", "font", "blockquote", "tt", "a", "u", "del", "s", "strike", "sup", "sub", "h1", "h2", "h3", "h4", "h5", "h6", "img", "br")
            .addTags("span")
            .addAttributes("span", "style")
            .addTags("div")
            .addAttributes("div", "style")

    private var appInForeground = true


    var campaignData = ArrayList<ParsedCampaign<Campaign>>()
        private set

    init {
        layoutRoot = rootView.findViewById(R.id.layoutRoot)
        titleView = rootView.findViewById(R.id.txtGreenStrip)
    }

    /**
     * Saves the index of the next campaign, not the one on screen, so the rotation resumes with
     * the next item.
     */
    private fun pauseAndPersistIndex() {
        pauseStatus = true
        sessionInfo?.greenStripIndex = prevIndex
    }

    private fun attachClickListener() {
        // A tap acts only when the displayed campaign has at least one button, and it uses the
        // first button; a missing ctaUrl is passed as an empty string.
        layoutRoot.setOnClickListener(DebounceClickListener {
            campaignData[currentIndex].ruleCampaign?.buttons?.takeIf { it.isNotEmpty() }?.let {
                val button = campaignData[currentIndex].ruleCampaign?.buttons?.get(0)
                val bottomNavigationId = campaignData[currentIndex].ruleCampaign?.bottomNavigationId
                val params: PostCallParams? = null
                viewModel?.setRefreshing(true)
                ActionUrlHandler.handleActionUrl(context, button?.ctaUrl ?: "", button?.ctaRedirection, button?.httpMethod,
                        button?.postCallParams ?: params, "t19", bottomNavigationId)
                GreenStripAnalytics.trackTapped(currentIndex, campaignData)
            }
        })
    }

    /**
     * getOrNull makes an out-of-range index produce a null campaign, which sets a null title and
     * sends null values to the down arrow.
     */
    private fun updateStripContent() {
        val id = prevIndex
        currentIndex = id
        val campaign = campaignData.getOrNull(id)?.ruleCampaign
        viewModel?.updateDownArrow(GreenStripDownArrowData(
                campaign?.businessServiceType,
                campaign?.theme?.backgroundColor))

        if (isValidHtml(campaign?.htmlText)) {
            if (ObjectsUtils.isNotEmpty(campaign?.theme?.backgroundColor)) {
                layoutRoot.setBackgroundColor(Color.parseColor(campaign?.theme?.backgroundColor))
            }
            campaign?.theme?.titleColor?.let {
                titleView.setTextColor(Color.parseColor(it))
            }
            // Trailing newlines are stripped from the converted HTML before it is shown as
            // spannable text.
            campaign?.htmlText?.let {
                val fromHtml = HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_COMPACT)
                titleView.setText(trimTrailingNewlines(fromHtml), TextView.BufferType.SPANNABLE)
            }
        } else {
            titleView.text = campaign?.title
            campaign?.theme?.titleColor?.let {
                titleView.setTextColor(Color.parseColor(it))
            }
            campaign?.theme?.backgroundColor?.let {
                layoutRoot.setBackgroundColor(Color.parseColor(it))
            }
        }
    }

    /**
     * The first tick renders at once. While paused, the loop still wakes every changeTime but
     * skips drawing, and it only stops when stripHandler is cancelled.
     */
    private fun startAnimation2() {
        stripHandler = scope.launch {
            while (true) {
                if (!pauseStatus) {
                    displayStrip()
                }
                delay(changeTime)
            }
        }
    }

    /**
     * Nothing happens on a tick while the view has no lifecycle owner in its tree.
     */
    private fun displayStrip() {
        val lifecycleOwner: LifecycleOwner? = findViewTreeLifecycleOwner()
        val scope = lifecycleOwner?.let {
            it.lifecycleScope
        }
        scope?.launch {
            if (campaignData.size > 0 && appInForeground) {
                rootView.visibility = VISIBLE
                // The out-animation plays only when there is more than one campaign and text is
                // already shown; the 400 ms wait lets it run before the text is swapped.
                if (campaignData.size > 1 && titleView.text.toString().isNotEmpty()) {
                    val anim: Animation = AnimationUtils.loadAnimation(context, R.anim.role_out_up)
                    anim.fillAfter = true
                    titleView.startAnimation(anim)
                    delay(400)
                    anim.cancel()
                }
                updateStripContent()
                GreenStripAnalytics.trackShown(prevIndex, campaignData)
                if (campaignData.size > 1) {
                    val anim: Animation = AnimationUtils.loadAnimation(context, R.anim.role_in_up)
                    anim.fillAfter = true
                    titleView.startAnimation(anim)
                    // The index wraps around: with 3 campaigns, 0→1→2→0. With a single campaign it
                    // stays at 0.
                    if (prevIndex < campaignData.size - 1) {
                        prevIndex++

                    } else {
                        prevIndex = 0
                    }
                }
            }
        }
    }


    /**
     * For example, "Hi\n\n" becomes "Hi"; an input made only of newlines becomes empty.
     */
    private fun trimTrailingNewlines(s: CharSequence): CharSequence {
        var result = s
        while (result.isNotEmpty() && result[result.length - 1] == '\n') {
            result = result.subSequence(0, result.length - 1)
        }
        return result
    }

    /**
     * Null or empty text is treated as invalid, so the plain title path is used.
     */
    private fun isValidHtml(htmlText: String?): Boolean {
        if (ObjectsUtils.isEmpty(htmlText)) {
            return false
        }
        return Jsoup.isValid(htmlText, whitelist)
    }

    fun release() {
        clearStrip()
        viewModel = null
    }

    fun onAppBackground() {
        appInForeground = false
        pauseAndPersistIndex()
    }

    /**
     * Resumes an existing loop only; it does not start a new loop if clearStrip has already
     * cancelled it.
     */
    fun onAppForeground() {
        appInForeground = true
        pauseStatus = false
    }

    /**
     * Hides the strip, stops the loop and zeroes both indices, so setupCampaigns is needed before
     * the strip can show again.
     */
    fun clearStrip() {
        stripHandler?.cancel()
        stripHandler = null
        prevIndex = 0
        currentIndex = 0
        layoutRoot.setOnClickListener(null)
        campaignData.clear()
        visibility = GONE
    }

    fun setupCampaigns(
            campaignList: ArrayList<ParsedCampaign<Campaign>>,
            config: ConfigurationResponse?,
            sessionInfo: CustomerSession?,
            greenStripVM: GreenStripViewModel?
    ) {
        viewModel = greenStripVM
        this.sessionInfo = sessionInfo
        // Must come before the index is restored, because clearStrip resets prevIndex to 0.
        clearStrip()
        sessionInfo?.let {
            // A saved index is used only when it is positive and inside the new list. For example,
            // a saved index of 2 with a 2-item list is ignored and the strip starts at 0.
            if (it.greenStripIndex > 0 && campaignList.size > it.greenStripIndex) {
                prevIndex = it.greenStripIndex ?: 0
            }
        }
        this.campaignData.clear()
        // The caller's list is kept by reference, so a later clearStrip empties that same list.
        this.campaignData = campaignList
        if ((config?.greenStripChangeTime
                        ?: 0L) > 0
        ) {
            changeTime = config?.greenStripChangeTime ?: changeTime
        }
        attachClickListener()
        startAnimation2()
    }

    data class TabData(
            var id: String,
            val title: String?,
    )

    /**
     * Carries the shown campaign's service type and background colour to the view model's
     * updateDownArrow call.
     */
    data class GreenStripDownArrowData(
            var tabId: String?,
            val iconBackgroundColor: String?,
    )
}
