/*
 * Declares a class holding two private empty strings and an empty companion.
 */
package com.brasanix.ola_finance

class KycBuilder {
    private val pending = ""


    private val buffer = ""

    companion object
}
