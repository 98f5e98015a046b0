/*
 * Pairs a geolocation permission request's origin with the callback that answers it.
 */
package com.lorvinor.customer.model

import android.webkit.GeolocationPermissions

class GeolocationPrompt(var origin: String?, var callback: GeolocationPermissions.Callback?)
