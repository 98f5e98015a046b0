/*
 * Turns a geo deep-link Uri into a GeoLocation holding latitude, longitude and an optional
 * address. parseGeoUri is the public entry point. It converts the Uri to a string and hands it to
 * parseGeoString, which checks the part before '?', validates the coordinate pair with
 * isCoordinates and takes the address from the q parameter through extractQueryParam. Each step
 * catches exceptions, logs them through OLog and falls back to null.
 */
package com.lorvinor.customer.ui.utils

import android.net.Uri
import com.lorvinor.customer.app.OLog
import yoda.extensions.isEqualTo
import java.util.regex.Pattern

class LocationQueryParse {

    companion object {

        /**
         * Coordinates stay as the strings split from the URI, so callers must convert them to
         * numbers. The address is null when q is absent or is itself a coordinate pair.
         */
        class GeoLocation(var latitude: String, val longitude: String, val address: String?)

        // Returns the "q" query parameter unless it is itself a coordinate pair
        private fun extractQueryParam(query: String?): String? {
            try {
                query?.let {
                    with(query.split("&")) {
                        for (q in this) {
                            var splitted = q.split("=")
                            // A q value such as 12.9,77.5 is skipped so that a repeated coordinate
                            // is not taken as an address. The first other q value is returned.
                            if (splitted.size > 1 && "q" isEqualTo splitted[0] && !isCoordinates(
                                    splitted[1]
                                )
                            ) {
                                return splitted[1]
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                OLog.j(e, "Geo deeplink location data exception")
            }
            return null
        }

        private fun parseGeoString(uriDataString: String?): GeoLocation? {
            try {
                uriDataString?.let {
                    if (it.contains("geo")) {
                        with(uriDataString.split("?")) {
                            // Only URIs containing '?' get past this check. So geo:12.9,77.5 alone
                            // yields null, while geo:12.9,77.5?q=Home yields 12.9, 77.5 and Home.
                            if (this.size > 1) {
                                var locationData = this[0].split(":")
                                if (locationData.size > 1 && "geo" isEqualTo locationData[0]) {
                                    if (isCoordinates(locationData[1])) {
                                        // The pattern allows a space after the comma, and that
                                        // space stays at the start of the longitude string.
                                        with(locationData[1].split(",")) {
                                            if (this.size > 1) {
                                                return GeoLocation(
                                                    this[0],
                                                    this[1],
                                                    extractQueryParam(Uri.parse(uriDataString).query)
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                OLog.j(e, "Geo deeplink location data exception")
            }
            return null
        }

        // Matches "latitude,longitude" with optional signs, decimals and spaces after the comma
        private fun isCoordinates(matchingString: String?): Boolean {
            matchingString?.let {
                return Pattern.compile("^((\\-?|\\+?)?\\d+(\\.\\d+)?),\\s*((\\-?|\\+?)?\\d+(\\.\\d+)?)\$").matcher(
                    it
                ).matches()
            }
            return false
        }

        @JvmStatic
        fun parseGeoUri(data: Uri?): GeoLocation? {
            try {
                return data?.let {
                    val dataAsString = it.toString()
                    return parseGeoString(dataAsString)
                }
            } catch (e: Exception) {
                OLog.j(e, "Geo deeplink location data exception")
            }
            return null
        }
    }
}
