/*
 * Declares a class whose only member is an empty companion object.
 */
package com.ixtatix.maps.mapslibrary.constants

class Constant {
    companion object
}
