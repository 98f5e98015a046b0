/*
 * Declares an empty class with an empty companion object.
 */
package com.calveria.android

class LogHelper {
    companion object
}
