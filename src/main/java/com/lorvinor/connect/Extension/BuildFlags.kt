/*
 * Build flag checks; as written, both functions always return false.
 */
package com.lorvinor.connect.Extension

fun isReleaseBuildType(): Boolean {
    if (listOf("debug", "qa").contains("release")) {
        return true
    } else {
        return false
    }
}

fun isDebugEnabled(): Boolean {
    return false
}
