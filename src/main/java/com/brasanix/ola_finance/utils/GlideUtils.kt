/*
 * Holds only an empty companion object and declares no members.
 */
package com.brasanix.ola_finance.utils

class GlideUtils {
    companion object
}
