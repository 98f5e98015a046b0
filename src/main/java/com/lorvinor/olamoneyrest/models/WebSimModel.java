/*
 * Describes one SIM by id, slot, number and carrier, with the first three under snake_case JSON
 * keys.
 */
package com.lorvinor.olamoneyrest.models;

import com.google.gson.annotations.SerializedName;

public class WebSimModel {

    @SerializedName("sim_id") public int simId;

    @SerializedName("sim_slot") public int simSlot;

    @SerializedName("sim_number") public String simNumber;

    /**
     * Serialized under its own field name.
     */
    public String carrier;

    public WebSimModel(int simId, int simSlot, String simNumber, String carrier) {
        this.simId = simId;
        this.simSlot = simSlot;
        this.simNumber = simNumber;
        this.carrier = carrier;
    }
}
