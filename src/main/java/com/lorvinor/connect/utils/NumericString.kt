package com.lorvinor.connect.utils

// True when the whole string is an optionally signed integer or decimal number.
fun String.isNumeric(): Boolean {
    // For example, "-12" and "3.5" match, while "+1", ".5", "1." and "" do not.
    return this.matches("-?\\d+(\\.\\d+)?".toRegex())
}
