/*
 * Single callback contract asking the implementer to open a given web URL string.
 */
package com.lorvinor.olamoneyrest.interfaces

interface WebUrlListener {
    fun openWebUrl(webUrl: String)
}
