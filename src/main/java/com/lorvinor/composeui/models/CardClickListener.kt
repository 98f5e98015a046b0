/*
 * Callback that an owner registers to learn the index of a clicked category card.
 */
package com.lorvinor.composeui.models

interface CardClickListener {
    fun onItemClick(categoryIndex: Int)
}
