package com.lorvinor.paymentsreact.utils

import com.google.gson.JsonObject
import com.google.gson.JsonParser

object JsonParserUtils {

    /**
     * Parses a JSON string into a JsonObject.
     *
     * @param data JSON string to parse
     * @return the parsed JsonObject, or null if data is null or blank
     */
    fun parseJsonObject(data: String?): JsonObject? {
        // Null or blank input returns null, but JSON that is not an object fails the cast and
        // throws.
        return if (data.isNullOrBlank()) null else JsonParser().parse(data) as JsonObject
    }
}
