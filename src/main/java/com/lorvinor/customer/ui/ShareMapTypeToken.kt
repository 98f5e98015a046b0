/*
 * Captures the Map<String, String> type that Gson parses share-text JSON into.
 */
package com.lorvinor.customer.ui

import com.google.common.reflect.TypeToken

class ShareMapTypeToken : TypeToken<Map<String, String>>()
