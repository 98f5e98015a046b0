// Stand-in for the MoEngage SDK's class that tells whether the default instance has been initialised
// (the tree names it by its short name only).
package com.moengage.core

object d_2 {

    @JvmStatic
    fun a(): Boolean = MoEngage.defaultInstance != null
}
