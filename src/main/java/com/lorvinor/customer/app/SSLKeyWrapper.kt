/*
 * Copies vararg strings into a new array through an intermediate mutable list.
 */
package com.lorvinor.customer.app

class SSLKeyWrapper {
   fun copyKeys(vararg sslKey: String): Array<String> {
        val myList: MutableList<String> = ArrayList()
       sslKey.forEach {
           myList.add(it)
       }
        return  myList.toTypedArray()
    }
}
