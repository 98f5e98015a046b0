/*
 * Single callback contract signalling that some operation has finished, carrying no data.
 */
package com.lorvinor.olamoneyrest.interfaces

interface CompletionListener {
    fun onComplete()
}
