package yoda.analytics

import android.view.View
import androidx.core.util.Consumer
import androidx.core.util.Supplier
import com.lorvinor.connect.wrapper.ConnectWrapper
import quanolor.clicklistener.DebounceClickListener

/**
 * Class to store methods for analytics
 */
class Analytics {

    interface AnalyticsListener {
        fun onEvent(eventName: String, attributes: Map<String, String>?)
    }

    interface FirebaseAnalyticsCallback {
        fun onEvent(eventName: String, attributes: Map<String, String>?)
    }

    interface BranchAnalyticsCallback {
        fun onEvent(eventName: String, attributes: Map<String, String>?)
    }

    interface AppsFlyerAnalyticsCallback {
        fun onEvent(eventName: String, attributes: Map<String, String>?)
    }

    interface MetaCallback {
        fun onEvent(eventName: String, attributes: Map<String, String>?)
    }

    // Hooks the communication hub calls before and after it sends its own analytics.
    interface PreAnalyticsHook {
        fun onEvent(eventName: String, attributes: Map<String, String>?)
    }

    interface PostAnalyticsHook {
        fun onEvent(eventName: String, attributes: Map<String, String>?)
    }

    // The names the analytics bridges implement; each is the callback above of the same kind.
    interface FirebaseCallback : FirebaseAnalyticsCallback

    interface BranchCallback : BranchAnalyticsCallback, PreAnalyticsHook

    interface AppsFlyerCallback : AppsFlyerAnalyticsCallback, PostAnalyticsHook

