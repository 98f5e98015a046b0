/*
 * Defines the pricing-event handler that fetchPricing registers; it takes each event and ignores
 * it.
 */
package yoda.rearch.bikePackageAllocation

import com.lorvinor.customer.model.HttpsErrorCodes
import yoda.rearch.core.arch.Event
import yoda.rearch.core.arch.Resource
import yoda.rearch.models.pricing.PricingResponseData

val PricingFlowObserver = { _: Event<Resource<PricingResponseData, HttpsErrorCodes>> ->
}
