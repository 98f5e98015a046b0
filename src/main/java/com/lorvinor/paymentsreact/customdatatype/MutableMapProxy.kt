package com.lorvinor.paymentsreact.customdatatype

internal class MutableMapProxy<K, T> {
    val values: MutableMap<K, T> = mutableMapOf()

    // Looks the key up directly first, then through the key it is an alias of.
    @Suppress("UNCHECKED_CAST")
    fun getWithAlias(key: K, aliasMap: Map<K, K>): T? = when {
        // A stored key takes priority over its alias, even when its value is null.
        values.containsKey(key) -> values[key]
        // Resolves only one alias level; a missing target gives null.
        aliasMap.containsKey(key) -> values[aliasMap[key] as K]
        else -> null
    }

    fun put(key: K, value: T) {
        this.values[key] = value
    }
}
