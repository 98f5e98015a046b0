/*
 * Declares no members beyond an empty companion object, so it does nothing itself.
 */
package com.ixtatix.maps.mapslibrary.utils

class Logger {
    companion object
}
