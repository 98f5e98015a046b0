/*
 * Bundles the values for following a deeplink: an optional target URL and HTTP method, a launch
 * flag, post parameters, a source and an optional toolbar title.
 */
package yoda.rearch.models.dto.deeplink

import com.lorvinor.customer.model.communication_hub.PostCallParams

/**
 * Only redirectionUrl, httpMethod and toolbarTitle accept null; postParams and source must always
 * be supplied.
 */
data class DeeplinkNavigationInfo(val redirectionUrl: String?,
                                  val proceedToLaunch: Boolean,
                                  val httpMethod: String?,
                                  val postParams: PostCallParams,
                                  val source: String,
                                  val toolbarTitle: String?)
