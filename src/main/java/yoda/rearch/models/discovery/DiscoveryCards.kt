/*
 * Picks the first card in list order whose type matches the given string; a null list or no match
 * returns null.
 */
package yoda.rearch.models.discovery

import yoda.extensions.StringUtils

fun List<DiscoveryCapiFeedCard>?.particularCard(type:String): DiscoveryCapiFeedCard? {
    this?.forEach {
        if(StringUtils.isEqual(type, it.type))
            return it
    }
    return null
}
