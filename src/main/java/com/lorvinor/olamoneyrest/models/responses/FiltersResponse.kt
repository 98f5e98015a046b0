/*
 * Holds three groups of SMS filters, each a pair of nullable body and sender lists, read through
 * camel-case properties over private snake-case fields. Any key without a matching property can be
 * kept through setAdditionalProperty, which stores it in a map of its own object. The outer object
 * and each nested group have separate maps, so an extra value is visible only at the level where
 * it was set.
 */
package com.lorvinor.olamoneyrest.models.responses

class FiltersResponse {

    private var sms_exclude_filters: SmsExcludeFiltersResponse? = null
    private var sms_include_filters: SmsIncludeFiltersResponse? = null
    private var body_exclude_filters: BodyExcludeFiltersResponse? = null

    // Backing fields keep the JSON key names; accessors expose camel-case names
    var smsExcludeFilters: SmsExcludeFiltersResponse?
        get() = sms_exclude_filters
        set(value) {
            sms_exclude_filters = value
        }
    var smsIncludeFilters: SmsIncludeFiltersResponse?
        get() = sms_include_filters
        set(value) {
            sms_include_filters = value
        }
    var bodyExcludeFilters: BodyExcludeFiltersResponse?
        get() = body_exclude_filters
        set(value) {
            body_exclude_filters = value
        }
    /**
     * Starts empty, and setting the same name twice keeps only the last value, because HashMap
     * replaces the entry.
     */
    val additionalProperties: MutableMap<String, Any> = HashMap()

    fun setAdditionalProperty(name: String, value: Any) {
        this.additionalProperties[name] = value
    }

    class SmsIncludeFiltersResponse {

        var body: List<Any>? = null
        var sender: List<Any>? = null
        val additionalProperties: MutableMap<String, Any> = HashMap()

        fun setAdditionalProperty(name: String, value: Any) {
            this.additionalProperties[name] = value
        }


    }

    class SmsExcludeFiltersResponse {
        var body: List<Any>? = null
        /**
         * Unlike the other two groups, senders here are typed as String, so elements read from
         * this list need no cast.
         */
        var sender: List<String>? = null
        val additionalProperties: MutableMap<String, Any> = HashMap()

        fun setAdditionalProperty(name: String, value: Any) {
            this.additionalProperties[name] = value
        }

    }

    class BodyExcludeFiltersResponse {

        var body: List<Any>? = null
        var sender: List<Any>? = null
        val additionalProperties: MutableMap<String, Any> = HashMap()

        fun setAdditionalProperty(name: String, value: Any) {
            this.additionalProperties[name] = value
        }

    }
}
