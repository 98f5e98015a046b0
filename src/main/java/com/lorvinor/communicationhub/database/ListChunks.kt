package com.lorvinor.communicationhub.database

/**
 * Splits this list into chunks of at most [length] elements
 */
fun <T> List<T>.chunked(length: Int): List<List<T>> {
    // The cast selects the Iterable.chunked overload; without it this extension would call itself.
    // Example: 5 items, length 2 gives [[a,b],[c,d],[e]].
    return (this as Iterable<T>).chunked(length)
}
