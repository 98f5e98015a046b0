/*
 * Captures the Map<String, String> type that Gson parses mail JSON into.
 */
package com.lorvinor.customer.ui

import com.google.common.reflect.TypeToken

class MailMapTypeToken : TypeToken<Map<String, String>>()
