package com.lorvinor.viewpagerdotsindicator

/**
 * Kinds of dots indicator.
 */
enum class IndicatorType {
    DEFAULT,
    SPRING,
    WORM,
}
