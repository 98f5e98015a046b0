/*
 * Reports fixed build flags: isDebug returns true, and the other two compare literals and return
 * false.
 */
@file:JvmName("BuildFlagsKt")

package com.lorvinor.paymentsreact.extension

fun isDebug() : Boolean{
    return true
}

fun isStaging() : Boolean{
    return listOf("debug", "qa").contains("release")
}

fun isPreProd() : Boolean {
    return listOf("debug", "qa", "dogfood").contains("release")
}
