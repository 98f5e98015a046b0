/*
 * Prefixes each message with a fixed in-app update marker and passes it to OLog.l.
 */
package com.lorvinor.inappupdate.utils

import com.lorvinor.customer.app.OLog

object InAppUpdateLogger {

    fun logMessage(message : String){
        OLog.l("===>In App Update $message")
    }
}
