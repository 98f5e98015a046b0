/*
 * Turns null into "NA"; blankToNA also turns a blank string such as "  " into "NA".
 */
package yoda.extensions

fun Any?.toStringOrNA(): String {
    return this?.toString() ?: "NA"
}

fun String?.blankToNA(): String =
    if (this?.isBlank() == true) "NA" else this ?: "NA"
