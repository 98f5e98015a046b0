/*
 * Converts nullable ONDCServicePostParams into PostCallParams, passing dynamic then static params;
 * a null receiver yields null.
 */
package yoda.rearch.models.foodwidget.provider

import com.lorvinor.customer.model.communication_hub.PostCallParams

fun ONDCServicePostParams?.mapToPostParams() : PostCallParams? {
    return this?.let { PostCallParams(ondcDynamicParams,ondcStaticParams)  }

}