    companion object AnalyticsTracker {

        private var moeEngageCallback: AnalyticsListener? = null

        private var firebaseCallback: FirebaseAnalyticsCallback? = null

        private var branchCallback: BranchAnalyticsCallback? = null

        private var appsFlyerCallback: AppsFlyerAnalyticsCallback? = null

        private var metaCallback: MetaCallback? = null

        /**
         * Only one attribute function is kept; registering again replaces it. Every register
         * method below works the same way, one callback per kind.
         */
        private var attribsFn: Consumer<MutableMap<String, String>>? = null

        @JvmStatic
        fun registerAttribsFn(attribsFn: Consumer<MutableMap<String, String>>) {
            this.attribsFn = attribsFn
        }

        fun registerAppsFlyerCallback(appsFlyerAnalyticsCallback: AppsFlyerAnalyticsCallback) {
            this.appsFlyerCallback = appsFlyerAnalyticsCallback
        }

        fun registerBranchCallback(branchAnalyticsCallback: BranchAnalyticsCallback) {
            this.branchCallback = branchAnalyticsCallback
        }

        fun registerFirebaseCallback(firebaseAnalyticsCallBack: FirebaseAnalyticsCallback) {
            this.firebaseCallback = firebaseAnalyticsCallBack
        }

        fun registerMetaCallback(metaCallBack: MetaCallback) {
            this.metaCallback = metaCallBack
        }

        fun registerMoEngageCallback(moeEngageCallBack: AnalyticsListener) {
            this.moeEngageCallback = moeEngageCallBack
        }

        @JvmStatic
        fun trackEvent(eventName: String) {
            dispatchEvent(eventName)
        }

        @JvmStatic
        fun trackEvent(eventName: String, attr: MutableMap<String, String>?) {
            dispatchEvent(eventName, attr)
        }

        /**
         * Attribute values as text, for callers that pass maps of other value types.
         */
        private fun toAttributes(attr: Map<String, *>?): MutableMap<String, String>? =
            attr?.let { source -> HashMap<String, String>().apply { source.forEach { (k, v) -> put(k, v.toString()) } } }

        // The names below are the ones other screens call; each one tracks an event like trackEvent.

        @JvmStatic
        fun logEvent(eventName: String) = trackEvent(eventName)

        @JvmStatic
        fun logEvent(eventName: String, attr: Map<String, *>?) = dispatchEvent(eventName, toAttributes(attr))

        @JvmStatic
        fun logEventWithParams(eventName: String, attr: Map<String, *>?) = dispatchEvent(eventName, toAttributes(attr))

        @JvmStatic
        fun logEventWithAttributes(eventName: String, attr: Map<String, *>?) = dispatchEvent(eventName, toAttributes(attr))

        @JvmStatic
        fun track(eventName: String) = trackEvent(eventName)

        @JvmStatic
        fun track(eventName: String, attr: Map<String, *>?) = dispatchEvent(eventName, toAttributes(attr))

        @JvmStatic
        fun trackEventWithAttributes(eventName: String, attr: Map<String, *>?) = dispatchEvent(eventName, toAttributes(attr))

        @JvmStatic
        fun trackEventWithParams(eventName: String, attr: Map<String, *>?) = dispatchEvent(eventName, toAttributes(attr))

        @JvmStatic
        fun sendEvent(eventName: String, attr: Map<String, *>?) = dispatchEvent(eventName, toAttributes(attr))

        @JvmStatic
        fun trackSimpleEvent(eventName: String) = trackEvent(eventName)

        @JvmStatic
        fun trackEventWithoutParams(eventName: String) = trackEvent(eventName)

        @JvmStatic
        fun trackAnalytics(eventName: String) = trackEvent(eventName)

        @JvmStatic
        fun logMessage(eventName: String) = trackEvent(eventName)

        /**
         * Priority events go through the forced path, as priority clicks do.
         */
        @JvmStatic
        fun logPriorityEvent(eventName: String, attr: Map<String, *>?) = dispatchForced(eventName, toAttributes(attr))

        /**
         * The "FL" variants go through the forced path; the source, when given, is the tag.
         */
        @JvmStatic
        fun trackFlEvent(eventName: String, attr: Map<String, *>?) = dispatchForced(eventName, toAttributes(attr))

        @JvmStatic
        fun trackFlEventWithSource(eventName: String, attr: Map<String, *>?, source: String?) =
            dispatchForced(eventName, toAttributes(attr), source)

        @JvmStatic
        fun trackEventWithSource(eventName: String, attr: Map<String, *>?, source: String?) =
            dispatchEvent(eventName, toAttributes(attr), source)

        @JvmStatic
        fun logEventWithoutAttributes(eventName: String) = trackEvent(eventName)

        @JvmStatic
        fun logSimpleEvent(eventName: String) = trackEvent(eventName)

        @JvmStatic
        fun logDetailedEvent(eventName: String, attr: Map<String, *>?) = dispatchEvent(eventName, toAttributes(attr))

        /**
         * The label, when given, and the value go as the "label" and "value" attributes.
         */
        @JvmStatic
        fun trackEventWithLabel(eventName: String, label: String?, value: String?) {
            val attr = HashMap<String, String>()
            label?.let { attr["label"] = it }
            value?.let { attr["value"] = it }
            dispatchEvent(eventName, attr)
        }

        /**
         * Sent through the forced path, for events that can't wait (a crash report).
         */
        @JvmStatic
        fun trackEventNow(eventName: String, attr: Map<String, *>?) = dispatchForced(eventName, toAttributes(attr))

        @JvmStatic
        fun registerListener(listener: AnalyticsListener) = registerMoEngageCallback(listener)

        @JvmStatic
        fun addFirebaseCallback(callback: FirebaseAnalyticsCallback) = registerFirebaseCallback(callback)

        @JvmStatic
        fun addBranchCallback(callback: BranchAnalyticsCallback) = registerBranchCallback(callback)

        @JvmStatic
        fun addAppsFlyerCallback(callback: AppsFlyerAnalyticsCallback) = registerAppsFlyerCallback(callback)

        /**
         * Fills common attributes into every event; replaces any earlier filler.
         */
        @JvmStatic
        fun setAttributesFiller(filler: Consumer<Map<String, String>>) {
            registerAttribsFn(Consumer { attributes -> filler.accept(attributes) })
        }


        @JvmStatic
        fun dispatchEvent(eventName: String, attr: MutableMap<String, String>? = HashMap(), url: String? = null) {
            var newAttr = attr ?: HashMap()
            attribsFn?.accept(newAttr)
            // A null url sends a plain event; any other value is passed on as the tag.
            if (url == null) {
                ConnectWrapper.trackEvent(eventName, newAttr)
            } else {
                ConnectWrapper.trackEventWithTag(eventName, newAttr, url)
            }
            moeEngageCallback?.onEvent(eventName, newAttr)
            firebaseCallback?.onEvent(eventName, newAttr)
            branchCallback?.onEvent(eventName, newAttr)
            metaCallback?.onEvent(eventName, newAttr)
            appsFlyerCallback?.onEvent(eventName, newAttr)
        }

        @JvmStatic
        fun trackForced(eventName: String, attr: MutableMap<String, String>?) {
            dispatchForced(eventName, attr)
        }


        /**
         * Forced variant of [dispatchEvent]; the attributes are passed on as given, even when null.
         */
        @JvmStatic
        fun dispatchForced(eventName: String, attributes: MutableMap<String, String>? = HashMap(), url: String? = null) {
            // When attributes is null, the attribute function fills a throwaway map, so the
            // connect tracker and callbacks all receive null.
            attribsFn?.accept(attributes ?: HashMap())
            ConnectWrapper.trackEventForced(eventName, attributes, url)
            moeEngageCallback?.onEvent(eventName, attributes)
            firebaseCallback?.onEvent(eventName, attributes)
            branchCallback?.onEvent(eventName, attributes)
            metaCallback?.onEvent(eventName, attributes)
            appsFlyerCallback?.onEvent(eventName, attributes)
        }


        /**
         * Track click on a view. Injects a click listener to track click analytics
         * @param clickListener Listener assigned to the views post click tracking.
         * @return Debounced click listener that runs [clickListener] and then tracks the click
         */
        @JvmStatic
        fun trackClick(eventName: String, dataSupplier: Supplier<MutableMap<String, String>>?, clickListener: View.OnClickListener ): TrackedClickListener {
            // Named because the defaulted priority parameter comes before it.
            return createClickListener(eventName, dataSupplier, clickListener = clickListener)
        }

        /**
         * Create a debounce click listener for tracking click
         */
        fun createClickListener(
            eventName: String,
            dataSupplier: Supplier<MutableMap<String, String>>?,
            priority: Boolean = false,
            clickListener: View.OnClickListener
        ): TrackedClickListener {
            return object : TrackedClickListener(eventName, priority, dataSupplier) {
                override fun onTrackedClick(v: View) {
                    clickListener.onClick(v)
                }
            }
        }
    }

    abstract class TrackedClickListener @JvmOverloads constructor(
        private val eventName: String,
        private val priority: Boolean = false,
        private val paramsSupplier: Supplier<MutableMap<String, String>>?
    ): DebounceClickListener {

        abstract fun onTrackedClick(v: View)

        private fun track() {
            val data = paramsSupplier?.get()
            // Priority clicks go through the forced path, where the attribute map is passed on as
            // given.
            if (priority) {
                dispatchForced(eventName, data)
            } else {
                dispatchEvent(eventName, data)
            }
        }

        /**
         * Final so subclasses can't skip tracking. The listener runs first, so the supplier is
         * read after it and sees any state the click changed.
         */
        final override fun deBounceOnClick(v: View) {
            onTrackedClick(v)
            track()
        }
    }
}
