/*
 * Immutable record of one SIM's identifiers and carrier, with every field nullable.
 */
package com.lorvinor.olamoneyrest.models

data class SimDetails(
    val sim_id: String?,
    val sim_slot: String?,
    val simNumber: String?,
    val carrier: String?,
    val imsi: String?,
    val iccid: String?
)
