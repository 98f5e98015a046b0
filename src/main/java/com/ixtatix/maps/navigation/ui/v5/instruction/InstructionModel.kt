package com.ixtatix.maps.navigation.ui.v5.instruction

import com.ixtatix.maps.navigation.v5.routeprogress.RouteProgress

/**
 * The route progress that an instruction is read from.
 */
class InstructionModel(private val progress: RouteProgress) {
    fun progress(): RouteProgress = progress
}
