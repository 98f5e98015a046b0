/*
 * Hosts a web page in a self-serve fragment and bridges it to native code. Launch arguments set
 * toolbar visibility, header and transition types. Page loads and closes update the toolbar title
 * and send analytics events with the initial and current URL. Messages from the page whose action
 * is in closeActionNames are parsed to JSON and run as CloseWebViewAction through runOnUiThread,
 * which reads its keys through this class's getters. Other named actions go to the superclass.
 */
package com.lorvinor.customer.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lorvinor.customer.R
import yoda.analytics.Analytics
import yoda.extensions.CoroutineExtensions
import yoda.extensions.blankToNA
import yoda.utils.NavigationUtils
import yoda.utils.ObjectsUtils

class OlaWebViewFragment : SelfServeFragment() {

    private var benefitsHeader: String? = null
    private var showToolbar: Boolean= false
    private var isAnimation: Boolean = false
    private var navigationType: Int = 0
    private var animatedNavigationType: Int = 0
    private val requestCode = 569
    private val bookingFlowDataKey = "qr_booking_flow_data"
    private val autoQrFlowKey = "autoQRflow"
    private val activeBookingKey = "active_booking"
    /**
     * Action names handled here instead of by the superclass; only "closeWebView" is listed.
     */
    private val closeActionNames = HashSet<String>(setOf("closeWebView"))

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.ola_web_view, container, false)

        // With no arguments none of these defaults apply: showToolbar stays false and
        // navigationType stays 0.
        arguments?.apply {
            showToolbar = getBoolean("show_toolbar", true)
            benefitsHeader = getString("benefits_header")
            navigationType = getInt("navigation_type", 2)
            isAnimation = getBoolean("is_animation")
            if (isAnimation) {
                // Same key as navigationType but a different default: with is_animation true and
                // no navigation_type, navigationType is 2 while animatedNavigationType is 1.
                animatedNavigationType = getInt("navigation_type", 1)
            }
        }

        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        if (showToolbar) {
            toolbar.visibility = View.VISIBLE
            (activity as AppCompatActivity).setSupportActionBar(toolbar)
            (activity as AppCompatActivity).supportActionBar?.title =
                if (ObjectsUtils.isNotEmpty(benefitsHeader)) benefitsHeader
                else getString(R.string.default_webview_header)
        } else {
            toolbar.visibility = View.GONE
        }
        // Set even when the toolbar is hidden; it closes the page with its chosen animation.
        toolbar.setNavigationOnClickListener { onNavigationClick(this) }

        return view
    }

    override fun onPageLoaded() {
        // Update the Toolbar with the title obtained from the WebView
        if (showToolbar) {
            val title = webView?.title
            if (ObjectsUtils.isNotEmpty(title)) {
                (activity as AppCompatActivity).supportActionBar?.title = title
            }
        }
        trackEvent("Web Page Loaded")
    }

    fun closeWebPage() {
        // The transition is overridden after the exit call, using animatedNavigationType when
        // is_animation was set.
        super.onExitSelfServe()
        if (isAnimation) {
            applyNavigationAnimation(animatedNavigationType)
        } else {
            applyNavigationAnimation(navigationType)
        }
        trackEvent("Web Page Closed")
    }

    override fun onWebToNative(actionName: String?, callbackMethod: String?, jsonObject: String) {
        // A payload that is not a JSON object is replaced by an empty JSON object.
        val jsonobject = (JsonParser().parse(jsonObject) as? JsonObject) ?: JsonObject()
        // A null or empty action name is dropped without reaching the superclass.
        if (ObjectsUtils.isNotEmpty(actionName)) {
            if (closeActionNames.contains(actionName)) {
                CoroutineExtensions.runOnUiThread(CloseWebViewAction(actionName, jsonobject, this))
            } else {
                // The superclass gets the raw payload string, not the parsed object.
                super.onWebToNative(actionName, callbackMethod, jsonObject)
            }
        }
    }

    private fun applyNavigationAnimation(navigationType: Int) {
        // The returned pair is passed as the enter then the exit animation; without an activity
        // nothing happens.
        val animations = NavigationUtils.getTransitionAnimations(
            navigationType
        )
        activity?.overridePendingTransition(animations.first, animations.second)
    }

    private fun trackEvent(event: String) {
        val payload: MutableMap<String, String> = HashMap()
        // Url is the initial pageUrl while page_url comes from the WebView's current URL through
        // getCurrentUrl; blank values go through blankToNA.
        payload["Url"] = blankToNA(pageUrl)
        val currentUrl: String? = webView?.url
        payload["page_url"] = blankToNA(getCurrentUrl(currentUrl))
        Analytics.trackEvent(event, payload)
    }

    private fun onNavigationClick(fragment: OlaWebViewFragment) {
        fragment.closeWebPage()
    }

    class Builder {

    }

    /**
     * These getters let CloseWebViewAction read the same JSON and Bundle keys as this fragment.
     */
    fun getBookingFlowDataKey(): String {
        return bookingFlowDataKey
    }

    fun getAutoQrFlowKey(): String {
        return autoQrFlowKey
    }

    fun getActiveBookingKey(): String {
        return activeBookingKey
    }

}
