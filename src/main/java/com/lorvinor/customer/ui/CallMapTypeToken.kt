/*
 * Captures the Map<String, String> type that Gson parses call JSON into.
 */
package com.lorvinor.customer.ui

import com.google.common.reflect.TypeToken

class CallMapTypeToken : TypeToken<Map<String, String>>()
