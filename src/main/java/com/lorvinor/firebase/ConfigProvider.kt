/*
 * Contract for a provider whose create call builds and returns an instance, possibly null.
 */
package com.lorvinor.firebase

interface ConfigProvider {
    fun create(): Any?
}
