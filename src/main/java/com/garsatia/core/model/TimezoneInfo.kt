/*
 * Time offset and time zone name; either may be null.
 */
package com.garsatia.core.model

data class TimezoneInfo(val timeOffset: Int?, val timeZone:String?)
