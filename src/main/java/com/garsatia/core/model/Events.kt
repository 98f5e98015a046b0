package com.garsatia.core.model

/**
 * One clickstream payload as the tracker serialized it: its fields are kept as read, so the worker
 * sends them on unchanged.
 */
class Events : LinkedHashMap<String, Any?>()
