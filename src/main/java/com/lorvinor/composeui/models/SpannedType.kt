/*
 * Kinds of piece that parse emits; LOTTIE comes only from the key lottie1.
 */
package com.lorvinor.composeui.models

enum class SpannedType {
    IMAGE, TEXT, LOTTIE
}
