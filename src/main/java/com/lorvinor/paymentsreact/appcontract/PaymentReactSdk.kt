/*
 * Serves as the SDK's static entry point. initialize asks PaymentFactory for a handler, an intent
 * provider and an icon provider for each supported instrument type, stores them in proxy maps
 * keyed by type, and fills an alias table that maps extra names onto those types. Every later
 * lookup resolves its key through getWithAlias with that alias table. Calls made before initialize
 * therefore find nothing and fall back to false, null, the default icon, an empty eligibility map,
 * or no action.
 */
package com.lorvinor.paymentsreact.appcontract

import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.lorvinor.payments_react_sdk.PaymentsSdkDrawableIds
import com.lorvinor.paymentsreact.appcontract.models.PaymentHandleData
import com.lorvinor.paymentsreact.card.implementation.CardEligibilityProvider
import com.lorvinor.paymentsreact.card.model.EligibilityRequestData
import com.lorvinor.paymentsreact.constants.IconType
import com.lorvinor.paymentsreact.contracts.ActionHandler
import com.lorvinor.paymentsreact.contracts.IconResourceProvider
import com.lorvinor.paymentsreact.contracts.IntentProvider
import com.lorvinor.paymentsreact.contracts.IntentRequest
import com.lorvinor.paymentsreact.customdatatype.MutableMapProxy
import com.lorvinor.paymentsreact.factory.PaymentFactory
import java.lang.ref.WeakReference

class PaymentReactSdk {

    companion object {

        // Need thread safe implementation
        private val supportedInstruments = listOf("card", "phonepe_wallet", "amazonpay_wallet", "paytm_wallet")
        /**
         * Holds one handler per instrument type; releaseHandlers walks these values.
         */
        private val instrumentHandlers: MutableMapProxy<String, ActionHandler> = MutableMapProxy()
        private val intentProviders: MutableMapProxy<String, IntentProvider> = MutableMapProxy()
        private val sizeProviders: MutableMapProxy<String, IconResourceProvider> = MutableMapProxy()
        // alias -> supported instrument type
        private val instrumentAliases = mutableMapOf<String, String>()
        /**
         * Held weakly, so getAnalyticsCallback returns null once the host's callback is
         * garbage-collected or when initialize received null.
         */
        private var analyticsCallbackRef : WeakReference<AnalyticsCallback>? = null
        private var buildDependency: BuildDependency?=null

        @JvmStatic
        fun canHandlePayment(instrumentType: String, metaData: PaymentHandleData?): Boolean {
            // Returns false both when no handler is registered under the type or its alias and
            // when the handler declines.
            val handler: ActionHandler? = instrumentHandlers.getWithAlias(instrumentType, instrumentAliases)
            return handler?.canHandle(metaData) ?: false
        }

        fun getAnalyticsCallback() : AnalyticsCallback?{
            return analyticsCallbackRef?.get()
        }

        internal fun getBuildDependency() : BuildDependency?{
           return buildDependency
        }

        fun getIconSize(instrumentType: String, type: IconType): Int {
            val iconResourceProvider: IconResourceProvider? = sizeProviders.getWithAlias(instrumentType, instrumentAliases)
            // With no provider for the type, this falls back to successIcon.
            return iconResourceProvider?.getIconResource(type) ?: PaymentsSdkDrawableIds.successIcon
        }

        @JvmStatic
        fun createIntent(instrumentType: String, context: Context, intentRequestObject: IntentRequest) : Intent ?{
            val intentProvider = intentProviders.getWithAlias(instrumentType, instrumentAliases)
            // Returns null when no intent provider is registered for the type.
            return intentProvider?.createIntent(context, intentRequestObject)
        }

        @JvmStatic
        fun initialize(context: Context, analyticsCallback: WeakReference<AnalyticsCallback>?, buildDependency: BuildDependency){

            // The callback is held only through the WeakReference, which is also passed to
            // each factory.
            this@Companion.analyticsCallbackRef =  analyticsCallback
            // Aliases are registered only for types whose handler factory returned non-null, while
            // intent and icon providers are created independently of that.
            for (instrumentType in supportedInstruments) {
                val factory = PaymentFactory.createPaymentInstrument(instrumentType, context, analyticsCallback)
                if (factory != null) {
                    instrumentHandlers.put(instrumentType, factory)
                    val aliases = PaymentFactory.getCardConstants(instrumentType)
                    if (aliases != null) {
                        for (alias in aliases) {
                            // If two types list the same alias, the alias ends up pointing at
                            // whichever type comes later in supportedInstruments.
                            instrumentAliases[alias] = instrumentType
                        }
                    }
                }

                val intentProvider = PaymentFactory.createIntentProvider(instrumentType)
                if (intentProvider != null) {
                    intentProviders.put(instrumentType, intentProvider)
                }

                val sizeFactory = PaymentFactory.createIconFactory(instrumentType)
                if (sizeFactory != null) {
                    sizeProviders.put(instrumentType, sizeFactory)
                }
            }
            // Assigned after the loop, so getBuildDependency keeps its earlier value until every
            // provider is registered.
            this@Companion.buildDependency= buildDependency
        }

        /**
         * Does nothing unless the handler resolved for "card" is a CardEligibilityProvider.
         */
        fun initiateDortarix(context: FragmentActivity, dortarixHash: String) {
            (instrumentHandlers.getWithAlias("card", instrumentAliases) as? CardEligibilityProvider)?.initDortarix(context, dortarixHash)
        }

        @JvmStatic
        fun releaseHandlers(){
            // Calls handle() on every registered handler.
            for(handlerEntry in instrumentHandlers.values.entries){
                handlerEntry.value.handle()
            }
        }

        @JvmStatic
        fun checkEligibility(eligibilityRequestData: EligibilityRequestData,
                             eligibilityResponseCallback: EligibilityCallback){
            // The card handler acts as the eligibility provider only if it implements
            // CardEligibilityProvider.
            val cardEligibilityProvider:CardEligibilityProvider?= instrumentHandlers.getWithAlias("card", instrumentAliases) as? CardEligibilityProvider
            val res:Map<String, Boolean>
            if(cardEligibilityProvider!=null){
                // On this path the callback is handed on, and this method does not invoke it
                // itself.
                cardEligibilityProvider.checkEligibility(eligibilityRequestData, eligibilityResponseCallback)
            }else {
                // With no card provider, the callback is still invoked synchronously, here with an
                // empty map.
                res = hashMapOf()
                eligibilityResponseCallback.onEligibilityResult(res)
            }
        }

    }
}
